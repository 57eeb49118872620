/*
 * Adds a video path to an image message, with the inherited image serving as the thumbnail, and
 * round-trips it through JSON.
 */
package com.alveren.habits.MessageFlow;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageWithVideo extends MessageWithImage {

    private String path;

    public MessageWithVideo(int next, int messageCardtype, String message, String image, String path) {
        super(next, messageCardtype, message, image);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Uses its own keys: the image goes under thumbnail and path is added, while isSticker is not
     * written.
     */
    @Override
    public String getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", this.getMessageCardtype());
            jsonObject.put("text", this.getTextMessage());
            jsonObject.put("path", this.path);
            jsonObject.put("thumbnail", this.getImage());
            jsonObject.put("next", this.getNext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Reads thumbnail back into image; isSticker always comes back false because the four-argument
     * parent constructor sets it so, and a parse failure prints the trace and returns null.
     */
    public static MessageWithVideo getMessageWithVideoObject(String jsonStr) {
        MessageWithVideo messageWithVideo = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            messageWithVideo = new MessageWithVideo(jsonObject.getInt("next"), jsonObject.getInt("type"),
                    jsonObject.getString("text"), jsonObject.getString("thumbnail"), jsonObject.getString("path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageWithVideo;
    }
}
