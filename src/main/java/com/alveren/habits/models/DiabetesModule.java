/*
 * Loads learning modules from a JSON asset, each holding an ordered list of sections, and keeps a
 * per-module read flag in shared preferences. parseModules builds every module and section with a
 * position equal to its array index and prefixes each image name with the file's root image URL.
 * The next and previous section lookups find a section by content id and then use its position as
 * an index into the same list, so they depend on positions matching list order, which parseModules
 * sets up. setModuleRead writes the same preference key that isModuleRead reads, built from the
 * tag prefix and the module id.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveren.habits.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiabetesModule {
    /**
     * Asset name of the modules JSON; it is the same string DiabetesSession passes as a literal to
     * parseModules.
     */
    public static final String PATH = "diabetes_modules.json";
    private static final String TAG = DiabetesModule.class.getSimpleName();

    private String id;
    private List<DiabetesSection> diabetesSectionList;
    /**
     * Zero-based index of the module in the JSON "modules" array, assigned by parseModules.
     */
    private int position;

    private String name;
    private String description;
    private String imageURL;

    /**
     * Prefix of the preference key for a module's read flag, so the id "m1" gives the key
     * "module_tag_m1".
     */
    public static String KEY_DIABETES_MODULES_TAG = "module_tag_";

    public DiabetesModule(String id, List<DiabetesSection> diabetesSectionList, String name, String description, String imageURL, int position) {
        this.id = id;
        this.diabetesSectionList = diabetesSectionList;
        this.position = position;
        this.name = name;
        this.description = description;
        this.imageURL = imageURL;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public List<DiabetesSection> getDiabetesSectionList() {
        return diabetesSectionList;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Linear scan with a case-sensitive equals on the id; returns the first match, or null when no
     * module has that id.
     */
    public static DiabetesModule getDiabetesModuleById(String id, List<DiabetesModule> modules) {
        for (DiabetesModule module : modules) {
            if (module.getId().equals(id)) {
                return module;
            }
        }

        return null;
    }

    /**
     * Matches by content id, then reads index position + 1 from the same list. In a module of
     * three sections, the section at position 1 gives the one at index 2, and position 2 gives
     * null. Null is also returned when no section has that content id.
     */
    public static DiabetesSection getNextSectionWithinModule(DiabetesModule module, DiabetesSection section) {
        for (DiabetesSection currentSection: module.getDiabetesSectionList()) {
            if (currentSection.getContentId().equals(section.getContentId())) {
                if (currentSection.getPosition() + 1 < module.getDiabetesSectionList().size()) {
                    return module.getDiabetesSectionList().get(currentSection.getPosition() + 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Mirror of the next lookup: position 2 gives index 1, position 0 gives null, and an unmatched
     * content id also gives null.
     */
    public static DiabetesSection getPrevSectionWithinModule(DiabetesModule module, DiabetesSection section) {
        for (DiabetesSection currentSection: module.getDiabetesSectionList()) {
            if (currentSection.getContentId().equals(section.getContentId())) {
                if (currentSection.getPosition() > 0) {
                    return module.getDiabetesSectionList().get(currentSection.getPosition() - 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Any missing key or malformed JSON throws at that point, and the catch only logs it. The
     * caller then gets the modules completed before the error, or an empty list, rather than an
     * exception.
     */
    public static List<DiabetesModule> parseModules(Context context, String path) {
        String json = Utils.loadJSONFromAsset(context, path);
        List<DiabetesModule> diabetesModules = new ArrayList<>();

        try {
            JSONObject jsonRootObject = new JSONObject(json);
            // The root URL is joined to each image name with no separator added, so a root of
            // "img/" and an image of "a.png" give "img/a.png".
            String rootImageUrl = jsonRootObject.getString("root_image_url");
            JSONArray jsonArray = jsonRootObject.getJSONArray("modules");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String description = jsonObject.getString("description");
                String image = jsonObject.getString("image");
                JSONArray sectionsArray = jsonObject.getJSONArray("sections");
                List<DiabetesSection> sections = new ArrayList<>();
                for (int j = 0; j < sectionsArray.length(); j++) {
                    JSONObject sectionObject = sectionsArray.getJSONObject(j);
                    String contentId = sectionObject.getString("content_id");
                    String title = sectionObject.getString("title");
                    String sectionImage = sectionObject.getString("image");
                    String content = sectionObject.getString("content");
                    String slug = sectionObject.getString("slug");
                    // j becomes the section's position, which the next and previous lookups use as
                    // a list index.
                    DiabetesSection diabetesSection = new DiabetesSection(contentId, title, rootImageUrl + sectionImage, content, slug, j);
                    sections.add(diabetesSection);
                    Log.d(TAG, "Diabetes Section Parsed " + diabetesSection.getPrintString());
                }
                // i becomes the module's position, matching its order in the returned list.
                DiabetesModule diabetesModule = new DiabetesModule(id, sections, name, description, rootImageUrl + image, i);
                diabetesModules.add(diabetesModule);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json string for modules");
        }

        return diabetesModules;
    }

    /**
     * Gives false when nothing is stored under the key, that is, when the module was never marked
     * read.
     */
    public static boolean isModuleRead(Context context, String id) {
        String tag = KEY_DIABETES_MODULES_TAG + id;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(tag, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an isModuleRead call made straight after this already sees true.
     */
    public static void setModuleRead(Context context, String id) {
        String tag = KEY_DIABETES_MODULES_TAG + id;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, true);
        editor.apply();
    }

}
