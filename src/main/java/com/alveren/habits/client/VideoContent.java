/*
 * Holds one video lesson's order, content id, caption, video id, description and thumbnail, set
 * once in the constructor and read through getters; UserLearningState looks these up by content
 * id.
 */
package com.alveren.habits.client;

import com.alveren.habits.R;

public class VideoContent implements Content {

    Integer order;
    Integer contentId;
    String caption;
    String videoId;
    String description;
    String thumbnail;

    public VideoContent(Integer order,Integer contentId, String caption,String videoId,String description, String thumbnail){
        this.contentId = contentId;
        this.caption = caption;
        this.videoId = videoId;
        this.description = description;
        this.thumbnail = thumbnail;
        this.order = order;
    }

    public Integer getContentId(){
        return contentId;
    }

    public String getCaption(){
        return caption;
    }
    public String getVideoId(){
        return videoId;
    }
    public String getDescription(){return description;}
    public String getThumbnail() {
        return thumbnail;
    }
    public Integer getOrder() {return order;}

    public int getLocalThumbnailId() {
        // Every instance returns the same bundled drawable, whatever its thumbnail field holds.
        return R.drawable.lw100;
    }
}
