/*
 * Turns JSON message-flow templates loaded from assets into chat cards, one message id at a time,
 * and manages the queue of flows waiting to be shown. getNextMessageById reads one node and builds
 * a card for its type. For a function node it asks computeNextId, which checks tracked data and
 * preferences, for the branch to follow, then recurses to the target node. Card text is built in
 * two steps: getRandomizedText picks a variant, then compileMustache fills tokens from preferences
 * and from static fields. computeNextId and the coach-message branch write those static fields, so
 * a check must run before the text that shows its result. Other helpers order queued flows, turn
 * saved chat history into cards with date separators, queue the day's template, mark old queues
 * missed and show a feedback prompt on days 2 to 7.
 */
package com.alveren.habits.MessageFlow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.MessageCard;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.realm.Model;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFlowController {

    public static final String TAG = MessageFlowController.class.getSimpleName();
    private static final String PREVIOUS_MESSAGE_FLOW_TEMPLATE = "old_flows.json";
    /**
     * Asset name of the placeholder flow that getPrioritisedMessageFlows queues when nothing else
     * is queued and the journey has not ended.
     */
    private static final String TEMPORARY_MESSAGE_FLOW_TEMPLATE = "temporary_flow.json";
    /**
     * A daily flow is kept as "recent" only when daysAgo is below this value. Daily flows 0 or 1
     * days old are kept; at 2 days or more they are dropped from the prioritised list.
     */
    private static final int DAYS_BEFORE_TO_PROCESS = 2;
    /**
     * A daysAgo value of 0 means the queue entry was created on the current day.
     */
    private static final int TODAY = 0;
    /**
     * This default is also the fallback text: isFoodTrackedGreaterThanMinCalorieOrUnhealthy reloads
     * today's food names on every call and puts it back when none are tracked today. Names stored
     * by other branches are rendered in later texts until they are overwritten.
     */
    private static String recentlyTrackedFood = "recently tracked food";
    /**
     * Rendered through the "replacement" token. Only the
     * isFoodTrackedGreaterThanMinCalorieOrUnhealthy branch writes it, and only when unhealthy
     * foods are found. Otherwise it keeps the value from an earlier run, or this default.
     */
    private static String replacementForTrackedFood = "replacement";
    /**
     * Display name put in place of ##FIRST_NAME## in plain template text. The coach-message branch
     * of getNextMessageById sets it; option texts reuse whatever value was set last.
     */
    private static String mCurrentUser = "";


    /**
     * Walks through the message flow json and builds the card for the message with the given id
     *
     * @param context
     * @param id
     */
    public static MessageCard getNextMessageById(Context context, int id, String templateLocation) {

        Log.d(TAG, "getNextMessageById: " + templateLocation + " " + id);

        // A template that cannot be loaded yields null. The same happens for a missing id, a JSON
        // error or a type with no branch below.
        String json;
        json = Utils.loadJSONFromAsset(context, templateLocation);
        if (json == null) {
            return null;
        }

        // All the user data read while building cards comes from the "Habits" preferences file,
        // which the rest of this class also uses.
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);

        try {
            JSONObject obj = new JSONObject(json);
            // Template nodes are keyed by their id as a string, for example "7". If the id is
            // absent, getJSONObject throws JSONException, which the catch below turns into a null
            // return.
            JSONObject currentMessage = obj.getJSONObject(String.valueOf(id));

            // The node's "type" string is mapped to one of the MessageCard constants that the
            // if-chain below compares against.
            int messageType = MessageCard.getType(currentMessage.getString("type"));
            Log.d(TAG, MessageCard.getDisplayString(messageType));

            // coach message
            if (messageType == MessageCard.COACH_MESSAGE) {


                String text = currentMessage.getString("text");
                // If current_user_name is missing or is literally "user", the name becomes "user".
                // Any other stored value switches to current_first_name, which also falls back to
                // "user". This must run before getRandomizedText so the placeholder gets the right
                // name.
                if (sharedPref.getString("current_user_name", "user").equals("user")) {
                    mCurrentUser = sharedPref.getString("current_user_name", "user");
                } else {
                    mCurrentUser = sharedPref.getString("current_first_name", "user");
                }

                // The order matters. The ##FIRST_NAME## substitution in getRandomizedText happens
                // first, then Mustache tokens are filled. A card's text therefore comes from the
                // chosen variant or "text", not from the value read just above.
                text = getRandomizedText(currentMessage);
                text = compileMustache(text, context);
                // Nodes with an "identifier" use the constructor that also records the identifier
                // and this node's id. Nodes without one get the add_to_user_messages flag instead,
                // which defaults to true when the key is absent.
                if (currentMessage.has("identifier")) {
                    return new MessageCard(new UserCoachMessage(text,
                            Integer.parseInt(currentMessage.getString("next")), currentMessage.getString("identifier"),
                            MessageCard.COACH_MESSAGE, id), MessageCard.COACH_MESSAGE);

                } else {
                    boolean addToUserMessages = true;
                    if (currentMessage.has("add_to_user_messages")) {
                        addToUserMessages = currentMessage.getBoolean("add_to_user_messages");
                    }

                    UserCoachMessage coachMessage =
                            new UserCoachMessage(text,
                                    Integer.parseInt(currentMessage.getString("next")),
                                    addToUserMessages, MessageCard.COACH_MESSAGE);

                    // The id of the node that produced this card is kept on it. The identifier
                    // branch above passes the id through its constructor instead.
                    coachMessage.setCurrentMessageId(id);

                    return new MessageCard(coachMessage, MessageCard.COACH_MESSAGE);
                }
            } else if (messageType == MessageCard.LESSON_CARD) {

                // "skipId" gives the lesson card a second target next to "next". For example,
                // skipId "40" and next "12" give nextMessageId 40, while the launcher still
                // receives 12 as its next id. Without skipId, both are the "next" value.
                int nextMessageId = Integer.parseInt(currentMessage.has("skipId") ?
                        currentMessage.getString("skipId") : currentMessage.getString("next"));
                Log.d(TAG, "getNextMessageById: skip " + nextMessageId);

                return new MessageCard(new LessonsLauncher(currentMessage.getString("title"),
                        currentMessage.getString("topic"), currentMessage.getString("image"),
                        Integer.parseInt(currentMessage.getString("next")),
                        currentMessage.getString("launcher_id"), currentMessage.getString("id"),
                        Integer.parseInt(currentMessage.getString("day")),
                        nextMessageId), MessageCard.LESSON_CARD);
            } else if (messageType == MessageCard.OPTION_CARD) {

                // Each option carries its own text and next id. A missing identifier becomes an
                // empty string, and a missing add_to_user_messages flag means true.
                List<SingleChoice> optionList = new ArrayList<>();
                JSONArray optionsArray = currentMessage.getJSONArray("options");
                for (int i = 0; i < optionsArray.length(); i++) {


                    JSONObject option = optionsArray.getJSONObject(i);
                    String identifier = "";
                    if (option.has("identifier")) {
                        identifier = option.getString("identifier");
                    }
                    boolean addToUserMessages = true;
                    if (option.has("add_to_user_messages")) {
                        addToUserMessages = option.getBoolean("add_to_user_messages");
                    }

                    // Option text is personalized the same way as coach text. It does not refresh
                    // mCurrentUser, so it uses the name from the last coach message built.
                    String choiceText = getRandomizedText(option);
                    choiceText = compileMustache(choiceText, context);

                    SingleChoice choice =
                            new SingleChoice(choiceText, Integer.parseInt(option.getString("next")),
                                    addToUserMessages, identifier);
                    optionList.add(choice);
                }
                return new MessageCard(new OptionsArray(optionList), MessageCard.OPTION_CARD);
            } else if (messageType == MessageCard.FUNCTION) {
                // evaluate a module function and continue with the message matching its return value
                List<ReturnValue> returnValues = new ArrayList<>();
                // Each entry pairs a result string with a target id. For example,
                // {"value":"true","next":"30"} sends a true result to node 30. The -1 passed below
                // is not a template id.
                JSONArray objectArray = currentMessage.getJSONArray("returnValue");
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject returnValueObject = objectArray.getJSONObject(i);
                    ReturnValue value = new ReturnValue(returnValueObject.getString("value"),
                            Integer.parseInt(returnValueObject.getString("next")));
                    returnValues.add(value);
                }
                MessageFlowMethod messageFlowMethod = new MessageFlowMethod(-1, currentMessage.getString("moduleType"),
                        currentMessage.getString("functionName"), returnValues);
                // Function nodes never produce a card of their own. The card returned is the one
                // at the chosen target, reached by recursion, so several function nodes can be
                // chained.
                int next = computeNextId(messageFlowMethod, templateLocation);
                return getNextMessageById(context, next, templateLocation);
            } else if (messageType == MessageCard.MESSAGE_VIDEO) {
                MessageWithVideo messageWithVideo = new MessageWithVideo(
                        Integer.parseInt(currentMessage.getString("next")),
                        21,
                        currentMessage.getString("text"),
                        currentMessage.getString("image"),
                        currentMessage.getString("path"));
                return new MessageCard(messageWithVideo, MessageCard.MESSAGE_VIDEO);
            } else if (messageType == MessageCard.TEXT_INPUT) {
                // The presence of "required", not its value, selects the full constructor. Its
                // value goes through Boolean.parseBoolean, so anything other than "true" in any
                // letter case gives false. Without "required", only the next id is kept.
                if (currentMessage.has("required")) {
                    return new MessageCard(new TextInput(currentMessage.getString("hint"),
                            Integer.parseInt(currentMessage.getString("next")),
                            id, currentMessage.getString("type"), currentMessage.getString("identifier"),
                            Boolean.parseBoolean(currentMessage.getString("required"))),
                            MessageCard.TEXT_INPUT);
                } else {
                    return new MessageCard(new TextInput(
                            Integer.parseInt(currentMessage.getString("next"))),
                            MessageCard.TEXT_INPUT);
                }
            } else if (messageType == MessageCard.FOOD_TRACKER) {
                // Tracker kinds differ only in the type constant they carry. Each one just records
                // where the flow continues after the user tracks data.
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.FOOD_TRACKER), MessageCard.FOOD_TRACKER);
            } else if (messageType == MessageCard.GLUCOSE_TRACKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.GLUCOSE_TRACKER), MessageCard.GLUCOSE_TRACKER);
            } else if (messageType == MessageCard.WEIGHT_TRACKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.WEIGHT_TRACKER), MessageCard.WEIGHT_TRACKER);
            } else if (messageType == MessageCard.GRAPH) {
                // The graph kind comes from "graph_type"; "text" is the caption passed with it.
                return new MessageCard(new Graph(Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.GRAPH, Graph.GraphType.getType(currentMessage.getString("graph_type")),
                        currentMessage.getString("text")
                ), MessageCard.GRAPH);
            } else if (messageType == MessageCard.MESSAGE_IMAGE) {
                boolean isSticker = false;
                int localMessageType = MessageCard.MESSAGE_IMAGE;
                // stickers are shown as small image cards
                if (currentMessage.has("is_sticker")) {
                    // When is_sticker is true, both the inner type and the outer card type become
                    // MESSAGE_STICKER. When it is false or absent, both stay MESSAGE_IMAGE.
                    isSticker = currentMessage.getBoolean("is_sticker");
                    localMessageType = isSticker ? MessageCard.MESSAGE_STICKER : MessageCard.MESSAGE_IMAGE;
                }

                MessageWithImage messageWithImage =
                        new MessageWithImage(Integer.parseInt(currentMessage.getString("next")),
                                localMessageType,
                                currentMessage.getString("text"),
                                currentMessage.getString("image"),
                                isSticker);
                return new MessageCard(messageWithImage, localMessageType);
            } else if (messageType == MessageCard.NUM_INPUT) {
                // A numeric input reuses the next-only TextInput constructor. Only the outer card
                // type, NUM_INPUT, tells it apart from a plain text input.
                return new MessageCard(new TextInput(
                        Integer.parseInt(currentMessage.getString("next"))),
                        MessageCard.NUM_INPUT);
            } else if (messageType == MessageCard.BLOOD_PRESSURE_TRACKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.BLOOD_PRESSURE_TRACKER),
                        MessageCard.BLOOD_PRESSURE_TRACKER);
            } else if (messageType == MessageCard.MEDICATION_TRACKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.MEDICATION_TRACKER),
                        MessageCard.MEDICATION_TRACKER);
            } else if (messageType == MessageCard.TIME_PICKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.TIME_PICKER),
                        MessageCard.TIME_PICKER);
            } else if (messageType == MessageCard.ACTIVITY_TRACKER) {
                return new MessageCard(new Tracker(
                        Integer.parseInt(currentMessage.getString("next")),
                        MessageCard.ACTIVITY_TRACKER),
                        MessageCard.ACTIVITY_TRACKER);
            }
        } catch (JSONException e) {
            // A parse failure anywhere in the node, such as a missing key or a non-numeric "next"
            // inside a JSONException path, ends in the null return below.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Evaluates the flow method and returns the id of the next message matching its result
     *
     * @param messageFlowMethod
     * @return
     */
    private static int computeNextId(MessageFlowMethod messageFlowMethod, String reference) {
        // Each case turns one check into a key, usually "true" or "false", and asks
        // getNextMatchingReturnValue for the target id. A few cases use meal names or percentage
        // buckets as keys instead.
        int nextId;
        String returnValue;
        // The application context is used here rather than the caller's, so preferences come from
        // the same "Habits" file either way.
        Context context = Habits.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = sharedPref.edit();
        Log.d(TAG, "computeNextId: " + messageFlowMethod.getFunctionName());

        switch (messageFlowMethod.getFunctionName()) {
            case "wasFoodTracked":
                // The wasXTracked cases read a flag and then clear it, so each tracking event
                // answers true only once. The read must come before the reset; reading afterward
                // would always give false.
                returnValue = String.valueOf(sharedPref.getBoolean("is_food_tracked", false));
                nextId = messageFlowMethod.getNextMatchingReturnValue(returnValue);
                prefEdit.putBoolean("is_food_tracked", false);
                prefEdit.apply();
                break;
            case "wasGlucoseTracked":
                returnValue = String.valueOf(sharedPref.getBoolean("is_glucose_tracked", false));
                nextId = messageFlowMethod.getNextMatchingReturnValue(returnValue);
                prefEdit.putBoolean("is_glucose_tracked", false);
                prefEdit.apply();
                break;
            case "wasActivityTracked":
                returnValue = String.valueOf(sharedPref.getBoolean("is_activity_tracked", false));
                nextId = messageFlowMethod.getNextMatchingReturnValue(returnValue);
                prefEdit.putBoolean("is_activity_tracked", false);
                prefEdit.apply();
                break;
            case "checkRecentGlucoseAfterTime":
                // The string returned by checkRecentGlucose is used directly as the key, so the
                // template's return values must match its exact strings.
                returnValue = Glucose.checkRecentGlucose();
                nextId = messageFlowMethod.getNextMatchingReturnValue(returnValue);
                break;

            case "isLastGlucoseHyperRange":
                boolean isHighGlucose = Glucose.isLastGlucoseHyperRange();
                Log.d(TAG, "isLastGlucoseHyperRange: " + isHighGlucose);
                if (isHighGlucose) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFoodTrackedForToday":
                // Any non-null list counts as true; its size is not checked. The food names are
                // stored for the "recently_tracked_food" token in later texts.
                List<FoodInfo> foodInfos = FoodInfo.isFoodTrackedForToday();
                if (foodInfos != null) {
                    recentlyTrackedFood = FoodInfo.getFoodNamesFromList(foodInfos);
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFoodTrackedAfterEvent":
                // "After" the last glucose reading is measured from glucose_recorded_at. When that
                // is absent, the current time is used, so only food after "now" would count.
                List<FoodInfo> foodInfos1 = FoodInfo.isFoodTrackedAfterTime(
                        new Date(sharedPref.getLong("glucose_recorded_at", new Date().getTime())));
                if (foodInfos1 != null) {
                    recentlyTrackedFood = FoodInfo.getFoodNamesFromList(foodInfos1);
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFoodTrackedBeforeEvent":
                List<FoodInfo> foodInfos2 = FoodInfo.isFoodTrackedBeforeTime(
                        new Date(sharedPref.getLong("glucose_recorded_at", new Date().getTime())));
                if (foodInfos2 != null) {
                    recentlyTrackedFood = FoodInfo.getFoodNamesFromList(foodInfos2);
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            // Maps the last reading's glucose type to the meal it most likely follows. After
            // breakfast or before lunch means breakfast; after lunch or before dinner means lunch;
            // after dinner means dinner. The meal name is also saved under "meal" for the {{meal}}
            // token.
            case "isFoodTrackedCorrespondToSameTime":
                // the glucose type of the last reading is read from the preferences
                HabitsContract.Glucose.GlucoseType glucoseType =
                        HabitsContract.Glucose.GlucoseType.getTypeFromTherapyCode(
                                sharedPref.getString("glucose_type", ""));
                // Stays false for BEFORE_BREAKFAST. A type matching none of the branches leaves
                // foodInfos3 as an empty list, which also gives false and leaves "meal" unchanged.
                boolean isRecentMealTrackedAtTheSameTime = false;
                List<FoodInfo> foodInfos3 = new ArrayList<>();
                if (!glucoseType.equals(HabitsContract.Glucose.GlucoseType.BEFORE_BREAKFAST)) {
                    if (glucoseType.equals(HabitsContract.Glucose.GlucoseType.AFTER_BREAKFAST) ||
                            glucoseType.equals(HabitsContract.Glucose.GlucoseType.BEFORE_LUNCH)) {
                        foodInfos3 = FoodInfo.getFoodInfoForDayByMealType(Habits.getAppContext(), MealType.BREAKFAST);
                        prefEdit.putString("meal", "breakfast");
                    } else if (glucoseType.equals(HabitsContract.Glucose.GlucoseType.AFTER_LUNCH) ||
                            glucoseType.equals(HabitsContract.Glucose.GlucoseType.BEFORE_DINNER)) {
                        foodInfos3 = FoodInfo.getFoodInfoForDayByMealType(Habits.getAppContext(), MealType.LUNCH);
                        prefEdit.putString("meal", "lunch");
                    } else if (glucoseType.equals(HabitsContract.Glucose.GlucoseType.AFTER_DINNER)) {
                        foodInfos3 = FoodInfo.getFoodInfoForDayByMealType(Habits.getAppContext(), MealType.DINNER);
                        prefEdit.putString("meal", "dinner");
                    }
                    prefEdit.apply();
                    // Needs a non-null, non-empty list. An empty result for the meal counts as not
                    // tracked.
                    isRecentMealTrackedAtTheSameTime = foodInfos3 != null && foodInfos3.size() > 0;
                }
                if (isRecentMealTrackedAtTheSameTime) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFoodTrackedGreaterThanMinCalorie":
                boolean isMinCalorieTracked = FoodInfo.isFoodTrackedGreaterThanMinCalorie();
                if (isMinCalorieTracked) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isStepsTracked":
                if (PhysicalActivity.isStepsTracked()) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isStepsTracked3HoursBeforeCheckingGlucose":

                boolean isPastObservationTracked = false;
                Calendar pastThreeHoursFromNow = Calendar.getInstance();
                // The window starts three hours before now; for example, at 15:00 it starts at
                // 12:00. A returned session counts only if it ended at or after the window start.
                // A session ending exactly at 12:00 counts; one ending at 11:59 does not.
                pastThreeHoursFromNow.add(Calendar.HOUR_OF_DAY, -3);
                List<ActivitySession> activitySessions = ActivitySession.getActivitySessionInRange(Habits.getAppContext(), pastThreeHoursFromNow, Calendar.getInstance());
                for (int i = 0; activitySessions != null && i < activitySessions.size(); i++) {
                    isPastObservationTracked |= !activitySessions.get(i).getEndTime().before(pastThreeHoursFromNow.getTime());
                }

                if (isPastObservationTracked) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isLastGlucoseHypoRange":
                if (Glucose.isLastGlucoseHypoRange()) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isActivityTrackedForFirstTimeInLastNdays":
                Calendar currentCalendar = Calendar.getInstance();
                Calendar historicalCalendar = Calendar.getInstance();
                // Looks back seven days from now. The answer is true whenever DBHelper reports any
                // activity in that range.
                historicalCalendar.add(Calendar.DAY_OF_YEAR, -7);
                if (DBHelper.getInstance(Habits.getAppContext()).isActivityTrackedInDateRange(historicalCalendar, currentCalendar)) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "getReplacement":
                // Only null versus non-null matters here; the returned value itself is not used.
                if (FoodInfo.isLastTrackedFoodUnhealthy() != null) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isHealthyFoodEntered":
            // Both function names run the same check: a non-null healthy-food result means true.
            case "healthyFoodEnteredInLastSevenDays":
                if (FoodInfo.healthyFoodInRange() != null) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFitServiceEnabled":
                // This result depends only on the is_walkmeter_on preference, which defaults to
                // false.
                boolean isFitServiceEnabled = sharedPref.getBoolean("is_walkmeter_on", false);
                if (isFitServiceEnabled) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isfoodCalGreaterThan40PercentTotalOfCal":
            // Both names share one check against 40 percent of total calories.
            case "isTotalCalPerMealGrtThan40Percent":
                boolean isFoodTracked40perPercentGoal = FoodInfo.isFoodTrackedGreaterThan40PercentOfTotalCal();
                if (isFoodTracked40perPercentGoal) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isActivityTrackedOrMetMinGoalPercent":
                boolean isMinActivityGoalMet = PhysicalActivity.isActivityTrackedOrMetMinGoalPercent();
                Log.d(TAG, "isActivityTrackedOrMetMinGoalPercent: " + isMinActivityGoalMet);
                if (isMinActivityGoalMet) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isMedicationTrackedForToday":
                // This name always takes the "false" branch, whatever data has been tracked.
                nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                break;
            case "isFoodTrackedGreaterThanMinCalorieOrUnhealthy":
                // Today's food names are reloaded on every call. With none tracked, the default
                // text is restored, so stale names from an earlier day are not shown.
                List<FoodInfo> foodInfos4 = FoodInfo.isFoodTrackedForToday();
                if (foodInfos4 != null) {
                    recentlyTrackedFood = FoodInfo.getFoodNamesFromList(foodInfos4);
                } else {
                    recentlyTrackedFood = "recently tracked food";
                }
                boolean minimumCalorieTracked =
                        FoodInfo.isFoodTrackedGreaterThanMinCalorie();
                Object[] unhealtyInformation = FoodInfo.isFoodTrackedUnhealthy();
                if (unhealtyInformation != null) {
                    // Unhealthy entries are joined with ", ". For example, two entries become "A,
                    // B". Nothing is written when the result is null, so an older value stays.
                    replacementForTrackedFood = TextUtils.join(", ", unhealtyInformation);
                }

                // Either condition is enough for true: enough calories tracked, or at least one
                // unhealthy item found.
                if (minimumCalorieTracked || unhealtyInformation != null) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "getTrackedMeal":
                // Defaults to meal_breakfast when nothing is stored. matches() needs the whole
                // string to match, and these patterns have no special characters. Any other stored
                // value, including an empty one, falls to meal_snacks.
                String trackedMeal = context.getSharedPreferences(
                        "Habits", Context.MODE_PRIVATE).getString("last_meal_tracked", "meal_breakfast");
                if (trackedMeal.matches("meal_breakfast")) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("meal_breakfast");
                } else if (trackedMeal.matches("meal_lunch")) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("meal_lunch");
                } else if (trackedMeal.matches("meal_dinner")) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("meal_dinner");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("meal_snacks");
                }
                break;
            case "isWeightGained":
                boolean isWeightGained = Weight.isWeightGained();
                Log.d(TAG, "isWeightGained: " + isWeightGained);
                if (isWeightGained) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "isFoodReplaceMentAvailable":
                boolean foodReplacementAvailable = false;
                if (FoodInfo.isFoodAlternativePresent() != null) {
                    foodReplacementAvailable = true;
                }
                Log.d(TAG, "computeNextId: " + foodReplacementAvailable);
                if (foodReplacementAvailable) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("true");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                }
                break;
            case "getPercentGoalMetLastWeek":
                // Percentages map to three buckets. A value of 90 or more gives "100", 75 to 89
                // gives "75_90", and anything lower, including negatives, gives "0_74". For
                // example, 80 gives "75_90" and 90 gives "100".
                int percentGoal = PhysicalActivity.getPercentGoalMetLastWeek();
                if (percentGoal >= 90) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("100");
                } else if (percentGoal >= 75) {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("75_90");
                } else {
                    nextId = messageFlowMethod.getNextMatchingReturnValue("0_74");
                }
                break;
            default:
                // An unknown function name takes the "false" branch rather than failing, so a
                // misspelled name in a template silently follows its false path.
                nextId = messageFlowMethod.getNextMatchingReturnValue("false");
                break;
        }

        Log.d(TAG, "computeNextId: " + nextId);
        return nextId;

    }


    /**
     * @param messageFlowQueue queue whose metadata holds the message to continue from
     * @return the start offset, 1 if the metadata has none
     */
    public static int getStartOffsetOfMessageFlow(MessageFlowQueue messageFlowQueue) {
        // This default holds when the metadata is not valid JSON or has no next_message. Queues
        // created in this class start with empty metadata, so they begin at message 1.
        int startOffset = 1;
        try {
            JSONObject obj = new JSONObject(messageFlowQueue.getMetadata());
            startOffset = obj.getInt("next_message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return startOffset;
    }


    /**
     * Orders the queued flows: real coach messages, automated coach messages, then today's flows.
     * A placeholder flow is added when nothing is queued and the journey has not ended.
     */
    public static List<MessageFlowQueue> getPrioritisedMessageFlows(Context context, RealmResults<MessageFlowQueue> results, boolean mpJourneyEnded) {

        List<MessageFlowQueue> prioritisedQueue = new ArrayList<>();
        List<MessageFlowQueue> coachMessages = new ArrayList<>();
        List<MessageFlowQueue> automatedCoachMessages = new ArrayList<>();
        List<MessageFlowQueue> todaysMessageFlow = new ArrayList<>();
        List<MessageFlowQueue> recentDailyMessageFlow = new ArrayList<>();

        // Each group is built with add(0, ...), which reverses the order of results inside that
        // group: the last matching entry ends up first.
        for (MessageFlowQueue messageFlowQueue : results) {

            // daysAgo is the day difference between now and the entry's creation date. It is used
            // only by the daily and event-flow cases.
            int daysAgo = DateUtils.getDifferenceInDays(new Date(), messageFlowQueue.getDateCreated());

            MessageFlowQueueType queueType = MessageFlowQueueType.getMessageFlowQueueTypeByCode(messageFlowQueue.getMessageFlowType());
            switch (queueType) {
                case COACH_MESSAGE_REAL:
                    coachMessages.add(0, messageFlowQueue);
                    break;
                case COACH_MESSAGE_AUTOMATED:
                case MULTIMEDIA:
                    automatedCoachMessages.add(0, messageFlowQueue);
                    break;
                case DAILY_MESSAGE_FLOW:
                    // A daily flow from today needs its asset to load. If the asset fails to load,
                    // the else-if still places the flow in the recent list, because 0 is below
                    // DAYS_BEFORE_TO_PROCESS.
                    if (daysAgo == TODAY &&
                            Utils.loadJSONFromAsset(context, messageFlowQueue.getReference()) != null) {
                        todaysMessageFlow.add(0, messageFlowQueue);
                    } else if (daysAgo < DAYS_BEFORE_TO_PROCESS) {
                        recentDailyMessageFlow.add(0, messageFlowQueue);
                    }
                    break;
                case HYPER_MESSAGE_FLOW:
                case HYPO_MESSAGE_FLOW:
                case FOOD_NOT_TRACKED_FOR_THREE_DAYS:
                case DAILY_CALORIES_EXCEEDING_FORTY:
                case PEDOMETER_OFF:
                case MOST_ACTIVE_IN_3_DAYS:
                case STEPS_GOAL_COMPLETED:
                case STEPS_TARGET_REACHED_75_PERCENT:
                case ENTERED_PHYSICAL_ACTIVITY:
                case NOT_ENTERED_PHYSICAL_ACTIVITY:
                case USER_UPGRADED_FLOW:
                case WEIGHT_RECORDED_FOOD:
                case WEIGHT_RECORDED_ACTIVITY:
                case WEIGHT_NOT_RECORDED:
                    // Event-driven flows count only on the day they were created, and only if
                    // their template asset exists. Older ones are left out entirely.
                    if (daysAgo == TODAY && Utils.loadJSONFromAsset(context, messageFlowQueue.getReference()) != null) {
                        todaysMessageFlow.add(0, messageFlowQueue);
                    }
                    break;
                default:
                    // Any other type, including the placeholder type, is left out of the
                    // prioritised list.
                    break;
            }
        }

        // Final order: real coach messages first, then automated and multimedia messages, then
        // today's flows, then recent daily flows.
        prioritisedQueue.addAll(coachMessages);
        prioritisedQueue.addAll(automatedCoachMessages);
        prioritisedQueue.addAll(todaysMessageFlow);
        prioritisedQueue.addAll(recentDailyMessageFlow);

        MessageFlowQueue demoMessageFlowQueue = null;

        SharedPreferences sharedPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        // The placeholder is added only when no group produced anything. It uses the temporary
        // template with empty metadata, so it starts at message 1.
        if (prioritisedQueue.size() == 0) {

            if (!mpJourneyEnded) {

                demoMessageFlowQueue = new MessageFlowQueue(MessageFlowQueueType.MESSAGE_FLOW_PLACEHOLDER.getCode(),
                        MessageFlowStatus.NOT_STARTED.getCode(), "",
                        TEMPORARY_MESSAGE_FLOW_TEMPLATE, new Date());
                prioritisedQueue.add(demoMessageFlowQueue);
                Log.d(TAG, "getPrioritisedMessageFlows: " + prioritisedQueue.size());
            }
        }

        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        // The flag is inverted on every call, whether or not a placeholder was added. The first
        // call finds no stored value, reads the default true and writes false; later calls
        // alternate between true and false.
        prefEditor.putBoolean("placeholder_shown", !sharedPreferences.getBoolean("placeholder_shown", true));
        prefEditor.apply();

        return prioritisedQueue;

    }


    /**
     * Builds the message cards for the chat history, with date headers between days
     *
     * @param results
     * @return
     */
    public static List<MessageCard> getMessageCardsFromChatMessage(RealmResults<ChatMessage> results) {
        List<MessageCard> message = new ArrayList<>();
        // A null or empty result gives an empty list, which also keeps the get(size - 1) below
        // from running on an empty list.
        if (results == null || results.size() == 0) {
            return message;
        }


        // run through the createdat dates and add headers
        Date firstDate = results.get(results.size() - 1).getDateCreated();
        Date secondDate;
        for (int i = 0; i < results.size(); i++) {
            ChatMessage cm = results.get(i);
            secondDate = cm.getDateCreated();
            int daysAgo = DateUtils.getDifferenceInDays(firstDate, secondDate);

            if (daysAgo > 0) {
                message.add(new MessageCard(cm.getDateCreated(), MessageCard.DATE_SEPERATOR));
            }
            // Message types not listed below add no card, but firstDate still moves on to them, so
            // they still take part in the date comparison.
            ChatMessageType type = ChatMessageType.getNotificationType(cm.getMessageType());
            switch (type) {
                case MESSAGE_COACH:
                case COACH_AUTOMATED:
                    message.add(new MessageCard(cm, MessageCard.COACH_MESSAGE));
                    break;
                case MESSAGE_USER:
                case REAL_USER_MESSAGE:
                    message.add(new MessageCard(cm, MessageCard.USER_MESSAGE));
                    break;
                case LESSON_LAUNCHER:
                    message.add(new MessageCard(cm, MessageCard.SAVED_LESSON_CARD));
                    break;
                case MESSAGE_IMAGE:
                    // The stored body is parsed back into an image object. Its sticker flag
                    // decides whether it is shown as a sticker or as a full image.
                    MessageWithImage messageWithImage =
                            MessageWithImage.getMessageWithImageObject(cm.getMessageBody());
                    if (messageWithImage.isSticker) {
                        message.add(new MessageCard(messageWithImage,
                                MessageCard.MESSAGE_STICKER));
                    } else {
                        message.add(new MessageCard(messageWithImage,
                                MessageCard.MESSAGE_IMAGE));
                    }
                    break;
                case MESSAGE_VIDEO:
                    message.add(new MessageCard(MessageWithVideo.getMessageWithVideoObject(cm.getMessageBody()),
                            MessageCard.MESSAGE_VIDEO));
                    break;
                default:
                    break;
            }

            firstDate = results.get(i).getDateCreated();
        }
        return message;
    }


    /**
     * Ask user's feedback on days 2 to 7 of using the system
     *
     * @param context
     * @param activity
     */
    public static void askUserFeedback(Context context, Activity activity) {

        int titleResource = 0;
        int messageResource = 0;

        // Only days 2 to 7 have a title and message pair. Any other day returns before a prompt is
        // shown.
        int daySinceStart = DateUtils.daySinceStart(context);
        switch (daySinceStart) {
            case 2:
                titleResource = R.string.day2_feedback_title;
                messageResource = R.string.day2_feedback_message;
                break;
            case 3:
                titleResource = R.string.day3_feedback_title;
                messageResource = R.string.day3_feedback_message;
                break;
            case 4:
                titleResource = R.string.day4_feedback_title;
                messageResource = R.string.day4_feedback_message;
                break;
            case 5:
                titleResource = R.string.day5_feedback_title;
                messageResource = R.string.day5_feedback_message;
                break;
            case 6:
                titleResource = R.string.day6_feedback_title;
                messageResource = R.string.day6_feedback_message;
                break;
            case 7:
                titleResource = R.string.day7_feedback_title;
                messageResource = R.string.day7_feedback_message;
                break;
            default:
                return;
        }

        Utils.showDoorBellFeedbackPrompt(context, activity, titleResource, messageResource);
    }


    /**
     * Marks the old queued message flows as missed
     *
     * @param realm
     */
    public static void markOldLessonsMissed(Model realm) {
        RealmRepository realmRepository = new RealmRepository();
        for (MessageFlowQueue messageFlowQueue : realmRepository.getOldMessages()) {
            // Each old queue entry returned by the repository gets status MISSED; the constant 1
            // is passed through unchanged.
            realm.updateMessageFlowQueueStatus(messageFlowQueue, MessageFlowStatus.MISSED, 1);
        }
    }


    /**
     * Function: addMessageFlowForTheDay
     * Queues the template for the current week and day once the profile is updated
     * <p>
     * File naming convention: week{week}_day{day}_{locale}.json
     */
    public static void addMessageFlowForTheDay(Context context) {

        final SharedPreferences sharedPref = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);

        // Nothing is queued until the profile-updated flag is set, so users without a profile get
        // no daily flow.
        if (!sharedPref.getBoolean("flag_profile_updated", false)) {
            return;
        }

        // The existence check keeps repeated calls on the same day from queuing a second copy of
        // the day's flow.
        if (!RealmRepository.isMessageFlowForTheDayAvailable()) {

            int daySinceBeginning = DateUtils.daySinceStart(context);
            // Days are grouped into weeks of seven. For example, daySinceStart 9 gives
            // dayOfTheWeek 9 % 7 + 1 = 3 and weekNumber 9 / 7 + 1 = 2, which produces
            // "week2_day3_<locale>.json". Day 0 gives week1_day1.
            int dayOfTheWeek = daySinceBeginning % 7 + 1;
            int weekNumber = daySinceBeginning / 7 + 1;
            String codeDeterminedByRegion = sharedPref.getString("region_id", Region.US.getRegionId());

            // Singapore users are assigned the US program
            if (codeDeterminedByRegion.equals(Region.SINGAPORE.getRegionId())) {
                codeDeterminedByRegion = Region.US.getRegionId();
            }
            Region region = Region.getRegionFromId(codeDeterminedByRegion);
            Log.d(TAG, "addMessageFlowForTheDay: " + region.toString());
            // templates always use the India English locale
            String locale = Region.INDIA_ENGLISH.getRegionId();
            // The locale part of the name is the same for every region, so the region read above
            // does not change which file is referenced.
            StringBuilder builder = new StringBuilder();
            builder.append("week");
            builder.append(weekNumber);
            builder.append("_day");
            builder.append(dayOfTheWeek);
            builder.append("_");
            builder.append(locale);
            builder.append("");
            builder.append(".json");
            String reference = builder.toString();

            // New daily flows start NOT_STARTED with empty metadata, so
            // getStartOffsetOfMessageFlow falls back to message 1 for them.
            MessageFlowQueue messageFlowQueue = new MessageFlowQueue(
                    MessageFlowQueueType.DAILY_MESSAGE_FLOW.getCode(),
                    MessageFlowStatus.NOT_STARTED.getCode(), "",
                    reference, new Date());
            RealmRepository.createMessageFlowQueue(messageFlowQueue);
        }
    }


    /**
     * Utility function which swaps valid tokens with string variables in the text
     *
     * @param text
     * @param context
     * @return
     */
    private static String compileMustache(String text, Context context) {
        Map<String, String> mustacheContext = new HashMap<String, String>();

        SharedPreferences sharedPref = context.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        // Only the first word of the stored name is used. For example, a stored value "A B" gives
        // "A", and the default "first name" gives "first".
        String userFirstName = sharedPref.getString("firstname", "first name").split("\\s+")[0];
        String coachName = sharedPref.getString("coachName", "Mira");
        String steps = sharedPref.getString("steps", "");
        // Most values are plain strings from preferences, with a fallback phrase for when nothing
        // has been stored yet.
        String stepsToGo = sharedPref.getString("steps_to_go", " few more ");
        String stepsAverage = sharedPref.getString("steps_average", "");
        String stepsAverageMore = sharedPref.getString("steps_average_more", "");

        String activityName = sharedPref.getString("activity_name", "");
        String lastFoodName = sharedPref.getString("last_food_name", "Food data not available");
        String lastFoodCalorie = sharedPref.getString("last_food_calorie", "Calorie data not available");
        String lastExceededFoodName = sharedPref.getString("last_exceeded_food_name", "Food data not available");
        String lastExceededFoodCalorie = sharedPref.getString("last_exceeded_food_calorie", "Calorie data not available");
        String exceededMealType = sharedPref.getString("exceeded_meal_type", "Calorie data not available");
        String exceededMealCount = sharedPref.getString("exceeded_meal_count", "0");
        String exceededMealCalorieCount = sharedPref.getString("exceeded_meal_calorie_count", "0");
        String exceededMealCaloriePercent = sharedPref.getString("exceeded_meal_calorie_percent", "0");
        String replacementFoodName = sharedPref.getString("replacement_food_name", "Replacement food not available");
        String replacementFoodCalorie = sharedPref.getString("replacement_food_calorie", "Replacement calorie data not available");
        String meal = sharedPref.getString("meal", "meal");
        String weightlost = sharedPref.getString("weight_lost", "weight");
        String healthyFoods = sharedPref.getString("healthy_foods", "healthy");
        String twoUnhealthyFoods = sharedPref.getString("two_unhealthy_foods", "foods");
        String unhealthyFoodsDateCreated = sharedPref.getString("unhealthy_foods_date_created", "specific days");
        String numberOfCalories = sharedPref.getString("number_of_calories", "more than your average");
        // This local value shadows the static field of the same name. That is why the
        // "replacement" token below names the field through the class, while the
        // "replacement_for_tracked_food" token uses this preference value.
        String replacementForTrackedFood = sharedPref.getString("replacement_for_tracked_food", "healthy");
        String caloriesRelativeToAverage = sharedPref.getString("calories_for_replacement_food", "less than your average");

        mustacheContext.put("first_name", userFirstName);
        mustacheContext.put("coach_name", coachName);
        // These two tokens come from static fields set by computeNextId, so their values depend on
        // which function nodes ran earlier.
        mustacheContext.put("recently_tracked_food", MessageFlowController.recentlyTrackedFood);
        mustacheContext.put("replacement", MessageFlowController.replacementForTrackedFood);
        mustacheContext.put("steps", steps);
        mustacheContext.put("steps_to_go", stepsToGo);
        mustacheContext.put("steps_average", stepsAverage);
        mustacheContext.put("steps_average_more", stepsAverageMore);
        mustacheContext.put("activity_name", activityName);
        mustacheContext.put("last_food_name", lastFoodName);
        mustacheContext.put("last_food_calorie", lastFoodCalorie);
        mustacheContext.put("last_exceeded_food_name", lastExceededFoodName);
        mustacheContext.put("last_exceeded_food_calorie", lastExceededFoodCalorie);
        mustacheContext.put("exceeded_meal_type", exceededMealType);
        mustacheContext.put("exceeded_meal_count", exceededMealCount);
        mustacheContext.put("exceeded_meal_calorie_count", exceededMealCalorieCount);
        mustacheContext.put("exceeded_meal_calorie_percent", exceededMealCaloriePercent);
        mustacheContext.put("replacement_food_name", replacementFoodName);
        mustacheContext.put("replacement_food_calorie", replacementFoodCalorie);
        mustacheContext.put("weight_lost", weightlost);
        mustacheContext.put("healthy_foods", healthyFoods);
        mustacheContext.put("meal", meal);
        mustacheContext.put("two_unhealthy_foods", twoUnhealthyFoods);
        mustacheContext.put("unhealthy_foods_date_created", unhealthyFoodsDateCreated);
        mustacheContext.put("number_of_calories", numberOfCalories);
        mustacheContext.put("replacement_for_tracked_food", replacementForTrackedFood);
        mustacheContext.put("calories_for_replacement_food", caloriesRelativeToAverage);

        String personalizedText;
        try {
            // If the template has a token missing from the map, or the syntax is broken, Mustache
            // throws. The catch then returns the original text with every token left unfilled.
            com.samskivert.mustache.Template tmpl = Mustache.compiler().compile(text);
            personalizedText = tmpl.execute(mustacheContext);
        } catch (MustacheException e) {
            personalizedText = text;
            e.printStackTrace();
        }
        return personalizedText;
    }


    /**
     * Utility function which chooses an option from the randomized option array
     * Otherwise the plain text is used
     * Name is substituted where required
     *
     * @param messageObject
     * @return
     */
    private static String getRandomizedText(JSONObject messageObject) {

        String text;
        try {

            // Randomized variants take priority over "text". The ##FIRST_NAME## substitution
            // happens only in the plain-text branch, so variants must use Mustache tokens for
            // names.
            if (messageObject.has("randomzied_options")) {
                JSONArray textarray = messageObject.getJSONArray("randomzied_options");
                // The random index comes from Utils.getRandomRange with the array length, so every
                // variant in the array can be chosen.
                int random = Utils.getRandomRange(textarray.length());
                Log.d(TAG, "getRandomizedText: " + random);
                text = textarray.getString(random);
            } else {
                text = messageObject.getString("text");
                if (text.contains("##FIRST_NAME##")) {
                    text = text.replace("##FIRST_NAME##", mCurrentUser);
                }

            }
        } catch (JSONException e) {
            // A node without "randomzied_options" or "text" gives an empty string instead of
            // failing the card.
            return "";
        }

        Log.d(TAG, "getRandomizedText: " + text);
        // The literal "\\\\" stands for two backslash characters in a row. When such a pair
        // appears, every backslash in the text is removed, even single ones. Text with only single
        // backslashes is left unchanged.
        if (text.contains("\\\\")) {
            text = text.replace("\\", "");
        }
        return text;
    }


    /**
     * Returns the text of the first message of the given flow, used for notifications
     *
     * @param assetFileName
     * @return notification message template based on preference
     */
    public static String getNotificationContentFromFlow(String assetFileName) {
        // Reads message 1 of the flow, resolving function nodes to their target, and personalizes
        // it like any other card. The cast below requires that message to be a coach message.
        MessageCard cm = MessageFlowController.getNextMessageById(Habits.getAppContext(), 1, assetFileName);
        UserCoachMessage upgradeMessage = (UserCoachMessage) cm.getObject();
        return upgradeMessage.getTextMessage();
    }

}
