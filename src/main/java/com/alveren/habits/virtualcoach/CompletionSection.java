package com.alveren.habits.virtualcoach;

/**
 * The closing screen of a lesson or task: title, body text and an image name.
 */
public class CompletionSection extends Section {

    private String title;
    private String body;
    private String imageName;

    public CompletionSection(String title, String body, String imageName) {
        super(SectionType.COMPLETION_CONTENT);
        this.title = title;
        this.body = body;
        this.imageName = imageName;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageName() {
        return imageName;
    }
}
