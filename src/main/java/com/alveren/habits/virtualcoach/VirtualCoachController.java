/*
 * Turns the virtual coach's JSON assets into dashboard messages, cards, content sections and
 * weekly tasks, and reports progress on them. Curriculum and content asset names come from the
 * "Habits" shared preferences, defaulting to the US files, and each call parses its asset anew.
 * Week builders gather seven consecutive day indices from the day builders. They then append a
 * lesson-video collection built from server JSON cached in preferences, plus a task placeholder,
 * and getVirtualCoachCardsForWeekWithoutTip maps the result to cards. Sections are dispatched on
 * their JSON "type" through parseSectionJSON for content files, or through addToSectionList for
 * tasks and branches.
 */
package com.alveren.habits.virtualcoach;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Utils;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.client.VideoContent;
import com.alveren.habits.fragments.LessonsFragment;
import com.alveren.habits.models.CompletedLesson;
import com.alveren.habits.models.VirtualCoachCard;
import com.alveren.habits.models.VirtualCoachProgress;
import com.alveren.habits.models.enums.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no parsed data between calls. Every public method takes its own Context and reads
 * preferences and assets through it, so results follow the current preference values.
 */
public class VirtualCoachController {

    public static final String PROGRAM_INTRODUCTION_JSON = "program_intro_content.json";
    /**
     * Asset with per-week task definitions: a root "meta" object and a "content" array of entries,
     * each with a "week" number and a "tasks" array, read through parseTasksJSON.
     */
    public static final String VIRTUAL_COACH_TASK_JSON = "virtual_coach_task_content.json";
    /**
     * Asset read by getTasksForWeek as a top-level JSON array of task objects, each carrying
     * "week", "type" and "depends_on".
     */
    public static final String VIRTUAL_COACH_TASKS_JSON = "virtual_coach_tasks.json";
    /**
     * Fallback content asset when the "virtualCoachContent" preference is unset. getSections reads
     * it as a "content" object keyed by content id.
     */
    private static final String VIRTUAL_COACH_CONTENT_JSON = "virtual_coach_content_us.json";
    /**
     * Fallback curriculum asset when the "virtualCoachCurriculum" preference is unset. parseJSON
     * expects its "content" array of day entries.
     */
    private static final String VIRTUAL_COACH_CURRICULUM_JSON = "virtual_coach_curriculum_us.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_FRENCH = "virtual_coach_curriculum_french.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_FRENCH = "virtual_coach_content_french.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_HBP = "virtual_coach_curriculum_hbp.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_HBP = "virtual_coach_content_hbp.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_ARABIC = "virtual_coach_curriculum_arabic.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_ARABIC = "virtual_coach_content_arabic.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_ENGLISH = "virtual_coach_curriculum_in_english.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_ENGLISH = "virtual_coach_content_in_english.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_HINDI = "virtual_coach_curriculum_in_hindi.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_HINDI = "virtual_coach_content_in_hindi.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_TELUGU = "virtual_coach_curriculum_in_telugu.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_TELUGU = "virtual_coach_content_in_telugu.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_BENGALI = "virtual_coach_curriculum_in_bengali.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_BENGALI = "virtual_coach_content_in_bengali.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_KANNADA = "virtual_coach_curriculum_in_kannada.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_KANNADA = "virtual_coach_content_in_kannada.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_MALAYALAM = "virtual_coach_curriculum_in_malayalam.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_MALAYALAM = "virtual_coach_content_in_malayalam.json";
    private static final String VIRTUAL_COACH_CURRICULUM_JSON_IN_TAMIL = "virtual_coach_curriculum_in_tamil.json";
    private static final String VIRTUAL_COACH_CONTENT_JSON_IN_TAMIL = "virtual_coach_content_in_tamil.json";
    private static final String TAG = VirtualCoachController.class.getSimpleName();
    public Context mContext;

    public VirtualCoachController(Context context) {
        this.mContext = context;
    }

    /**
     * Builds dashboard cards for one week from the expanded message list. The second constructor
     * argument is 0 for a topic card, 1 for a video card, 2 for the lesson videos card and 3 for
     * each of the week's tasks; any other message type yields no card.
     */
    public List<VirtualCoachCard> getVirtualCoachCardsForWeekWithoutTip(Context context, int week, int day, Language language) {
        List<Message> messages;
        // The expanded builder keeps every launcher of each day, unlike getMessagesForWeek, so the
        // dashboard gets one topic card per launcher rather than one per day.
        messages = getMessagesForWeekExpanded(context, week, day, language);
        List<VirtualCoachCard> vcCardList = new ArrayList<VirtualCoachCard>();
        // Region comes from the "region_name" preference and defaults to the India English region
        // name. It is compared only in the VIDEO case below.
        Region selectedRegion = Region.getRegionFromName(context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("region_name", Region.INDIA_ENGLISH.getRegionName()));
        // TEXT messages have no card type, so this pass takes them out of the list before the
        // switch.
        if (messages != null) {
            for (int j = 0; j < messages.size(); j++) {
                if (messages.get(j).getType() == Message.Type.TEXT) {
                    messages.remove(j);
                }
            }
        }
        for (Message message : messages) {
            switch (message.getType()) {
                case LAUNCHER:
                    // topic card
                    vcCardList.add(new VirtualCoachCard(message, 0));
                    break;

                case VIDEO:
                    // A video card needs both conditions: a non-US region and the "is_diacon" flag
                    // false, which is its default. Example: region US gives no video card whatever
                    // the flag is, and a non-US region with the flag true gives none either.
                    boolean is_diacon_user = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getBoolean("is_diacon", false);
                    // video card
                    if (!selectedRegion.equals(Region.US) && !is_diacon_user)
                        vcCardList.add(new VirtualCoachCard(message, 1));
                    break;
                case CONTENT_VIDEO:
                    // lesson videos card
                    vcCardList.add(new VirtualCoachCard(message, 2));
                    break;
                case TASK:
                    // one card for each of the week's tasks
                    List<VirtualCoachTask> tasks = parseTasksJSON(VIRTUAL_COACH_TASK_JSON, context, week);
                    for (int t = 0; tasks != null && t < tasks.size(); t++) vcCardList.add(new VirtualCoachCard(tasks.get(t), 3));
                    break;

            }
        }
        return vcCardList;
    }

    /**
     * Builds the full message list for a one-based week: every launcher from the seven days
     * starting at (week - 1) * 7, then the lesson-video collection if enabled, then a task
     * placeholder, except for free users past week 1. Day indices are zero-based, so week 1 spans
     * days 0 to 6 and week 2 spans days 7 to 13.
     */
    @SuppressWarnings("unchecked")
    public List<Message> getMessagesForWeekExpanded(Context context, int week, int day, Language language) {
        List<Message> messages = new ArrayList<Message>();
        Message textMessage = null;
        Boolean isTextVisible = false;
        for (int i = 0; i < 7; i++) {
            // Example: week 3 gives i = 0..6 and day indices 14 to 20.
            List<Message> dayMessages = getMessagesForDayExpanded(context, (week - 1) * 7 + i, isTextVisible, language);
            if (isTextVisible) {
                for (int j = 0; j < dayMessages.size(); j++) {
                    if (dayMessages.get(j).getType() == Message.Type.TEXT) {
                        textMessage = dayMessages.get(j);
                        dayMessages.remove(j);
                    }
                }
            }
            messages.addAll(dayMessages);
        }
        if (textMessage != null)
            messages.add(0, textMessage);
        // "videoLessonEnabled" defaults to true, so the collection is added unless the preference
        // is explicitly false.
        if (context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getBoolean("videoLessonEnabled", true)) {
            // getWeekLessonContent indexes its week list from zero, hence week - 1. It returns
            // null when no cached lesson JSON exists, when the index is past the list, or when the
            // JSON is malformed, and then nothing is appended.
            ContentVideoMessageCollection collection = getWeekLessonContent(context, week - 1);
            if (collection != null) messages.add(collection);
        }
        // Free users past week 1 get no TaskMessage, so getVirtualCoachCardsForWeekWithoutTip
        // produces no task cards for them.
        if (week > 1 && Utils.isFreeUser(context))
            return messages;
        // The title embeds the week number, e.g. "Tasks for Week 2". The placeholder goes last,
        // after the lesson collection.
        TaskMessage task = new TaskMessage("Tasks for Week " + week);
        messages.add(task);
        return messages;
    }

    /**
     * Builds the compact week list: one launcher per day via getMessagesForDay, the lesson
     * collection without the videoLessonEnabled check, and the same task-placeholder rule as the
     * expanded builder. For non-free users, weeks beyond the current one return an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<Message> getMessagesForWeek(Context context, int week, int day, Language language) {
        List<Message> messages = new ArrayList<Message>();
        // The current week is (daySinceStart + 1) / 7 + 1 with integer division. Example:
        // daySinceStart 10 gives 11 / 7 = 1, so week 2 is the latest allowed and week 3 returns
        // empty. Free users skip this gate, and getMessagesForDay empties their days past 6
        // instead.
        if (week > ((DateUtils.daySinceStart(context) + 1) / 7) + 1 && !Utils.isFreeUser(context)) {
            Log.v(TAG, "here");
            return messages;
        }
        Message textMessage = null;
        Boolean isTextVisible = false;
        for (int i = 0; i < 7; i++) {
            // Each day contributes at most one launcher, chosen by getMessagesForDay.
            List<Message> dayMessages = getMessagesForDay(context, (week - 1) * 7 + i, isTextVisible, language);
            if (isTextVisible) {
                for (int j = 0; j < dayMessages.size(); j++) {
                    if (dayMessages.get(j).getType() == Message.Type.TEXT) {
                        textMessage = dayMessages.get(j);
                        dayMessages.remove(j);
                    }
                }
            }
            messages.addAll(dayMessages);
        }
        if (textMessage != null)
            messages.add(0, textMessage);

        // Unlike the expanded builder, this adds the collection whenever getWeekLessonContent
        // finds one, regardless of "videoLessonEnabled".
        ContentVideoMessageCollection collection = getWeekLessonContent(context, week - 1);
        if (collection != null) messages.add(collection);

        if (week > 1 && Utils.isFreeUser(context))
            return messages;
        TaskMessage task = new TaskMessage("Tasks for Week " + week);
        messages.add(task);
        return messages;
    }

    /**
     * Returns the percent of the week's launcher reading time already completed. week is
     * zero-based here (days week * 7 to week * 7 + 6), unlike the one-based weeks of the message
     * builders. Example: launchers with reading times 5 and 15 where only the 5 is done give 5 *
     * 100 / 20 = 25.
     */
    public int getLauncherMessagesCompletionPercent(Context context, int week, Language language) {
        SparseArray<List<Message>> dayWiseContent = getDayWiseContent(context, language);
        int progress = 0;
        if (dayWiseContent == null) return progress;
        int totalTime = 0;
        int completedTime = 0;
        Log.v(TAG, "week " + week);
        for (int i = 0; i < 7; i++) {
            // Example: week 1 covers days 7 to 13.
            int day = (week) * 7 + i;
            List<Message> messages = dayWiseContent.get(day);
            if (messages != null) {
                for (Message message : messages) {
                    if (message instanceof LauncherMessage){
                    	LauncherMessage item = (LauncherMessage) message;
                    	totalTime += item.getReadingTime();
                    	// Every launcher adds its reading time to the total. Only those completed
                    	// for that day add to completedTime.
                    	if(item.isCompleted(context, day))
                    		completedTime += item.getReadingTime();
                    }
                }
            }
        }
        // A week with no launchers, or only zero reading times, returns 0 here instead of dividing
        // by zero.
        if(totalTime == 0) return 0;
        // Integer division truncates, so 10 completed out of 30 gives 33.
        progress = (completedTime * 100)/totalTime;
        return progress;
    }
    
    /**
     * Returns the percent of the week's tasks marked complete, counted per task rather than
     * weighted. week is zero-based here, so the task file entry looked up is week + 1; week 0
     * reads the entry with "week": 1.
     */
    public int getTaskMessagesCompletionPercent(Context context, int week, Language language) {
    	int progress = 0;
    	Log.v(TAG, "getTaskMessagesCompletionPercent week " + week);
    	List<VirtualCoachTask> items = VirtualCoachController.parseTasksJSON(VirtualCoachController.VIRTUAL_COACH_TASK_JSON, context,  week + 1);
    	 // No matching week entry, or a parse failure, gives null and therefore 0%.
    	 if (items == null) return 0;
    	 int completedTasks = 0;
         int totalTasks = items.size();
         for (VirtualCoachTask virtualCoachTask : items) {
             if (virtualCoachTask.isComplete(context)) completedTasks += 1;
         }
         // This also covers an empty task list: nothing can be completed, so the method returns
         // before dividing by a totalTasks of zero.
         if (completedTasks == 0) return 0;
         // Example: 1 of 3 complete gives 100 / 3 = 33.
         progress = completedTasks * 100 / totalTasks;
         return progress;
    }

    /**
     * Reads the curriculum asset named by the "virtualCoachCurriculum" preference, defaulting to
     * the US file, and parses it into a map from day index to that day's messages. The file is
     * parsed afresh on each call, so building a week parses it once per day.
     */
    private SparseArray<List<Message>> getDayWiseContent(Context context, Language language) {
        String curriculumTitle = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("virtualCoachCurriculum", VIRTUAL_COACH_CURRICULUM_JSON);
        Log.v(TAG, "curriculumPath " + curriculumTitle);
        return parseJSON(context, curriculumTitle);
    }

    /**
     * Picks the single launcher to show for a day: the first one not yet completed, or the last
     * one when every earlier one is completed. If that last one is completed too, the first
     * launcher takes its place, flagged completed. Example: for launchers A, B, C with only A
     * done, B is shown. With all three done, C is reached, found completed and swapped for A.
     */
    public List<Message> getMessagesForDay(Context context, int day, Boolean isTextVisible, Language language) {
        // Free users see nothing after the first week: day indices above 6 return an empty list
        // without reading the curriculum.
        if (day > 6 && Utils.isFreeUser(context)) return new ArrayList<Message>();
        SparseArray<List<Message>> dayWiseContent = getDayWiseContent(context, language);
        if (dayWiseContent == null) return null;
        // Days absent from the curriculum get an empty list below, so the result is empty rather
        // than null.
        List<Message> messages = dayWiseContent.get(day);
        List<Message> dayWiseMessages = new ArrayList<Message>();
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        Boolean isVideoVisible = false;
        Boolean isTopicVisible = false;
        String lastLaunchMessageId = "";
        Message firstLauncherMessage = null;
        int launchMessageCount = 0;
        // First pass: remember the first launcher and the id of the last one, since the swap at
        // the end needs both.
        for (Message message : messages) {
        	if (message.getType() == Message.Type.LAUNCHER) {
        		if(launchMessageCount == 0)
        			firstLauncherMessage = message;
        		lastLaunchMessageId = message.getId();
        		launchMessageCount++;
        	}
        }
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // When isTextVisible is true, the first TEXT message ends the day and is returned
            // together with any launcher already chosen.
            if (message.getType() == Message.Type.TEXT && isTextVisible) {
                dayWiseMessages.add(message);
                return dayWiseMessages;
            } else if (message.getType() == Message.Type.LAUNCHER) {
                ((LauncherMessage) message).setIsCompleted(((LauncherMessage)message).isCompleted(context, day));
                // The setIsCompleted call above stores the context-based result on the message, so
                // this branch and the next read the current value through isCompleted(). The last
                // launcher is taken whenever no earlier one was picked. isTopicVisible then blocks
                // every later candidate, keeping the result to one launcher.
                if (message.getId().equals(lastLaunchMessageId) && !isTopicVisible) {
                    isTopicVisible = true;
                    dayWiseMessages.add(message);
                }else if (!message.isCompleted() && !isTopicVisible) {
                	  // An earlier launcher is shown only when it is not completed. Completed
                	  // earlier ones fall through both branches and are skipped.
                	  isTopicVisible = true;
                      dayWiseMessages.add(message);
                  }
            }
        }
        // Second pass over the chosen list. A completed last launcher can only be chosen when
        // every earlier one is completed too, so the first launcher is shown in its place, marked
        // completed, at the same position.
        for (int i = 0; i < dayWiseMessages.size(); i++) {
            Message message = dayWiseMessages.get(i);
            if (message.getType() == Message.Type.LAUNCHER) {
            	if(message.getId().equals(lastLaunchMessageId)){
            		if(message.isCompleted()){
            			dayWiseMessages.remove(i);
            			// firstLauncherMessage is set here, because a launcher was chosen and so
            			// at least one exists.
            			firstLauncherMessage.setIsCompleted(true);
            			dayWiseMessages.add(i, firstLauncherMessage);
            		}
            	}
            }
        }
        return dayWiseMessages;
    }

    /**
     * Returns every launcher of the day in file order, each with its completion state refreshed.
     * There is no free-user cutoff and no one-per-day selection. When isTextVisible is true, the
     * first TEXT message stops the scan and is returned after the launchers seen so far.
     */
    public List<Message> getMessagesForDayExpanded(Context context, int day, Boolean isTextVisible, Language language) {
        SparseArray<List<Message>> dayWiseContent = getDayWiseContent(context, language);
        if (dayWiseContent == null) return null;
        List<Message> messages = dayWiseContent.get(day);
        List<Message> dayWiseMessages = new ArrayList<Message>();
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        Boolean isVideoVisible = false;
        Boolean isTopicVisible = false;
        String lastLaunchMessageId = "";
        int launchMessageCount = 0;
        for (Message message : messages) {
        	if (message.getType() == Message.Type.LAUNCHER) {
        		lastLaunchMessageId = message.getId();
        		launchMessageCount++;
        	}
        }
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.getType() == Message.Type.TEXT && isTextVisible) {
                dayWiseMessages.add(message);
                return dayWiseMessages;
            } else if (message.getType() == Message.Type.LAUNCHER) {
                ((LauncherMessage) message).setIsCompleted(((LauncherMessage)message).isCompleted(context, day));
                // The completion state was stored on the message just above, so the no-argument
                // isCompleted() on the returned launchers reflects the current value.
                dayWiseMessages.add(message);
            }
        }
        return dayWiseMessages;
    }

    /**
     * Marks contentId completed for the given day. It saves the record locally, then sends it to
     * the server, then logs an analytics event with category "virtual_coach_dashboard", action
     * "complete_content", label contentType and value day. The record is saved before the upload
     * is attempted.
     */
    public void updateProgress(Context context, int day, String contentId, String contentType) {
        Log.v(TAG, "updateProgress " + contentId + " day " + day);
        VirtualCoachProgress progress = new VirtualCoachProgress(day, contentId);
        progress.saveOrUpdate(context, true);
        progress.updateToServer(context);
        Utils.trackGoogleAnalyticsEvent("virtual_coach_dashboard", "complete_content", contentType, day);
    }

    /**
     * Passed through the message and section methods. Asset selection in this class comes from
     * preferences, not from this value.
     */
    public enum Language {
        ENGLISH, ENGLISH_US, ARABIC, HINDI, SPANISH, PORTUGUESE
    }


    /**
     * Loads the content asset named by the "virtualCoachContent" preference (the US file by
     * default), parses every entry, and returns the sections for contentId, or null when the file
     * has no such key. day becomes the day of any conversation messages inside those sections.
     */
    public List<Section> getSections(Context context, String contentId, Language language, int day) {
        String contentUrl = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("virtualCoachContent", VIRTUAL_COACH_CONTENT_JSON);
        Log.v(TAG, "contentpath " + contentUrl);
        Map<String, List<Section>> sectionList = parseSectionJSON(contentUrl, context, day);
        return sectionList.get(contentId);
    }

    /**
     * Tasks with a negative week apply to every week; the others apply only to their own week
     * number. Example: tasks with week -1, 2 and 3, asked for week 2, give the first two. Tasks
     * whose dependencies aren't ready were already dropped by parseTasks.
     */
    public List<Task> getTasksForWeek(Context context, int week) {
        List<Task> weeklyTasks = new ArrayList<Task>();
        List<Task> tasks = parseTasks(context, VIRTUAL_COACH_TASKS_JSON);
        for(Task task: tasks){
            if (task.getWeekNo() < 0 || task.getWeekNo() == week) weeklyTasks.add(task);
        }
        return weeklyTasks;
    }

    /**
     * Parses the top-level task array into typed Task objects, skipping any whose dependencies
     * Task.isReadyForDisplay rejects. Every entry needs "week", "type" and "depends_on", plus the
     * keys its type reads below. A JSONException stops parsing at that entry and returns the tasks
     * built so far. A type with no case adds nothing.
     */
    private List<Task> parseTasks(Context context, String asset_name) {
        List<Task> tasks = new ArrayList<Task>();
        String tasksJSON = Utils.loadJSONFromAsset(context, asset_name);
        try {
            JSONArray tasksArray = new JSONArray(tasksJSON);
            for(int i=0; i < tasksArray.length(); i++){
                JSONObject object = tasksArray.getJSONObject(i);
                int weekNo = object.getInt("week");
                String type = object.getString("type");
                JSONArray dependsOnArray = object.getJSONArray("depends_on");
                List<String> dependsOn = new ArrayList<String>();
                for(int j=0; j < dependsOnArray.length(); j++){
                    dependsOn.add(dependsOnArray.getString(j));
                }
                TaskType taskType = TaskType.getTaskType(type);
                // The dependency check runs before the type-specific keys are read, so the other
                // keys of a skipped task are never needed.
                if(!Task.isReadyForDisplay(context, dependsOn)){
                    continue;
                }
                switch (taskType) {
                    case GLUCOSE_TRACKING_SCHEDULE_TASK:
                        tasks.add(new GlucoseTrackingSchedule(weekNo, dependsOn, object.getString("glucose_tracking_frequency_count_key"), object.getString("glucose_tracking_frequency_period_type_key")));
                        break;
                    case DIRECTIVE_TASK:
                        tasks.add(new DirectiveTask(weekNo, dependsOn, object.getString("format_string")));
                        break;
                    case EAT_LESS_TASK:
                        tasks.add(new EatLessTask(weekNo, dependsOn, object.getString("eat_less_plan_key"), object.getString("high_calorie_items_key")));
                        break;
                    case EATING_OUT_ACTION_PLAN_TASK:
                        // Like the healthy eating-out, activity and positive action plans below,
                        // this reads three problem title/key pairs plus "decision_key". A missing
                        // one throws and ends parsing of the rest of the file.
                        tasks.add(new EatingOutActionPlanTask(weekNo, dependsOn,
                                object.getString("eatingout_overeating_solve_problem_title"),
                                object.getString("eatingout_overeating_solve_problem_key"),
                                object.getString("eatingout_unhealthyfood_solve_problem_title"),
                                object.getString("eatingout_unhealthyfood_solve_problem_key"),
                                object.getString("eatingout_peerpressure_problem_solve_title"),
                                object.getString("eatingout_peerpressure_problem_solve_key"),
                                object.getString("decision_key")));
                        break;
                    case EXERCISE_PLAN_TASK:
                        // Needs "title", "format_string" and three schedule keys, for hour, days
                        // and duration.
                        tasks.add(new ExercisePlanTask(weekNo, dependsOn,
                                object.getString("title"),
                                object.getString("format_string"),
                                object.getString("exerciseplan_exercise_schedule_hour_key"),
                                object.getString("exerciseplan_exercise_schedule_days_key"),
                                object.getString("exerciseplan_exercise_schedule_duration_key")));
                        break;
                    case HEALTHY_EATING_OUT_ACTION_PLAN_TASK:
                        tasks.add(new HealthyEatingOutActionPlanTask(weekNo, dependsOn,
                                object.getString("craving_solve_problem_title"),
                                object.getString("craving_solve_problem_key"),
                                object.getString("eating_with_friends_solve_problem_title"),
                                object.getString("eating_with_friends_solve_problem_key"),
                                object.getString("inconvenience_solve_problem_title"),
                                object.getString("inconvenience_solve_problem_key"),
                                object.getString("decision_key")));
                        break;
                    case HEALTHY_SNACK_TASK:
                        tasks.add(new HealthySnackTask(weekNo, dependsOn, object.getString("format_string"), object.getString("healthy_snacks_key")));
                        break;
                    case ACTIVITY_ACTION_PLAN_TASK:
                        tasks.add(new ActivityActionPlanTask(weekNo, dependsOn,
                                object.getString("lazy_solve_problem_title"),
                                object.getString("lazy_solve_problem_key"),
                                object.getString("tired_solve_problem_title"),
                                object.getString("tired_solve_problem_key"),
                                object.getString("bored_solve_problem_title"),
                                object.getString("bored_solve_problem_key"),
                                object.getString("decision_key")));
                        break;
                    case POSITIVE_ACTION_PLAN_TASK:
                        tasks.add(new PostiveActionPlanTask(weekNo, dependsOn,
                                object.getString("junk_food_solve_problem_title"),
                                object.getString("junk_food_solve_problem_key"),
                                object.getString("overeating_solve_problem_title"),
                                object.getString("overeating_solve_problem_key"),
                                object.getString("eatingout_solve_problem_title"),
                                object.getString("eatingout_solve_problem_key"),
                                object.getString("decision_key")));
                        break;
                    case WEEKLY_FOOD_PROGRESS_TYPE:
                        // The three weekly progress and tracking types need only the week and
                        // dependencies.
                        tasks.add(new WeeklyFoodProgressTask(weekNo, dependsOn));
                        break;
                    case WEEKLY_PHYSICAL_ACTIVITY_PROGRESS_TYPE:
                        tasks.add(new WeeklyPhysicalActivityProgressTask(weekNo, dependsOn));
                        break;
                    case WEEKLY_WEIGHT_TRACKING_SCHEDULE_TYPE:
                        tasks.add(new WeeklyWeightTrackingScheduleTask(weekNo, dependsOn));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not parse tasks json ");
        }
        return tasks;
    }

    /**
     * Collects the CONTENT and PERSON_INTRO_CONTENT sections from every entry of the asset's
     * "content" object into one flat list, in the JSONObject's key order. Sections of other types
     * are ignored. A parse error returns the sections gathered so far, and a section missing one
     * of its required keys is added as null.
     */
    public List<Section> getIntroductionSections(Context context, String contentUrl) {
        List<Section> sections = new ArrayList<Section>();
        String content = Utils.loadJSONFromAsset(context, contentUrl);
        try {
            JSONObject contentObject = new JSONObject(content);
            JSONObject introJSONObject = contentObject.getJSONObject("content");
            @SuppressWarnings("unchecked")
            Iterator<String> iterator = introJSONObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONObject sectionObject = (JSONObject) introJSONObject.get(key);
                JSONArray sectionsJSON = sectionObject.getJSONArray("sections");
                for (int j = 0; j < sectionsJSON.length(); j++) {
                    JSONObject section = sectionsJSON.getJSONObject(j);
                    Section.SectionType sectionType = Section.SectionType.getType(section.getString("type"));
                    switch (sectionType) {
                        case CONTENT: {
                            sections.add(parseContentSectionAndSubTypes(section, Section.SectionType.CONTENT));
                            break;
                        }
                        case PERSON_INTRO_CONTENT: {
                            sections.add(parseContentSectionAndSubTypes(section, Section.SectionType.PERSON_INTRO_CONTENT));
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * Builds the lesson-video collection for a zero-based week from server JSON cached under the
     * "video_content" preference, wrapping each video with whether CompletedLesson records it as
     * done. Returns null when the index is past the available weeks or the JSON is malformed. With
     * no cached JSON and a connected account it starts Utils.fetchLessons, and this call still
     * returns null.
     */
    private ContentVideoMessageCollection getWeekLessonContent(Context context, int week) {
        String content = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("video_content", null);
        if (content != null && !"".equals(content)) {
            try {
                JSONObject habitsRequest = new JSONObject(content);
                UserLearningState userState = LessonsFragment.parseHabitsContentRequest(habitsRequest, context);
                // Example: with three weeks of lessons, indices 0 to 2 build a collection, and
                // index 3 falls through to null.
                if (week < userState.getVideoContentList().size()) {
                    List<VideoContent> videoContentList = userState.getVideoContentList().get(week).getContent();
                    List<ContentVideo> contentVideoList = new ArrayList<ContentVideo>();
                    for (VideoContent videoContent : videoContentList) {
                        Boolean isCompleted = CompletedLesson.isLessonCompleted(context, videoContent.getContentId());
                        contentVideoList.add(new ContentVideo(videoContent, isCompleted));
                    }
                    return new ContentVideoMessageCollection(contentVideoList);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        else if(Utils.getConnectedAccount(context) != null){
            Utils.fetchLessons(context);
        }
        return null;
    }


    /**
     * Returns the connected account's name at index 0 and the password AccountManager stores for
     * it at index 1.
     */
    private String[] getUsernamePassword(Context context) {
        Account account = Utils.getConnectedAccount(context);
        return new String[]{account.name, AccountManager.get(context).getPassword(account)};
    }

    /**
     * Builds the day-to-messages map from the curriculum asset. The root needs a "meta" object and
     * a "content" array, and each entry needs "day" and a "curriculum" array of messages. Every
     * message is built with reminderVisible false. Any JSONException, including one thrown by
     * parseMessages, ends parsing and leaves only the days completed before it.
     */
    private SparseArray<List<Message>> parseJSON(Context context, String curriculumTitle) {
        SparseArray<List<Message>> dayWiseContent = new SparseArray<List<Message>>();
        String curriculumJSON = Utils.loadJSONFromAsset(context, curriculumTitle);
        try {
            JSONObject response = new JSONObject(curriculumJSON);
            // getJSONObject throws when "meta" is absent, so a curriculum without it yields an
            // empty map.
            JSONObject meta = response.getJSONObject("meta");
            JSONArray content = response.getJSONArray("content");
            for (int j = 0; j < content.length(); j++) {
                JSONObject object = content.getJSONObject(j);

                int day = object.getInt("day");
                JSONArray messages = object.getJSONArray("curriculum");
                List<Message> messageLocalList = new ArrayList<Message>();
                Boolean reminderVisible = false;
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject eachMessage = messages.getJSONObject(i);
                    parseMessages(messageLocalList, eachMessage, day, reminderVisible);
                }
                // put replaces an existing entry, so when a day number appears twice, the later
                // entry's messages win.
                dayWiseContent.put(day, messageLocalList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error parsing json string for virtual coach curriculum");
        }
        return dayWiseContent;
    }

    /**
     * Appends one message built from eachMessage to messages, chosen by its "type". "id" is
     * optional and stays null when missing. Every other key read for the type is required, and its
     * absence throws to the caller. Types with no case here add nothing.
     */
    private void parseMessages(List<Message> messages, JSONObject eachMessage, int day, Boolean reminderVisible) throws JSONException {
        String typeString = eachMessage.getString("type");
        String id = null;
        try {
            id = eachMessage.getString("id");
        } catch (JSONException e) {
        }
        Message.Type type = Message.Type.getType(typeString);
        switch (type) {
            case LAUNCHER:
                Log.v(TAG, "content " + eachMessage.toString());
                String topic = eachMessage.getString("topic");
                String title = eachMessage.getString("title");
                String description = eachMessage.getString("description");
                String iconUrl = eachMessage.getString("iconUrl");
                String launchMessage = eachMessage.getString("launchMessage");
                // readingTime and topicType are optional. Without "readingTime" the launcher keeps
                // 0 and LIFESTYLE. With "readingTime" but no "topicType" it keeps the reading time
                // and LIFESTYLE, because readingTime is assigned before the second lookup fails.
                LauncherMessage.TopicType topicType = LauncherMessage.TopicType.LIFESTYLE;
                int readingTime = 0;
                try {
                	readingTime = eachMessage.getInt("readingTime");
                	String topicTypeString = eachMessage.getString("topicType");
                    
                    topicType = LauncherMessage.TopicType.getType(topicTypeString);
                }catch(JSONException e){
                	// Only logs the launcher's description when an optional key is absent; the
                	// launcher is still added below.
                	Log.v("MESSAGE DEBUG", description);
                }
                 
                messages.add(new LauncherMessage(id, topic, title, description, iconUrl, launchMessage, day, reminderVisible,topicType, readingTime));
                break;

            case VIDEO:
                title = eachMessage.getString("title");
                description = eachMessage.getString("description");
                String url = eachMessage.getString("url");
                String thumbnail = eachMessage.getString("thumbnail");
                // Videos need "title", "description", "url" and "thumbnail".
                messages.add(new VideoMessage(id, title, description, url, thumbnail, day, reminderVisible));
                break;

            case TEXT:
                String text = eachMessage.getString("message");
                messages.add(new TextMessage(id, text, day, reminderVisible));
                break;

            case PROGRESS:
                text = eachMessage.getString("message");
                int percentage = eachMessage.getInt("percent_complete");
                // Progress messages need "message" and an integer "percent_complete".
                messages.add(new ProgressMessage(id, text, percentage, day, reminderVisible));
                break;

            case PROMPT:
                String promptMessage = eachMessage.getString("message");
                JSONArray options = eachMessage.getJSONArray("options");
                List<PromptOption> optionsList = new ArrayList<PromptOption>();
                // Each option needs "display_text", "action" and "message". One missing key throws
                // for the whole prompt.
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    String displayText = option.getString("display_text");
                    String action = option.getString("action");
                    String message = option.getString("message");
                    PromptOption promptOption = new PromptOption(displayText, action, message);
                    optionsList.add(promptOption);
                }
                messages.add(new PromptMessage(id, promptMessage, optionsList, day, reminderVisible));
                break;

        }
    }

    /**
     * Parses a content asset into a map from each "content" key to its section list. Sections of
     * types with no case are skipped, and helper parsers that return null leave a null entry. A
     * key's list is stored only after all its sections parse, so an exception drops that key and
     * every later one while keeping the earlier keys. Both JSONException and any other exception
     * are caught, and the partial map is returned.
     */
    private Map<String, List<Section>> parseSectionJSON(String fileName, Context context, int daysSinceStart) {
    	String sectionJSON = Utils.loadJSONFromAsset(context, fileName);
        Map<String, List<Section>> sectionList = new HashMap<String, List<Section>>();
        try {
            JSONObject response = new JSONObject(sectionJSON);
            // "meta" must exist; without it the map comes back empty.
            JSONObject meta = response.getJSONObject("meta");
            JSONObject content = response.getJSONObject("content");
            @SuppressWarnings("unchecked")
            Iterator<String> iterator = content.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONObject sectionObject = (JSONObject) content.get(key);
                Log.v(TAG, "section json " + sectionObject.toString());
                JSONArray sections = sectionObject.getJSONArray("sections");
                List<Section> sectionsArrayList = new ArrayList<Section>();
                for (int j = 0; j < sections.length(); j++) {
                    JSONObject section = sections.getJSONObject(j);
                    Section.SectionType sectionType = Section.SectionType.getType(section.getString("type"));
                    switch (sectionType) {
                        case MULTI_CHOICE_SURVEY_QUESTION: {
                            sectionsArrayList.add(parseMultiChoiceQuestion(section));
                            break;
                        }
                        case TASK_MULTI_CHOICE_SURVEY_QUESTION:{
                            sectionsArrayList.add(parseTaskMultiChoiceQuestionSection(section));
                            break;
                        }
                        case WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION:{
                            sectionsArrayList.add(parseWeightTrackingScheduleMultiChoiceQuestionSection(section));
                            break;
                        }
                        case MULTI_CHOICE_ICON_SURVEY_QUESTION: {
                            // Parsed inline rather than through a helper, so a missing "question",
                            // "options", "text" or "icon" throws out to the outer catch and ends
                            // the whole file's parse, not just this section.
                            String question = section.getString("question");
                            JSONArray options = section.getJSONArray("options");
                            List<MultiChoiceWithIconSurveyOption> choices = new ArrayList<MultiChoiceWithIconSurveyOption>();
                            for (int k = 0; k < options.length(); k++) {
                                String choice = options.getJSONObject(k).getString("text");
                                String icon = options.getJSONObject(k).getString("icon");
                                MultiChoiceWithIconSurveyOption option = new MultiChoiceWithIconSurveyOption(choice, icon);
                                choices.add(option);
                            }
                            MultiChoiceWithIconSurveyQuestionSection multiChoiceWithIconSurveyQuestion = new MultiChoiceWithIconSurveyQuestionSection(question, choices);
                            sectionsArrayList.add(multiChoiceWithIconSurveyQuestion);
                            break;
                        }
                        
                        case SINGLE_CHOICE_SURVEY_QUESTION: {
                            sectionsArrayList.add(parseSingleChoiceSurveyQuestion(section));
                            break;
                        }
                        
                        case FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION:{
                        	sectionsArrayList.add(parseFoodTrackingFrequencySingleChoiceSurveyQuestionSection(section));
                        	break;
                        }
                        // Also inline: options need "text" and "key", and the correct answer comes
                        // from the "answer" object's "display_text" and "key".
                        case QUESTION_WITH_ANSWER: {
                            String question = section.getString("question");
                            JSONArray options = section.getJSONArray("options");
                            List<AnswerOption> answerOptions = new ArrayList<AnswerOption>();
                            for (int k = 0; k < options.length(); k++) {
                                String optionText = options.getJSONObject(k).getString("text");
                                String optionKey = options.getJSONObject(k).getString("key");
                                answerOptions.add(new AnswerOption(optionText, optionKey));
                            }
                            JSONObject answer = section.getJSONObject("answer");
                            String answerText = answer.getString("display_text");
                            String answerKey = answer.getString("key");
                            AnswerOption correctAnswer = new AnswerOption(answerText, answerKey);
                            sectionsArrayList.add(new QuestionWithAnswerSection(question, answerOptions, correctAnswer));
                            break;
                        }
                        case PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION:{
                            sectionsArrayList.add(parsePhysicalActivityBaselineSingleChoiceSurveyQuestion(section));
                            break;
                        }
                        case TASK_SINGLE_CHOICE_SURVEY_QUESTION: {
                            sectionsArrayList.add(parseTaskSingleChoiceSurveyQuestionSection(section));
                            break;
                        }
                        case TASK_TEXT_INPUT_QUESTION: {
                            sectionsArrayList.add(parseTaskTextInputQuestion(section));
                            break;
                        }                   
                        case COMPLETION_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.COMPLETION_CONTENT));
                            break;
                        // A conversation holds ordinary messages parsed by parseMessages and dated
                        // with daysSinceStart, plus an optional INTRO_TO_NEXT message kept apart.
                        // If several INTRO_TO_NEXT messages appear, the last one is kept. A
                        // missing required key in any message throws past this section to the
                        // outer catch.
                        case CONVERSATION:
                            JSONArray messageJSONArray = section.getJSONArray("messages");
                            List<Message> messages = new ArrayList<Message>();
                            IntroToNextMessage introToNextMessage = null;
                            for (int i = 0; i < messageJSONArray.length(); i++) {
                                JSONObject eachMessage = messageJSONArray.getJSONObject(i);
                                Message.Type messageType = Message.Type.getType(eachMessage.getString("type"));
                                if (messageType == Message.Type.INTRO_TO_NEXT) {
                                    String text = eachMessage.getString("message");
                                    introToNextMessage = new IntroToNextMessage(null, text, daysSinceStart, false);
                                } else {
                                    parseMessages(messages, eachMessage, daysSinceStart, false);
                                }
                            }
                            ConversationSection conversationSection = new ConversationSection(messages, introToNextMessage);
                            // An array holding only an INTRO_TO_NEXT message still counts as
                            // non-empty, so it adds a conversation with no ordinary messages.
                            if (messageJSONArray.length() > 0) sectionsArrayList.add(conversationSection);
                            break;
                        
                        case TASK_BRANCHING_QUESTION: {
                            sectionsArrayList.add(parseTaskBranchingQuestion(section));
                            break;
                        }
                        case VIDEO_SUMMARY:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.VIDEO_SUMMARY));
                            break;
                        case SUMMARY_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.SUMMARY_CONTENT));
                            break;
                        case CONTENT: {
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.CONTENT));
                            break;
                        }
                        case PERSON_INTRO_CONTENT: {
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.PERSON_INTRO_CONTENT));
                            break;
                        }

                        case FAT_CALORIE_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.FAT_CALORIE_CONTENT));
                            break;

                        case WEIGHT_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.WEIGHT_CONTENT));
                            break;

                        case PHYSICAL_ACTIVITY_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.PHYSICAL_ACTIVITY_CONTENT));
                            break;
                        case PHYSICAL_ACTIVITY_BASELINE_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.PHYSICAL_ACTIVITY_BASELINE_CONTENT));
                            break;
                        case TRACKING_FREQUENCY_SUMMARY_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.TRACKING_FREQUENCY_SUMMARY_CONTENT));
                            break;
                        case FOOD_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.FOOD_CONTENT));
                            break;
                        case GOAL_SUMMARY_CONTENT:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.GOAL_SUMMARY_CONTENT));
                            break;
                        case GLUCOSE_TRACKING_FREQUENCY_QUESTION:
                            sectionsArrayList.add(parseGlucoseTrackingFrequencyQuestionSection(section));
                            break;
                        case DIET_BRANCHING:
                            sectionsArrayList.add(parseContentSectionAndSubTypes(section, Section.SectionType.DIET_BRANCHING));
                            break;
                        case SINGLE_CHOICE_WITH_EXPLANATION: {
                            sectionsArrayList.add(parseSingleChoiceWithExplanationQuestion(section));
                            break;
                        } 
                    }

                }
                // Reached only after every section of this key has parsed. The list is stored
                // under the JSON key, which getSections looks up by contentId.
                sectionList.put(key, sectionsArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return sectionList;
    }

    /**
     * Every type requires topic, title, image, content and reading_time, even types that use fewer
     * of them. A missing key, or a type with no case, gives null, and callers add whatever comes
     * back. reading_time is only passed on for FIRSTSCREEN.
     */
    private Section parseContentSectionAndSubTypes(JSONObject section, Section.SectionType contentType) {
        try {
            String topic = section.getString("topic");
            String title = section.getString("title");
            String image = section.getString("image");
            String text = section.getString("content");
            String readingTime = section.getString("reading_time");
            switch (contentType) {
                case CONTENT:
                    return new ContentSection(topic, title, image, text);

                case PERSON_INTRO_CONTENT:
                    return new PersonIntroContentSection(topic, title, image, text);

                case FAT_CALORIE_CONTENT:
                    return new FatCalorieContentSection(topic, title, image, text);

                case WEIGHT_CONTENT:
                    return new WeightContentSection(topic, title, image, text);

                case SUMMARY_CONTENT:
                    return new SummaryContentSection(topic, title, image, text);
                
                case DIET_BRANCHING:
                    return new DietBranchingSection(topic, title, image, text);
                    
                case PHYSICAL_ACTIVITY_CONTENT:
                    return new PhysicalActivityContentSection(topic, title, image, text);

                case FOOD_CONTENT:
                    return new FoodContentSection(topic, title, image, text);
                    
                case GOAL_SUMMARY_CONTENT:
                    return new GoalSummarySection(topic, title, image, text);
                    
                // Completion sections take title, text and image in that order and drop the topic.
                // Here text comes from "content", whereas parseCompletionSection reads "body" for
                // task files.
                case COMPLETION_CONTENT:
                    return new CompletionSection(title, text, image);
                    
                case VIDEO_SUMMARY:
                	// Also needs "video", which goes before the text in the constructor.
                	String video = section.getString("video");
                	return new VideoSummarySection(topic, title, image, video,text );

                case PHYSICAL_ACTIVITY_BASELINE_CONTENT:
                    // Also needs "content_key", "extended_conditional_content" and an integer
                    // "target_steps". A non-numeric target_steps throws and yields null.
                    String content_key = section.getString("content_key");
                    String extended_conditional_content = section.getString("extended_conditional_content");
                    int targetSteps = section.getInt("target_steps");
                    return new PhysicalActivityBaselineContentSection(topic, title, image, text, content_key, extended_conditional_content, targetSteps);

                case TRACKING_FREQUENCY_SUMMARY_CONTENT:
                    // Also needs six keys: the weight and food answer keys, the two glucose
                    // frequency keys, the glucose message and the schedule format string.
                    return new TrackingFrequencySummaryContentSection(topic, title, image, text,
                            section.getString("weight_answer_key"),
                            section.getString("food_answer_key"),
                            section.getString("glucose_frequency_key"),
                            section.getString("glucose_frequency_period_key"),
                            section.getString("glucose_tracking_message"),
                            section.getString("glucose_tracking_schedule_format_string"));
                    
                case FIRSTSCREEN:
                	// The reading_time string is used only here, passed between the title and the
                	// image.
                	return new FirstScreenSection(topic, title, readingTime, image, text);
                default:
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns the parsed tasks of the first "content" entry whose "week" equals week, or null when
     * none matches or the JSON fails to parse. The root also needs "meta". The card builder passes
     * its one-based week, and the percent method passes week + 1.
     */
    public static List<VirtualCoachTask> parseTasksJSON(String tasksPath, Context context, int week) {
		String taskJson = Utils.loadJSONFromAsset(context, tasksPath);
        try {
            JSONObject response = new JSONObject(taskJson);
            JSONObject meta = response.getJSONObject("meta");
            JSONArray content = response.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject weekJson = content.getJSONObject(i);
                int weekNum = weekJson.getInt("week");
                // Exact integer comparison. The loop returns on the first match, so a duplicated
                // week number uses its first entry.
                if(weekNum  == week){
                	 return parseTaskSections(weekJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one VirtualCoachTask per entry of "tasks". Each needs "id", "title", "description",
     * "feedback", "image" and a "sections" array whose entries go through addToSectionList. A
     * missing key ends the loop and returns the tasks built before it.
     */
    private static List<VirtualCoachTask> parseTaskSections(JSONObject weekJson) {
        List<VirtualCoachTask> items = new ArrayList<VirtualCoachTask>();
        try {
            JSONArray tasks = weekJson.getJSONArray("tasks");
            for (int j = 0; j < tasks.length(); j++) {
                JSONObject task = tasks.getJSONObject(j);
                String id = task.getString("id");
                String title = task.getString("title");
                String description = task.getString("description");
                String feedback = task.getString("feedback");
                String image = task.getString("image");
                JSONArray sectionsArray = task.getJSONArray("sections");
                ArrayList<Section> sections = new ArrayList<Section>();
                for (int i = 0; i < sectionsArray.length(); i++) {
                    JSONObject section = sectionsArray.getJSONObject(i);
                    Section.SectionType sectionType = Section.SectionType.getType(section.getString("type"));
                    addToSectionList(sectionType, section, sections);
                }
                VirtualCoachTask taskItem = new VirtualCoachTask(id, title, description, sections, feedback, image);
                items.add(taskItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
    
    /**
     * Needs "question", "answer_key" and "options", where each option supplies "text" and a
     * "format_string" stored with it. Any missing key returns null, which callers add to their
     * lists as is.
     */
    private static TaskSingleChoiceSurveyQuestion parseTaskSingleChoiceSurveyQuestionSection(JSONObject section) {
        TaskSingleChoiceSurveyQuestion singleChoiceSurveyQuestionSection = null;
        try {
            String question = section.getString("question");
            String answer_key = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            List<SingleChoiceSurveyOption> choices = new ArrayList<SingleChoiceSurveyOption>();
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                String choice = option.getString("text"); 
                String format_string = option.getString("format_string"); 
                SingleChoiceSurveyOption singleChoiceSurveyOption = new SingleChoiceSurveyOption(choice,format_string);
                choices.add(singleChoiceSurveyOption);
            }
            singleChoiceSurveyQuestionSection = new TaskSingleChoiceSurveyQuestion(question, choices, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleChoiceSurveyQuestionSection;
    }

	/**
	 * Plain multiple choice: "question" plus the "text" of each option, with no answer key.
	 * Returns null on any missing key.
	 */
	private static MultiChoiceSurveyQuestionSection parseMultiChoiceQuestion(JSONObject section) {
        MultiChoiceSurveyQuestionSection multiChoiceSurveyQuestion = null;
        try {
            String question = section.getString("question");
            JSONArray options = section.getJSONArray("options");
            List<MultiChoiceSurveyOption> choices = new ArrayList<MultiChoiceSurveyOption>();
            for (int k = 0; k < options.length(); k++) {
                String choice = options.getJSONObject(k).getString("text");
                MultiChoiceSurveyOption option = new MultiChoiceSurveyOption(choice);
                choices.add(option);
            }
            multiChoiceSurveyQuestion = new MultiChoiceSurveyQuestionSection(question, choices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return multiChoiceSurveyQuestion;
    }
    
    /**
     * Same shape as parseMultiChoiceQuestion plus a required "answer_key". Returns null on any
     * missing key.
     */
    private static TaskMultiChoiceQuestionSection parseTaskMultiChoiceQuestionSection(JSONObject section){
        TaskMultiChoiceQuestionSection multiChoiceSurveyQuestion = null;
        try {
            String question = section.getString("question");
            String answer_key = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            List<MultiChoiceSurveyOption> choices = new ArrayList<MultiChoiceSurveyOption>();
            for (int k = 0; k < options.length(); k++) {
                String choice = options.getJSONObject(k).getString("text");
                MultiChoiceSurveyOption option = new MultiChoiceSurveyOption(choice);
                choices.add(option);
            }
            multiChoiceSurveyQuestion = new TaskMultiChoiceQuestionSection(question, choices, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return multiChoiceSurveyQuestion;
    }

    /**
     * Reads the same JSON shape as the task multi-choice parser but builds a
     * WeightTrackingScheduleMultiChoiceQuestionSection, so only the "type" string tells the two
     * apart.
     */
    private static WeightTrackingScheduleMultiChoiceQuestionSection parseWeightTrackingScheduleMultiChoiceQuestionSection(JSONObject section){
        WeightTrackingScheduleMultiChoiceQuestionSection multiChoiceSurveyQuestion = null;
        try {
            String question = section.getString("question");
            String answer_key = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            List<MultiChoiceSurveyOption> choices = new ArrayList<MultiChoiceSurveyOption>();
            for (int k = 0; k < options.length(); k++) {
                String choice = options.getJSONObject(k).getString("text");
                MultiChoiceSurveyOption option = new MultiChoiceSurveyOption(choice);
                choices.add(option);
            }
            multiChoiceSurveyQuestion = new WeightTrackingScheduleMultiChoiceQuestionSection(question, choices, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return multiChoiceSurveyQuestion;
    }

    /**
     * Reads the prompt from "text" rather than "question", plus a single "option". Returns null if
     * either is missing.
     */
    private static AcknowledgementQuestionSection parseAcknowledgementQuestion(JSONObject section) {
        AcknowledgementQuestionSection acknowledgementQuestion = null;
        try {
            String question = section.getString("text");
            String option = section.getString("option");
            acknowledgementQuestion = new AcknowledgementQuestionSection(question, option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return acknowledgementQuestion;

    }

    /**
     * Like the acknowledgement parser, plus an "imageName" key for the picture.
     */
    private static FeedbackWithImageSection parseFeedbackWithImageSection(JSONObject section) {
        FeedbackWithImageSection feedbackWithImageQuestion = null;
        try {
            String question = section.getString("text");
            String option = section.getString("option");
            String image = section.getString("imageName");
            feedbackWithImageQuestion = new FeedbackWithImageSection(question, option, image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedbackWithImageQuestion;
    }

    /**
     * Task-file completion section built from "title", "body" and "image". Content files route
     * COMPLETION_CONTENT through parseContentSectionAndSubTypes instead, which reads "content" and
     * also requires topic and reading_time.
     */
    private static CompletionSection parseCompletionSection(JSONObject section) {
        CompletionSection completionSection = null;
        try {
            String title = section.getString("title");
            String body = section.getString("body");
            String image = section.getString("image");
            completionSection = new CompletionSection(title, body, image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return completionSection;
    }

    /**
     * Each option needs "text", "next" and "feedback". "sections" is an object whose keys each map
     * to an array of sections parsed by addToSectionList, and since addToSectionList handles
     * BRANCHING_QUESTION, branches can nest. A missing key at this level returns null for the
     * whole question; failures inside nested helpers leave null entries instead.
     */
    private static BranchingQuestionSection parseBranchingQuestion(JSONObject section) {
        BranchingQuestionSection branchingQuestion = null;
        try {
            String question = section.getString("question");
            JSONArray options = section.getJSONArray("options");
            List<BranchingQuestionOption> optionList = new ArrayList<BranchingQuestionOption>();
            for (int k = 0; k < options.length(); k++) {
                String text = options.getJSONObject(k).getString("text");
                String next = options.getJSONObject(k).getString("next");
                String feedback = options.getJSONObject(k).getString("feedback");
                BranchingQuestionOption option = new BranchingQuestionOption(text, next, feedback);
                optionList.add(option);
            }

            JSONObject sections = section.getJSONObject("sections");
            Map<String, List<Section>> requiredSections = new HashMap<String, List<Section>>();
            String key;
            @SuppressWarnings("unchecked")
            Iterator<String> iterator = sections.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONArray sectionArray = sections.getJSONArray(key);
                ArrayList<Section> sectionList = new ArrayList<Section>();
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject sectionJSON = sectionArray.getJSONObject(i);
                    Section.SectionType sectionType = Section.SectionType.getType(sectionJSON.getString("type"));
                    addToSectionList(sectionType, sectionJSON, sectionList);
                }
                requiredSections.put(key, sectionList);
            }
            branchingQuestion = new BranchingQuestionSection(question, optionList, requiredSections);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return branchingQuestion;
    }
    
    /**
     * Same as parseBranchingQuestion, but it reads the branches from "subsections" and requires
     * "answer_key". Nested sections go through addToSectionList, which has no
     * TASK_BRANCHING_QUESTION case, so a task branch inside another one is skipped. The declared
     * return type is the base class; the object built is a TaskBranchingQuestionSection.
     */
    private static BranchingQuestionSection parseTaskBranchingQuestion(JSONObject section) {
        TaskBranchingQuestionSection branchingQuestion = null;
        try {
            String question = section.getString("question");
            String answer_key = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            List<BranchingQuestionOption> optionList = new ArrayList<BranchingQuestionOption>();
            for (int k = 0; k < options.length(); k++) {
                String text = options.getJSONObject(k).getString("text");
                String next = options.getJSONObject(k).getString("next");
                String feedback = options.getJSONObject(k).getString("feedback");
                BranchingQuestionOption option = new BranchingQuestionOption(text, next, feedback);
                optionList.add(option);
            }

            JSONObject sections = section.getJSONObject("subsections");
            Map<String, List<Section>> requiredSections = new HashMap<String, List<Section>>();
            String key;
            @SuppressWarnings("unchecked")
            Iterator<String> iterator = sections.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                JSONArray sectionArray = sections.getJSONArray(key);
                ArrayList<Section> sectionList = new ArrayList<Section>();
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject sectionJSON = sectionArray.getJSONObject(i);
                    Section.SectionType sectionType = Section.SectionType.getType(sectionJSON.getString("type"));
                    addToSectionList(sectionType, sectionJSON, sectionList);
                }
                requiredSections.put(key, sectionList);
            }
            branchingQuestion = new TaskBranchingQuestionSection(question, optionList, requiredSections, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return branchingQuestion;
    }

    /**
     * Dispatcher for task sections and branch contents. Only the types listed here are handled;
     * any other type, including content types such as CONTENT, adds nothing. Every helper called
     * here returns null on a missing key, and that null is added to the list.
     */
    private static void addToSectionList(Section.SectionType sectionType, JSONObject sectionJSON, List<Section> sectionList) {
        switch (sectionType) {
            case MULTI_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseMultiChoiceQuestion(sectionJSON));
                break;
            }
            case TASK_MULTI_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseTaskMultiChoiceQuestionSection(sectionJSON));
                break;
            }
            case WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseWeightTrackingScheduleMultiChoiceQuestionSection(sectionJSON));
                break;
            }
            case SINGLE_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseSingleChoiceSurveyQuestion(sectionJSON));
                break;
            } 
            case FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseFoodTrackingFrequencySingleChoiceSurveyQuestionSection(sectionJSON));
                break;
            } 
            case PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parsePhysicalActivityBaselineSingleChoiceSurveyQuestion(sectionJSON));
                break;
            } 
            case TASK_SINGLE_CHOICE_SURVEY_QUESTION: {
                sectionList.add(parseTaskSingleChoiceSurveyQuestionSection(sectionJSON));
                break;
            } 
            // This dispatcher accepts TEXT_INPUT_QUESTION, while parseSectionJSON accepts
            // TASK_TEXT_INPUT_QUESTION instead, and the two parsers read different option keys.
            case TEXT_INPUT_QUESTION: {
                sectionList.add(parseTextInputQuestion(sectionJSON));
                break;
            }
            case ACKNOWLEDGEMENT_QUESTION:
                sectionList.add(parseAcknowledgementQuestion(sectionJSON));
                break;
            case FEEDBACK_WITH_IMAGE:
                sectionList.add(parseFeedbackWithImageSection(sectionJSON));
                break;
            case COMPLETION_CONTENT:
                sectionList.add(parseCompletionSection(sectionJSON));
                break;
            case GLUCOSE_TRACKING_FREQUENCY_QUESTION:
                sectionList.add(parseGlucoseTrackingFrequencyQuestionSection(sectionJSON));
                break;
            case BRANCHING_QUESTION:
                sectionList.add(parseBranchingQuestion(sectionJSON));
                break;
            case SINGLE_CHOICE_WITH_EXPLANATION: {
                sectionList.add(parseSingleChoiceWithExplanationQuestion(sectionJSON));
                break;
            }
        }
    }

    /**
     * Options need "text" and "value", and the value is stored with each option. The section also
     * needs "answer_key". Returns null on any missing key.
     */
    private static PhysicalActivityBaselineSingleChoiceSurveyQuestion parsePhysicalActivityBaselineSingleChoiceSurveyQuestion(JSONObject section) {
        PhysicalActivityBaselineSingleChoiceSurveyQuestion singleChoiceSurveyQuestionSection = null;
        try {
            String question = section.getString("question");
            JSONArray options = section.getJSONArray("options");
            String answer_key = section.getString("answer_key");
            List<SingleChoiceSurveyOption> choices = new ArrayList<SingleChoiceSurveyOption>();
            for (int i = 0; i < options.length(); i++) {
                String choice = options.getJSONObject(i).getString("text");
                String value = options.getJSONObject(i).getString("value");
                SingleChoiceSurveyOption singleChoiceSurveyOption = new SingleChoiceSurveyOption(choice, value);
                choices.add(singleChoiceSurveyOption);
            }
            singleChoiceSurveyQuestionSection = new PhysicalActivityBaselineSingleChoiceSurveyQuestion(question, choices, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleChoiceSurveyQuestionSection;
    }

    /**
     * Options carry only "text", built with the one-argument option constructor, and there is no
     * answer key.
     */
    private static SingleChoiceSurveyQuestionSection parseSingleChoiceSurveyQuestion(JSONObject section) {
        SingleChoiceSurveyQuestionSection singleChoiceSurveyQuestion = null;
        try {
            String question = section.getString("question");
            JSONArray options = section.getJSONArray("options");
            List<SingleChoiceSurveyOption> choices = new ArrayList<SingleChoiceSurveyOption>();
            for (int i = 0; i < options.length(); i++) {
                String choice = options.getJSONObject(i).getString("text");
                SingleChoiceSurveyOption singleChoiceSurveyOption = new SingleChoiceSurveyOption(choice);
                choices.add(singleChoiceSurveyOption);
            }
            singleChoiceSurveyQuestion = new SingleChoiceSurveyQuestionSection(question, choices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleChoiceSurveyQuestion;
    }
    
    /**
     * Each option's "value" becomes its key, alongside the section's "answer_key". Returns null on
     * any missing key.
     */
    private static FoodTrackingFrequencySingleChoiceSurveyQuestionSection parseFoodTrackingFrequencySingleChoiceSurveyQuestionSection(JSONObject section) {
    	FoodTrackingFrequencySingleChoiceSurveyQuestionSection singleChoiceSurveyQuestion = null;
        try {
            String question = section.getString("question");
            String answerKey = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            List<SingleChoiceSurveyOption> choices = new ArrayList<SingleChoiceSurveyOption>();
            for (int i = 0; i < options.length(); i++) {
                String choice = options.getJSONObject(i).getString("text");
                String option_key = options.getJSONObject(i).getString("value");
                SingleChoiceSurveyOption singleChoiceSurveyOption = new SingleChoiceSurveyOption(choice, option_key);
                choices.add(singleChoiceSurveyOption);
            }
            singleChoiceSurveyQuestion = new FoodTrackingFrequencySingleChoiceSurveyQuestionSection(question, choices, answerKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleChoiceSurveyQuestion;
    }
    
    /**
     * Holds no options, only the question text and the strings from the count and period key
     * fields.
     */
    private static GlucoseTrackingFrequencyQuestionSection parseGlucoseTrackingFrequencyQuestionSection(JSONObject section) {
    	GlucoseTrackingFrequencyQuestionSection question = null;
        try {
            String questionText = section.getString("question");
            String countKey = section.getString("glucose_tracking_frequency_count_answer_key");
            String periodKey = section.getString("glucose_tracking_frequency_period_type_key");
            question = new GlucoseTrackingFrequencyQuestionSection(questionText, countKey, periodKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
    
    /**
     * Options here are plain strings, copied into an array of the same length, and "answer_key" is
     * required.
     */
    private static TaskTextInputQuestionSection parseTaskTextInputQuestion(JSONObject section) {
        TaskTextInputQuestionSection question = null;
        try {
            String questionText = section.getString("question");
            String answer_key = section.getString("answer_key");
            JSONArray options = section.getJSONArray("options");
            String[] choices = new String[options.length()];
            for (int i = 0; i < options.length(); i++) {
                String choice = options.getString(i);
                choices[i] = choice;
            }
            question = new TaskTextInputQuestionSection(questionText, choices, answer_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
    
    /**
     * Reads its options from "inputoptions" rather than "options", and has no answer key.
     */
    private static TextInputQuestionSection parseTextInputQuestion(JSONObject section) {
        TextInputQuestionSection question = null;
        try {
            String questionText = section.getString("question");
            JSONArray options = section.getJSONArray("inputoptions");
            String[] choices = new String[options.length()];
            for (int i = 0; i < options.length(); i++) {
                String choice = options.getString(i);
                choices[i] = choice;
            }
            question = new TextInputQuestionSection(questionText, choices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
    
    /**
     * Each option needs "explanation" and "text". The text is passed first, as the answer's key.
     */
    private static SingleChoiceWithExplanationQuestionSection parseSingleChoiceWithExplanationQuestion(JSONObject section) {
        SingleChoiceWithExplanationQuestionSection question = null;
        try {
            String questionText = section.getString("question");
            JSONArray answerOptionsArray = section.getJSONArray("options");
            List<AnswerWithExplanation> answerOptions = new ArrayList<AnswerWithExplanation>();
            for (int i = 0; i < answerOptionsArray.length(); i++) {
                JSONObject answerOption = answerOptionsArray.getJSONObject(i);
                String explanation = answerOption.getString("explanation");
                String key = answerOption.getString("text");
                AnswerWithExplanation answerWithExplanation = new AnswerWithExplanation(key, explanation);
                answerOptions.add(answerWithExplanation);
            }
            question = new SingleChoiceWithExplanationQuestionSection(questionText, answerOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
}
