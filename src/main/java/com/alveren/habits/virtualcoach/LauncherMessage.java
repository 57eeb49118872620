/*
 * Message of type LAUNCHER that describes a topic the user can open: title, description, icon,
 * launch text, topic category and reading time. Its completion can be read from stored progress
 * through VirtualCoachProgress as well as from the flag held in Message. Its icon resolves either
 * to a local resource id or to a URL under Section.BASE_IMAGE_URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;
import com.alveren.habits.models.VirtualCoachProgress;

public class LauncherMessage extends Message {

    private String topic;
    private String title;
    private String description;
    private String iconUrl;
    private String launchMessage;
    private TopicType topicType;
    private int readingTime;

    public enum TopicType {
        DIABETES("diabetes"),LIFESTYLE("lifestyle");

        private String type;
        TopicType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Lookup compares the lowercase text, so "diabetes" gives DIABETES, while "Diabetes", any
         * unknown name or null falls back to LIFESTYLE.
         */
        public static TopicType getType(String typeName) {
            for (TopicType type : TopicType.values()) {
                if (type.getType().equals(typeName))
                    return type;
            }
            return LIFESTYLE;
        }
    }

    public LauncherMessage(String id, String topic, String title, String description, String iconUrl, String launchMessage, int day, Boolean isCompleted, TopicType topicType, int readingTime) {
        super(id, Type.LAUNCHER, day,isCompleted);
        this.topic = topic;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.launchMessage = launchMessage;
        this.topicType = topicType;
        this.readingTime = readingTime;
    }

    /**
     * Overload of Message.isCompleted(). It asks the progress store about this message id under
     * the given coach id, so its answer can differ from the in-memory flag set through
     * setIsCompleted.
     */
    public Boolean isCompleted(Context context,int virtualCoachId) {
        return VirtualCoachProgress.isCompleted(context,virtualCoachId,this.getId());
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getLocalImage(Context context) {
        return Utils.getResourceIdFromName(context,iconUrl);
    }

    /**
     * Unlike the section classes, an empty icon name gets no special case and yields the base URL
     * alone.
     */
    public String getIconUrl(){
        return Section.BASE_IMAGE_URL + iconUrl;
    }

    public String getLaunchMessage() {
        return launchMessage;
    }

    public TopicType getTopicType() {
        return topicType;
    }

    public int getReadingTime() { return  readingTime; }


}
