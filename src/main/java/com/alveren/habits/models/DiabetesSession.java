/*
 * Loads sessions from a JSON asset, each naming a set of module ids, and resolves a session to its
 * modules and its completion state. The instance getModulesInSession parses the whole modules
 * asset again on every call and keeps the modules whose id is in the session's set, in the order
 * of the modules file. The static overload first finds the session by case-insensitive id.
 * isSessionDone builds on the instance method and checks each module's read flag through
 * DiabetesModule.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiabetesSession {
    private static final String PATH = "diabetes_sessions.json";

    private static final String TAG = DiabetesSession.class.getSimpleName();

    private String id;
    private String title;
    private String imageURL;

    /**
     * Module ids taken from the session's "modules" array. As a set, it drops duplicate ids and
     * keeps no order.
     */
    Set<String> modules;

    public DiabetesSession(String id, String title, String imageURL, Set<String> modules) {
        this.id = id;
        this.title = title;
        this.imageURL = imageURL;
        this.modules = modules;
    }

    /**
     * Ids are matched case-sensitively against module ids, and ids with no matching module are
     * skipped without notice. The result follows the modules file order, not the session's array
     * order.
     */
    public List<DiabetesModule> getModulesInSession(Context context) {
        List<DiabetesModule> modulesData = DiabetesModule.parseModules(context, "diabetes_modules.json");
        List<DiabetesModule> modulesInSession = new ArrayList<>();
        for (DiabetesModule module : modulesData) {
            if (getModules().contains(module.getId())) {
                modulesInSession.add(module);
            }
        }
        return modulesInSession;
    }

    /**
     * Returns null when sessionID is null or when no session id equals it ignoring case; "S1"
     * matches a session with id "s1". Otherwise it returns the modules of the first match.
     */
    public static List<DiabetesModule> getModulesInSession(Context context, String sessionID, List<DiabetesSession> sessionsData) {
        if (sessionID == null) {
            return null;
        }

        for (DiabetesSession session : sessionsData) {
            if (session.getId().equalsIgnoreCase(sessionID)) {
                return session.getModulesInSession(context);
            }
        }

        return null;
    }

    /**
     * As with modules, a JSON error is only logged, and the sessions parsed before it are
     * returned.
     */
    public static List<DiabetesSession> parseDiabetesSessions(Context context, String path) {
        String json = Utils.loadJSONFromAsset(context, path);
        List<DiabetesSession> sessions = new ArrayList<>();

        try {
            JSONObject jsonRootObject = new JSONObject(json);
            String rootImageUrl = jsonRootObject.getString("root_image_url");
            JSONArray sessionsArray = jsonRootObject.getJSONArray("sessions");
            for (int i = 0; i < sessionsArray.length(); i++) {
                JSONObject sessionObject = sessionsArray.getJSONObject(i);
                String id = sessionObject.getString("id");
                String title = sessionObject.getString("title");
                String image = sessionObject.getString("image");
                JSONArray modulesArray = sessionObject.getJSONArray("modules");

                Set<String> modulesSet = new HashSet<>();

                for (int j = 0; j < modulesArray.length(); j++) {
                    modulesSet.add(modulesArray.getString(j));
                }

                // The image name is appended to the root URL as is, with no separator added.
                DiabetesSession session = new DiabetesSession(id, title, rootImageUrl + image, modulesSet);
                sessions.add(session);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing json string for diabetes sessions");
        }

        return sessions;
    }

    public String getTitle() {
        return this.title;
    }

    public Set<String> getModules() {
        return modules;
    }

    public String getId() {
        return id;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * True only when every resolved module is marked read. A session that resolves to no modules
     * counts as done.
     */
    public boolean isSessionDone(Context context) {
        List<DiabetesModule> diabetesModules = getModulesInSession(context);
        boolean done = true;
        for (DiabetesModule module : diabetesModules) {
            // Once done is false, the && skips the preference lookup for the remaining modules.
            if (done && DiabetesModule.isModuleRead(context, module.getId())) {
                continue;
            } else {
                done = false;
            }
        }
        return done;
    }
}
