/*
 * Holds a flow step that offers a lesson, with title, description, image name, launch message,
 * uuid, day and a second step index, always under card type 1. It round-trips through JSON:
 * getJSON writes every field as one flat object and getLessonLauncherObject rebuilds an instance
 * from such a string. The image name serves two uses, as a suffix on Section.BASE_IMAGE_URL for a
 * remote image and as a lookup key for a bundled resource.
 */
package com.alveren.habits.MessageFlow;

import android.content.Context;

import com.alveren.habits.Utils;
import com.alveren.habits.virtualcoach.Section;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsLauncher extends MessageFlowItem {

    private String title;
    private String description;
    private String imageUrl;
    private String launchMessage;
    private String uuid;
    private int day;
    /**
     * Second step index stored beside next; when it is absent from parsed JSON it takes the value
     * of next.
     */
    private int skipId;
    public LessonsLauncher(String title,
                           String description, String imageUrl, int next,
                           String launchMessage, String uuid,
                           int day, int skipId) {
        super(next, 1);
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.next = next;
        this.launchMessage = launchMessage;
        this.uuid = uuid;
        this.day = day;
        this.skipId = skipId;
    }

    @Override
    public int getNext() {
        return next;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prefixes the stored name with the shared base URL, while getJSON writes the raw name.
     */
    public String getImageUrl() {
        return Section.BASE_IMAGE_URL + imageUrl;
    }

    public String getLaunchMessage() {
        return launchMessage;
    }

    public String getDescription() {
        return description;
    }

    public String getUuid() {
        return uuid;
    }

    public int getDay() {
        return day;
    }

    public int getSkipId() {
        return skipId;
    }

    /**
     * Resolves the same stored name to a local resource through Utils instead of to a URL.
     */
    public int getLocalResourceId(Context context) {
        return Utils.getResourceIdFromName(context, imageUrl);
    }

    /**
     * skipId is written too, so reading this string back keeps the skip target. Exceptions are
     * printed and the partly filled object is still returned.
     */
    public String getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("next", next);
            jsonObject.put("launchMessage", launchMessage);
            jsonObject.put("day", day);
            jsonObject.put("uuid", uuid);
            jsonObject.put("skipId", skipId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * A missing or mistyped required key makes the parse fail, and then the trace is printed and
     * null is returned, so callers must check for null. Example: an object with next 7 and no
     * skipId key yields skipId 7.
     */
    public static LessonsLauncher getLessonLauncherObject(String jsonStr) {
        LessonsLauncher lessonsLauncher = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            int skipId;
            if (jsonObject.has("skipId")) {
                skipId = jsonObject.getInt("skipId");
            } else {
                skipId = jsonObject.getInt("next");
            }

            lessonsLauncher = new LessonsLauncher(jsonObject.getString("title"),
                    jsonObject.getString("description"),
                    jsonObject.getString("imageUrl"),
                    jsonObject.getInt("next"),
                    jsonObject.getString("launchMessage"),
                    jsonObject.getString("uuid"),
                    jsonObject.getInt("day"),
                    skipId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lessonsLauncher;
    }
}
