/*
 * Holds a weight-topic content section with topic, title, text and an image name, and resolves the
 * image either to a bundled resource id or to an address under the shared base URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class WeightContentSection extends Section {

    private static final String TAG = WeightContentSection.class.getSimpleName();
    private String topic;
    private String content;
    private String title;
    private String imageURL;


    public WeightContentSection(String topic, String title, String imageURL, String content) {
        super(SectionType.WEIGHT_CONTENT);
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
        return Utils.getResourceIdFromName(context, imageURL);
    }

    public String getImageURL() {
        // An empty image name yields an empty string instead of the bare base URL; a null name
        // would throw here.
        if (imageURL.equals("")) {
            return "";
        } else {
            return BASE_IMAGE_URL + imageURL;
        }
    }

    public String getContent() {
        return content;
    }
}
