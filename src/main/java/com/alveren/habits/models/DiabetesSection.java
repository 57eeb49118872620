/*
 * Holds one section of a module: its content id, title, full image URL, content text, slug and
 * zero-based position. DiabetesModule.parseModules creates the instances, and getPrintString
 * formats every field for its debug log.
 */
package com.alveren.habits.models;

public class DiabetesSection {
    String contentId;
    String title;
    String imageURL;
    String content;
    String slug;
    /**
     * Index of this section in its module's section list; the module's next and previous lookups
     * rely on this.
     */
    int position;

    public DiabetesSection(String contentId, String title, String imageURL, String content, String slug, int position) {
        this.contentId = contentId;
        this.title = title;
        this.imageURL = imageURL;
        this.content = content;
        this.slug = slug;
        this.position = position;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContent() {
        return content;
    }

    public String getSlug() {
        return slug;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Puts one field per line and leaves no newline after the last field, position.
     */
    public String getPrintString() {
        String retStr = "";
        retStr += "Content Id " + contentId + "\n";
        retStr += "Title " + title + "\n";
        retStr += "Image URL " + imageURL + "\n";
        retStr += "Content " + content + "\n";
        retStr += "Slug " + slug + "\n";
        retStr += "Position " + position;
        return retStr;
    }
}
