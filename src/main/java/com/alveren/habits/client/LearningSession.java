/*
 * Holds one learning session's id, video list, title, caption and icon URL, set once by the
 * constructor and read through getters only.
 */
package com.alveren.habits.client;

import java.util.List;

public class LearningSession {

    Integer sessionId;
    List<VideoContent> content;
    String caption;
    String title;
    String iconUrl;

    /**
     * Arguments run title then caption, the reverse of the field order, so swapping them stores
     * each value in the other field without any error.
     */
    public LearningSession(Integer sessionId, List<VideoContent> content, String title, String caption, String iconUrl) {
        this.sessionId = sessionId;
        this.content = content;
        this.caption = caption;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public List<VideoContent> getContent() {
        return content;
    }

    public String getCaption() {
        return caption;
    }

    public String getTitle() { return title; }

    public String getIconUrl() { return iconUrl; }

}
