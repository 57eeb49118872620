/*
 * Represents one coach task, with its title, description, sections and feedback, and links it to
 * stored state. Tasks are found by id after parsing the bundled task JSON for a given week.
 * Completion is recorded as a progress row keyed by the task's id as a UUID, and saved section
 * inputs are read or removed through the database helper by reference id.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Utils;
import com.alveren.habits.persistence.DBHelper;

import java.util.List;
import java.util.UUID;

public class VirtualCoachTask {

    private static final String TAG = VirtualCoachTask.class.getSimpleName();
    private String id;
    private String title;
    private String description;
    private String imageURL;
    private List<Section> sections;
    private String feedback;

    public VirtualCoachTask(String id, String title, String description, List<Section> sections, String feedback, String imageURL) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.sections = sections;
        this.feedback = feedback;
        this.imageURL = imageURL;
    }

    /**
     * Parses the whole task file for the week on every call and returns the first task whose id
     * matches, or null if none does.
     */
    public static VirtualCoachTask getVirtualCoachTask(Context c, int week, String id) {
        Log.d(TAG, "week " + week + ", id " + id);
        List<VirtualCoachTask> tasks = VirtualCoachController.parseTasksJSON("virtual_coach_task_content.json", c, week);
        for (VirtualCoachTask t : tasks) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Boolean isComplete(Context c) {
        // The id must be a valid UUID string, or UUID.fromString throws; any stored progress row
        // counts as complete.
        VirtualCoachTaskProgress progress = DBHelper.getInstance(c).getVirtualCoachTaskProgress(UUID.fromString(this.getId()));
        if (progress != null) {
            return true;
        } else {
            return false;
        }
    }

    public void markComplete(Context c) {
        // Saving with true records the creation time in UTC and does nothing when a row for this
        // id already exists, so repeated calls add no duplicates.
        VirtualCoachTaskProgress progress = new VirtualCoachTaskProgress(UUID.fromString(this.getId()));
        progress.save(c, true);
    }

    public static List<SectionInputStore> getSavedSections(Context c, String refId) {
        return DBHelper.getInstance(c).getSectionInputStoreListForRefId(refId);
    }

    public static void deleteSavedSections(Context c, String refId) {
        DBHelper.getInstance(c).deleteSectionInputStoreListForRefId(refId);
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public List<Section> getSections() {
        return this.sections;
    }

    public String getId() {
        return this.id;
    }

    public String getFeedback() {
        return this.feedback;
    }

    public int getLocalImage(Context context) {
        return Utils.getResourceIdFromName(context, imageURL);
    }

    public String getImageURL() {
        // Unlike the section classes, an empty image name still gets the base URL prefixed.
        return Section.BASE_IMAGE_URL + imageURL;
    }
}
