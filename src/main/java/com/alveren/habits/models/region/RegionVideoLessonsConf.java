/*
 * Holds whether video lessons are enabled for a region and a String for their content.
 */
package com.alveren.habits.models.region;

public class RegionVideoLessonsConf {

    private boolean videoLessonsEnabled;
    private String lessonsContent;

    /**
     * The flag comes first and the content second; the content is stored as given, null included.
     */
    public RegionVideoLessonsConf(boolean videoLessonsEnabled,
                                  String lessonsContent) {
        this.videoLessonsEnabled = videoLessonsEnabled;
        this.lessonsContent = lessonsContent;
    }

    public boolean isVideoLessonsEnabled() {
        return videoLessonsEnabled;
    }

    public void setVideoLessonsEnabled(boolean videoLessonsEnabled) {
        this.videoLessonsEnabled = videoLessonsEnabled;
    }

    public String getLessonsContent() {
        return lessonsContent;
    }

    public void setLessonsContent(String lessonsContent) {
        this.lessonsContent = lessonsContent;
    }

}
