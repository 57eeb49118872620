/*
 * Tracks the user's place in a course of video lessons, as a current content id and its session
 * id, saved in shared preferences so it survives restarts. One shared instance is reset by
 * getInstance with a content-to-session map and the session list, then placed at the stored
 * position or at the first content. next walks content ids in map order through nextContentId and
 * getSessionId and moves there with transition, which saves the new position and a
 * CompletedLesson. The other methods compare ids against the current position or the count of
 * started weeks to classify lessons as past, current, future or enabled.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.fragments.LessonsFragment;
import com.alveren.habits.models.CompletedLesson;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class encapsulating the user model, keeps track of what class/session the user is currently in,
 * and what number that session is. This class also allows the user to transition into a new session
 * by modifying the current class/session (forwards or backwards).
 * Note, passing -1 as the session id indicates that a user is beginning the course.
 * Note, passing 999999 as the session indicates that a user is finished with the course
 *
 */
public class UserLearningState {

    /**
     * Where a session lies relative to the user's current session, as returned by getSessionState.
     */
    public enum SessionState{
        PAST,
        PRESENT,
        FUTURE;
    }
    public static final int START = -1;
    public static final int END = 999999;
    /**
     * One instance is shared by every caller, and each getInstance call with arguments overwrites
     * its fields.
     */
    private static final UserLearningState state = new UserLearningState();
    /**
     * Maps content id to session id, ordered by content id so higherKey gives the next content.
     */
    private TreeMap<Integer, Integer> contentSessionMap;
    private Integer userSessionId;
    private Integer userContentId;
    private String storedPreferenceName;
    private Context context;
    private List<LearningSession> videoContentList;
    /**
     * Built lazily by getVideoContent from videoContentList and cleared by createStates.
     */
    private SparseArray<VideoContent> videoContentIdMap;



    public static UserLearningState getInstance(String storedPreferenceName, Context context, TreeMap<Integer, Integer> contentSessionMap, List<LearningSession> sessions){
        state.createStates(contentSessionMap, sessions);
        state.context = context;
        state.storedPreferenceName = storedPreferenceName;

        SharedPreferences preferences = context.getSharedPreferences(storedPreferenceName,Context.MODE_PRIVATE);
        // Both keys default to START, so a device with nothing stored reads START for each.
        Integer contentId = preferences.getInt("learning_content_id",START);
        Integer sessionId = preferences.getInt("learning_session_id", START);
        // With nothing stored, start at the lowest content id and its session; an empty map makes
        // firstKey throw NoSuchElementException.
        if(sessionId == START && contentId == START){
            contentId = contentSessionMap.firstKey();
            sessionId = contentSessionMap.get(contentId);
        }

        // On the first call userSessionId is null, so transition only records the position; a
        // later call whose stored position differs from the current one saves it again and adds a
        // CompletedLesson.
        state.transition(sessionId,contentId);

        return state;
    }

    /**
     * Gets the storedUserLearningState.
     * @return null if no object can be retrieved from cache, UserLearningState otherwise
     */
    public static UserLearningState getInstance(Context context) {
        SharedPreferences shPre = context.getSharedPreferences("Habits",0);
        String videoContentString = shPre.getString("video_content",null);

        // Returns null when no content has been stored under video_content or the stored text is
        // not valid JSON; parsing is left to LessonsFragment.
        if(videoContentString == null) {
            return null;
        }else {
           try {
               JSONObject json = new JSONObject(videoContentString);
               return LessonsFragment.parseHabitsContentRequest(json, context);
           } catch (JSONException e) {
               return null;
           }

        }
    }


    private UserLearningState(){

    }

    private void fetchLessons(final Context context, String userId) {
        String url = "https://www.backend.example/learning/content/?user_id=" + userId;

        JsonObjectRequest videoContentRequest = new LessonsJSONRequest(context,
                Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stores the raw reply under video_content in the Habits preferences, where
                // getInstance(Context) parses it; errors are ignored, so the last stored copy
                // stays.
                SharedPreferences shPre = context.getSharedPreferences("Habits",0);
                SharedPreferences.Editor edit = shPre.edit();
                edit.putString("video_content",response.toString());
                edit.apply();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Add request to queue
        videoContentRequest.setShouldCache(Boolean.TRUE);
        Habits.getRequestQueue().add(videoContentRequest);
    }

    /**
     * videoContentIdMap is reset here, so content lookups are rebuilt from the list given in this
     * call.
     */
    private void createStates(TreeMap<Integer, Integer> contentSessionMap, List<LearningSession> videoContentList){
        this.contentSessionMap = contentSessionMap;
        this.videoContentList = videoContentList;
        this.videoContentIdMap = null;
    }

    /**
     * Persists only when a previous position exists and the new one differs in session or content;
     * the first call or a repeat of the current position writes nothing.
     */
    public void transition(Integer sessionId, Integer contentId){
        if(userSessionId != null && userContentId != null &&
                (!userSessionId.equals(sessionId) || !userContentId.equals(contentId))){
            persistLearningState(storedPreferenceName,context,contentId,sessionId);
        }
        userSessionId = sessionId;
        userContentId = contentId;
    }

    public Integer getUserSessionId(){
        return userSessionId;
    }

    public List<LearningSession> getVideoContentList() {
        return videoContentList;
    }

    public Integer getUserContentId() {
        return userContentId;
    }

    public TreeMap<Integer, Integer> getContentSessionMap() {
        return contentSessionMap;
    }

    public Integer getSessionId(Integer userContentId) {
        // The Integer is unboxed, so END is compared by value; END is not a key of the map, so it
        // is answered here. Other unknown ids return null.
        if(userContentId == END){
           return END;
        }
        return contentSessionMap.get(userContentId);
    }

    public VideoContent getVideoContent(Integer contentId){
        // The lookup is built once after each createStates; if two contents share an id, the later
        // one wins.
        if(videoContentIdMap == null){
            videoContentIdMap = new SparseArray<>();
            for(LearningSession session: videoContentList){
                List<VideoContent> videoContentList = session.getContent();
                for(VideoContent videoContent : videoContentList){
                    videoContentIdMap.put(videoContent.getContentId(),videoContent);
                }
            }
        }
        return videoContentIdMap.get(contentId);
    }

    public int getVideoContentSize(Integer sessionId) {
        // Returns the content count of the first session with this id, or 0 if none matches.
        for(LearningSession session: videoContentList){
            if(session.getSessionId().equals(sessionId)){
                return session.getContent().size();
            }
        }
        return 0;
    }

    public int getCurrentVideoStatusCode(Integer videoId){
        // Gives 0 for content before the current one, 1 for the current one and 2 for later
        // content; with current 12, video 10 gives 0, 12 gives 1 and 15 gives 2.
        if(userContentId.intValue() > videoId){
            return 0;
        }else if(userContentId.equals(videoId)){
            return 1;
        }
        else if(userContentId.intValue() < videoId){
            return 2;
        }
        return -1;
    }

    public static int getWeeksEnabled(Context context) {
        int numOfDaysInProgram = DateUtils.daySinceStart(context);
        Log.d("virtualcoachfr",numOfDaysInProgram+" numOfDaysInProgram");
        // Counts started weeks: days 0 to 6 give 1, day 13 gives 2, and day 14 gives 3.
        int weeksInProgram = (numOfDaysInProgram / 7) + 1;
        Log.d("virtualcoachfr",weeksInProgram+" weeksInProgram");
        return weeksInProgram;
    }

    public Integer nextContentId(Integer contentId){
        Integer nextContent;
        if(contentId == null){
            nextContent = contentSessionMap.firstKey();
        }else{
            // higherKey returns the smallest key greater than contentId; with keys 10, 11 and 20,
            // 11 gives 20 and 20 gives END.
            nextContent= contentSessionMap.higherKey(contentId);
            if (nextContent == null){
                nextContent = END;
            }
        }
        return nextContent;
    }

    /**
     * Writes the position with apply, which saves in the background, then records a
     * CompletedLesson dated now for the given content and session.
     */
    public static void persistLearningState(String storedPreferenceName, Context context, Integer contentId, Integer sessionId) {
        SharedPreferences preferences = context.getSharedPreferences(storedPreferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("learning_content_id",contentId);
        editor.putInt("learning_session_id",sessionId);
        editor.apply();

        //Persist the completed lesson
        CompletedLesson completedLesson = new CompletedLesson(contentId,sessionId,new Date());
        completedLesson.save(context);
    }

    /**
     * From the last content this moves both content and session to END, which getSessionState then
     * treats as past.
     */
    public void next(){
        Integer nextContentId = nextContentId(userContentId);
        Integer sessionId = getSessionId(nextContentId);
        transition(sessionId,nextContentId);
    }

    /**
     * checks if the content id of a lesson is enabled, based on its content id and the weeks enabled
     */
    public boolean isContentEnabled(Integer contentId, Date snapshotDate) {
        // Session ids are compared directly with the number of started weeks, so session n opens
        // in week n; contentId must be in contentSessionMap, or unboxing its null session throws
        // NullPointerException.
        int weeksEnabled = getWeeksEnabled(context);
        // check if the content id corresponds to an enabled week
        if (contentSessionMap.get(contentId) <= weeksEnabled) {
            return true;
        }else
            return false;
    }

    public SessionState getSessionState(int sessionId){
        if(sessionId<userSessionId)
            return SessionState.PAST;
        else if (sessionId>userSessionId)
            return SessionState.FUTURE;
        else {
            // Once the course is finished the current session id is END, so even that id counts as
            // past.
            if (userSessionId == END)
                return SessionState.PAST;
            else
                return SessionState.PRESENT;
        }

    }

    public VideoContent getFirstVideoContent(Integer sessionId) {
        for (LearningSession session: videoContentList){
            if (session.getSessionId().equals(sessionId)){
                // Returns the first content of the matching session, or null when no session
                // matches; a matching session with no content makes get(0) throw.
                return session.getContent().get(0);
            }
        }
        return null;
    }
}
