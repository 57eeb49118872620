/*
 * Extends a coach message with an image name and a sticker flag, and converts it to and from a
 * flat JSON string. The image name is used both as a suffix on Section.BASE_IMAGE_URL and as a
 * lookup key for a bundled resource through Utils. getJSON and getMessageWithImageObject share the
 * keys type, text, image, next and isSticker, so a string written by one is read by the other.
 */
package com.alveren.habits.MessageFlow;

import android.content.Context;

import com.alveren.habits.Utils;
import com.alveren.habits.virtualcoach.Section;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageWithImage extends UserCoachMessage {

    private String image;
    boolean isSticker;

    public boolean isSticker() {
        return isSticker;
    }

    public void setSticker(boolean sticker) {
        isSticker = sticker;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public MessageWithImage(int next, int messageCardtype, String message, String image, boolean isSticker) {
        super(next, messageCardtype, message);
        this.image = image;
        this.isSticker = isSticker;
    }

    /**
     * Leaves isSticker false.
     */
    public MessageWithImage(int next, int messageCardtype, String message, String image) {
        this(next, messageCardtype, message, image, false);
    }

    public int getLocalResourceId(Context context) {
        return Utils.getResourceIdFromName(context, image);
    }

    public String getImage() {
        return image;
    }

    public String getIconUrl() {
        return Section.BASE_IMAGE_URL + image;
    }

    /**
     * Reads type and next through the base getters; a JSONException is printed and the partly
     * filled object is still returned.
     */
    public String getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", this.getMessageCardtype());
            jsonObject.put("text", this.getTextMessage());
            jsonObject.put("image", this.image);
            jsonObject.put("next", this.getNext());
            jsonObject.put("isSticker", this.isSticker());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * All five keys are required, isSticker included; any missing or mistyped key prints the trace
     * and returns null.
     */
    public static MessageWithImage getMessageWithImageObject(String jsonStr) {
        MessageWithImage messageWithImage = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            messageWithImage = new MessageWithImage(jsonObject.getInt("next"), jsonObject.getInt("type"),
                    jsonObject.getString("text"), jsonObject.getString("image"), jsonObject.getBoolean("isSticker"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageWithImage;
    }
}
