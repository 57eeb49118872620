/*
 * Message of type CONTENT_VIDEO whose payload is a list of ContentVideo entries, kept by reference
 * as given.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class ContentVideoMessageCollection extends Message {
  private List<ContentVideo> videoList;

  public ContentVideoMessageCollection(List<ContentVideo> videoList) {
    super(null, Message.Type.CONTENT_VIDEO, -1, null);
    this.videoList = videoList;
  }

  public List<ContentVideo> getVideoList() {
    return videoList;
  }
}
