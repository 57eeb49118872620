/*
 * Content section introducing a person, holding topic, title, body text and an image name. The
 * image name resolves to a local resource id or to a URL under BASE_IMAGE_URL inherited from
 * Section.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class PersonIntroContentSection extends Section {

    private String topic;
    private String title;
    private String content;
    private String imageURL;

    public PersonIntroContentSection(String topic, String title, String imageURL, String content) {
        super(SectionType.PERSON_INTRO_CONTENT);
        this.topic = topic;
        this.title = title;
        this.imageURL = imageURL;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public int getLocalImage(Context context) {
        return Utils.getResourceIdFromName(context,imageURL);
    }

    /**
     * An empty name returns "" instead of the base URL alone, and a null name throws
     * NullPointerException on equals.
     */
    public String getImageURL(){
        if(imageURL.equals(""))
            return "";
        else
            return BASE_IMAGE_URL+imageURL;
    }

    public String getContent() {
        return content;
    }


}
