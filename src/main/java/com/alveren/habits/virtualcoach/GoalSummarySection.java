/*
 * Content section for a goal summary, holding topic, title, body text and an image name. The image
 * name can be resolved as a local resource id or as a remote URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class GoalSummarySection extends Section {

    private static final String TAG = GoalSummarySection.class.getSimpleName();

    private String topic;
    private String title;
    private String content;
    private String imageURL;

    public GoalSummarySection(String topic, String title, String imageURL, String content) {
        super(SectionType.GOAL_SUMMARY_CONTENT);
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

    /**
     * An empty name yields "" rather than the bare base URL, while "goal.png" becomes
     * Section.BASE_IMAGE_URL + "goal.png". A null name throws NullPointerException on equals.
     */
    public String getImageURL() {
        if(imageURL.equals(""))
            return "";
        else
            return Section.BASE_IMAGE_URL + imageURL;
    }

    public String getContent() {
        return content;
    }


}
