/*
 * Summary content section that holds a topic, title, image name and text. The image name resolves
 * either to a local resource id or to a remote URL with Section.BASE_IMAGE_URL in front.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;
import com.alveren.habits.client.Content;

public class SummaryContentSection extends Section {
    private static final String TAG = Content.class.getSimpleName();

    private String topic;
    private String title;
    private String imageURL;
    private String content;

    public SummaryContentSection(String topic, String title, String imageURL, String content) {
        super(SectionType.SUMMARY_CONTENT);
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
        // Resolves the same imageURL string as an Android resource name.
        return Utils.getResourceIdFromName(context, imageURL);
    }

    public String getImageURL() {
        // An empty name gives an empty string, so callers can test for "" instead of getting the
        // base URL alone.
        return (imageURL.equals("")) ? "" : BASE_IMAGE_URL + imageURL;
    }

    public String getContent() {
        return content;
    }
}
