/*
 * Physical activity content section that holds a topic, title, image name and text. The image name
 * is used in two ways: as a local resource name, or as a suffix on Section.BASE_IMAGE_URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class PhysicalActivityContentSection extends Section {
    private static final String TAG = PhysicalActivityContentSection.class.getSimpleName();

    private String topic;
    private String title;
    private String imageURL;
    private String content;

    public PhysicalActivityContentSection(String topic, String title, String imageURL, String content) {
        super(SectionType.PHYSICAL_ACTIVITY_CONTENT);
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
        // Looks up the same imageURL string as an Android resource name, not as a web address.
        return Utils.getResourceIdFromName(context, imageURL);
    }

    public String getImageURL() {
        // An empty name returns an empty string rather than the base URL alone. For example,
        // "walk.png" becomes BASE_IMAGE_URL + "walk.png".
        return (imageURL.equals("")) ? "" : BASE_IMAGE_URL + imageURL;
    }

    public String getContent() {
        return content;
    }

}
