/*
 * Holds a video summary section's topic, title, text, video link and image name, and resolves the
 * image either to a bundled resource id or to a full address under the shared base URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class VideoSummarySection extends Section {

    private static final String TAG = VideoSummarySection.class.getSimpleName();
    private String topic;
    protected String content;
    private String title;
    private String imageURL;
    private String videoURL;


    public VideoSummarySection(String topic, String title, String imageURL, String videoURL, String content) {
        super(SectionType.VIDEO_SUMMARY);
        this.topic = topic;
        this.title = title;
        this.imageURL = imageURL;
        this.videoURL = videoURL;
        this.content = content;
    }


    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getContent(Context context) {
        return content;
    }

    public int getLocalImage(Context context) {
        return Utils.getResourceIdFromName(context, imageURL);
    }

    public String getImageURL() {
        // An empty image name stays empty rather than becoming the bare base URL, so callers can
        // test for no image; a null name would throw here.
        if (imageURL.equals("")) {
            return "";
        } else {
            return BASE_IMAGE_URL + imageURL;
        }
    }

}
