/*
 * Pairs a VideoContent with a completion flag; the flag is a boxed Boolean, so it can be null and
 * isCompleted then returns null.
 */
package com.alveren.habits.virtualcoach;

import com.alveren.habits.client.VideoContent;

public class ContentVideo {
  private VideoContent videoContent;
  private Boolean isCompleted;

  public ContentVideo(VideoContent videoContent, Boolean isCompleted) {
    this.videoContent = videoContent;
    this.isCompleted = isCompleted;
  }

  public VideoContent getVideoContent() {
    return videoContent;
  }

  public Boolean isCompleted() {
    return isCompleted;
  }
}
