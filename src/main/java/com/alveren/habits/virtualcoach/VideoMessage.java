/*
 * Holds a video coach message, with its title, description, url and a thumbnail name, built as
 * Type.VIDEO with its day and completion flag.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

/**
 * A coach message that plays a video from url; thumbnail names the picture shown for it.
 */
public class VideoMessage extends Message {

    private String title;
    private String description;
    private String url;
    private String thumbnail;

    public VideoMessage(String id, String title, String description, String url, String thumbnail,
                        int day, Boolean isCompleted) {
        // The type is fixed to VIDEO, and id, day and completion go to Message.
        super(id, Type.VIDEO, day, isCompleted);
        this.title = title;
        this.description = description;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The stored name is appended to Section.BASE_IMAGE_URL, and getLocalThumbnailId looks up the
     * same name with Utils.getResourceIdFromName.
     */
    public String getThumbnailUrl() {
        return Section.BASE_IMAGE_URL + thumbnail;
    }

    public int getLocalThumbnailId(Context context) {
        return Utils.getResourceIdFromName(context, thumbnail);
    }
}
