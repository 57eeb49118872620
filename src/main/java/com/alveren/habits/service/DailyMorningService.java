/*
 * Picks at most one morning nudge per run and shows it as a notification. Candidate blocks run in
 * a fixed priority order: a new-week program message, a glucose trend or in-range summary over the
 * last three days, yesterday's steps against the step goal, a reminder when no food was logged on
 * either of the last two days, and feedback on yesterday's calories and fat. The local flag
 * usedUpTheDailyNotification passes between the blocks, and each later block returns early once an
 * earlier one has claimed the day. Most messages are also stored as a coach chat message or a
 * queued message flow entry.
 */
package com.alveren.habits.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.FoodTrackingActivity;
import com.alveren.habits.GlucoseTrackingActivity;
import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.MainActivity;
import com.alveren.habits.PhysicalActivityTracking;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.client.UserLearningState;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.GlucoseReport;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.alveren.habits.virtualcoach.Notification;
import com.alveren.habits.walkmeter.GoogleFitService;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DailyMorningService extends PeriodicBaseAbstractClass{

    private static final String TAG = DailyMorningService.class.getSimpleName();
    public DailyMorningService() {
        super(DailyMorningService.class.getName());
    }

    /**
     * Every time the service is created, it hands GoogleFitService an intent with requestType 2
     * through GoogleFitService.enqueueWork, before any work is handled.
     */
    public void onCreate() {
        super.onCreate();
        Intent googleFitIntent = new Intent(this, GoogleFitService.class);
        googleFitIntent.putExtra("requestType", 2);
        GoogleFitService.enqueueWork(this, googleFitIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleIntent DailyMorningService");
        // Once this is true, the next early-return check ends the run. The order of the blocks
        // below is therefore their priority.
        Boolean usedUpTheDailyNotification = false;

        User user = User.getDefaultUser(this);

        Boolean newWeek = DateUtils.isStartOfNewWeek(this);
        int numWeeks = UserLearningState.getWeeksEnabled(getApplicationContext());
        
        // Only weeks below 14 get this message. The flag is set before the seven-day check below,
        // so on a new-week day nothing else is sent, even when the week message itself is held
        // back.
        if (newWeek && numWeeks < 14) {
            usedUpTheDailyNotification = true;
            // The week number is concatenated directly between the two string resources, for
            // example resource text, then 5, then resource text.
            String title = getString(R.string.welcome_to_week) + numWeeks + getString(R.string.of_the_habits_program);
            String description = "";
            // Weeks are grouped in threes (1-3, 4-6, 7-9, 10-12). Week 13 falls to the default
            // congratulation, as does a count of 0 or below, since the guard above only caps the
            // upper end.
            switch(numWeeks) {
                case 1:
                case 2:
                case 3:
                    description = getString(R.string.initial_weeks_are_hardest);
                    break;
                case 4:
                case 5:
                case 6:
                    description = getString(R.string.close_to_half_line);
                    break;
                case 7:
                case 8:
                case 9:
                    description = getString(R.string.few_more_weeks_to_go);
                    break;
                case 10:
                case 11:
                case 12:
                    description = getString(R.string.almost_done);
                    break;
                default:
                    description = getString(R.string.congrats_finished_habits);
            }

            Intent actionIntent = new Intent(this, MainActivity.class);
            // setComponent replaces the MainActivity target set by the constructor, so the
            // component from Utils.getComponentName decides which activity opens.
            ComponentName cn = Utils.getComponentName(Habits.getAppContext());
            actionIntent.setComponent(cn);
            actionIntent.putExtra("notification_dialog", description);
            actionIntent.putExtra("open_virtual_coach_lessons", true);
            actionIntent.putExtra("notification_11_lessons", true);
            NotificationContent content = new NotificationContent(title, description, title, R.drawable.ic_launcher, actionIntent, cn);

            SharedPreferences prefs = getSharedPreferences("Habits", MODE_PRIVATE);

            // The default of -1 is a time just before the epoch. With no saved time, the day
            // difference below is very large and the message can show.
            long lastDisplayedAtLong =  prefs.getLong("last_new_week_dialog_shown_at", -1);
            Date lastDisplayedAt = new Date(lastDisplayedAtLong);
            Date today = new Date();
            int daysToLastDisplayed = DateUtils.getDifferenceInDays(today, lastDisplayedAt);

            // Only sends when at least seven days have passed by DateUtils.getDifferenceInDays.
            // Otherwise the run still ends at the next check, because the flag is already set.
            if (daysToLastDisplayed >= 7) {
                // Notification id 2001. Every block uses the same tag, "daily_morning_11", but a
                // different id (2001 to 2005).
                displayNotification(2001, content, "daily_morning_11");
                // The week message is kept in the chat as an automated coach message marked never
                // synced. It is stored locally first, then posted through ChatDataLoader.
                ChatMessage chatMessage = new ChatMessage(UUID.randomUUID().toString(),
                        null, title + " " + description, ChatMessageType.COACH_AUTOMATED.getId(), new Date(),
                        null, null, null, SyncStatus.NEVER_SYNCED.getCode());
                String idx = RealmRepository.createChatMessage(chatMessage);
                Log.d(TAG, "onHandleIntent: new week id " + idx + " desc " + description + " title " + title);
                ChatDataLoader.postMessage(Habits.getAppContext(), chatMessage);

            }

        }

        if (usedUpTheDailyNotification) {
            return;
        }

        // A coin flip, so the glucose block is tried on roughly half of the runs. When it is
        // skipped, the later blocks get their turn.
        Random rand = new Random();
        boolean showGlucose = rand.nextBoolean();
        if (showGlucose) {
            // The report window runs from exactly three days before now up to now. The two
            // Calendar instances are taken separately.
            Calendar cal = Calendar.getInstance();
            Date endDate = cal.getTime();
            cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -3);
            Date startDate = cal.getTime();

            GlucoseReport report = new GlucoseReport(startDate, endDate);
            try {
                report.makeReport(this, user);

                // A summary is only sent when the date-wise map has at least three keys. Any
                // exception thrown in this block is caught below and leaves the flag false.
                if (report.getDatewiseGlucoseMap().keySet().size() >= 3) {
                    Integer percentageItr = report.getGlucoseInRangePercent();

                    List<Glucose> preMealList = report.getPreMealGlucoseList();
                    List<Glucose> postMealList = report.getPostMealGlucoseList();

                    // Both lists are sorted by recorded date in ascending order, so the last three
                    // elements are the three most recent readings used for the trend checks.
                    Collections.sort(preMealList, new Comparator<Glucose>() {
                        @Override
                        public int compare(Glucose o1, Glucose o2) {
                            return o1.getDateRecorded().compareTo(o2.getDateRecorded());
                        }
                    });

                    Collections.sort(postMealList, new Comparator<Glucose>() {
                        @Override
                        public int compare(Glucose o1, Glucose o2) {
                            return o1.getDateRecorded().compareTo(o2.getDateRecorded());
                        }
                    });

                    Boolean preMealGlucoseRising = false;
                    Boolean postMealGlucoseRising = false;
                    Boolean preMealGlucoseFalling = false;

                    // Three or more readings are needed. Rising means the last three strictly
                    // increase, for example 110, 125, 140. Falling means they strictly decrease,
                    // for example 140, 125, 110. Readings such as 110, 110, 140 count as neither.
                    if (preMealList != null && preMealList.size() > 2) {
                        int size = preMealList.size();
                        if (preMealList.get(size - 1).getValue() > preMealList.get(size - 2).getValue()
                                && preMealList.get(size - 2).getValue() > preMealList.get(size - 3).getValue()) {
                            preMealGlucoseRising = true;
                        }

                        if (preMealList.get(size - 1).getValue() < preMealList.get(size - 2).getValue()
                                && preMealList.get(size - 2).getValue() < preMealList.get(size - 3).getValue()) {
                            preMealGlucoseFalling = true;
                        }
                    }

                    // Only a rising trend is checked for post-meal readings. A falling post-meal
                    // trend is not checked and leads to the percentage branches.
                    if (postMealList != null && postMealList.size() > 2) {
                        int size = postMealList.size();

                        if (postMealList.get(size - 1).getValue() > postMealList.get(size - 2).getValue()
                                && postMealList.get(size - 2).getValue() > postMealList.get(size - 3).getValue()) {
                            postMealGlucoseRising = true;
                        }
                    }


                    String message = "";
                    String title = "";

                    // Trend messages win over the percentage. Pre-meal rising comes first, then
                    // post-meal rising, then pre-meal falling. Only with no trend is the in-range
                    // percent used: 70 or more praises, 30 or less warns, and anything between,
                    // for example 50, gets the neutral message.
                    if (preMealGlucoseRising) {
                        title = getString(R.string.glucose_trending_up);
                        message = getString(R.string.pre_meal_glucose_up);
                    } else if (postMealGlucoseRising) {
                        title = getString(R.string.glucose_trending_up);
                        message = getString(R.string.post_meal_glucose_up);
                    } else if (preMealGlucoseFalling) {
                        title = getString(R.string.glucose_trending_down);
                        message = getString(R.string.pre_meal_glucose_down);
                    } else if (percentageItr >= 70) {
                        title = getString(R.string.good_job_staying_in_range);
                        message = String.format("Your glucose levels are %s percent in range over the last few days. Keep up the good work!", percentageItr);
                    } else if (percentageItr <= 30) {
                        title = getString(R.string.glucose_out_of_range);
                        message = String.format("Your glucose levels are %s percent in range over the last few days. Check with your doctor if you need to change some things to get that in control!", percentageItr);
                    } else {
                        title = getString(R.string.just_analyzed_glucose);
                        message = String.format("Your glucose levels have been in range %s percent of the time you tracked. Keep tracking!", percentageItr);
                    }

                    Intent actionIntent = new Intent(this, GlucoseTrackingActivity.class);
                    ComponentName cn = Utils.getComponentName(Habits.getAppContext(), "com.alveren.habits.GlucoseTrackingActivity");
                    actionIntent.putExtra("notification_dialog", message);
                    actionIntent.putExtra("fromActivity", "notification_11_glucose");
                    actionIntent.putExtra("notification_11_glucose", true);
                    actionIntent.setComponent(cn);
                    // Here the message is passed as the third argument, whereas the week and step
                    // blocks pass the title in that position.
                    NotificationContent content = new NotificationContent(title, message, message, R.drawable.ic_launcher, actionIntent, cn);
                    displayNotification(2005, content, "daily_morning_11");

                    // The same title and message are also wrapped in a Notification, turned into
                    // JSON and queued as an automated coach message flow with NOT_STARTED status.
                    Notification notification = new Notification(title, message, new Date(), new Date(),
                            ChatMessageType.COACH_AUTOMATED, null, null);
                    String idx = RealmRepository.createMessageFlowQueue(new MessageFlowQueue(MessageFlowQueueType.COACH_MESSAGE_AUTOMATED.getCode(),
                            MessageFlowStatus.NOT_STARTED.getCode(),
                            "", notification.getJSONObject(), new Date()));

                    Log.d(TAG, "onHandleIntent: glucose id " + idx);

                    // The flag is set only at the end of the block. An exception thrown before
                    // this line leaves it false, so the later blocks still run.
                    usedUpTheDailyNotification = true;
                }
            } catch(Exception e) {
                Log.e(TAG, "Glucose Report makeReport had an exception " + e);
            }


        }

        if (usedUpTheDailyNotification) {
            return;
        }

        // The step and food blocks only start once DateUtils.daySinceStart reports at least 2.
        if (DateUtils.daySinceStart(this) < 2) {
            return;
        }

        // The step block runs only when yesterday's day-of-year is even. For example, on January
        // 3, yesterday is day 2, so it runs; on January 4 it does not. The count restarts each
        // year.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        if (cal.get(Calendar.DAY_OF_YEAR) % 2 == 0) {
            Date yesterday = cal.getTime();
            PhysicalActivity pa = PhysicalActivity.getPhysicalActivityForDay(this, yesterday);
            int stepsGoal = PhysicalActivity.getDailyStepsGoal(this);
            String message = "";
            String title = "";

            // Needs a positive goal and a record for yesterday. The flag is set before the text is
            // chosen, so any such record claims the day. The positive goal also keeps the
            // percentage divisions from dividing by zero.
            if (stepsGoal > 0 && pa != null) {
                usedUpTheDailyNotification = true;

                // The threshold is an eighth of the goal, using integer division. With a goal of
                // 8000 the threshold is 1000, so 1200 steps gets the encouragement text and a
                // title of 15 percent (1200 * 100 / 8000, truncated to an int).
                if (pa.getValue().intValue() >= (stepsGoal / 8)) {
                    message = getPhysicalActivityEncouragementMessage(pa.getValue().intValue(), stepsGoal);
                    title = String.format("Awesome! Yesterday you did %s percent of your %s steps goal.", (int)(pa.getValue().intValue() * 100f / stepsGoal), stepsGoal);
                } else {
                    message = getPhysicalActivityMessage(pa.getValue().intValue(), stepsGoal);
                    title = String.format("There is always scope for improvement! Can you do better than yesterday's %s steps?", pa.getValue());
                }

                Intent actionIntent = new Intent(this, PhysicalActivityTracking.class);
                ComponentName cn = Utils.getComponentName(Habits.getAppContext(), "com.alveren.habits.PhysicalActivityTracking");
                actionIntent.putExtra("notification_dialog", message);
                actionIntent.putExtra("fromActivity", "notification_11_physical");
                actionIntent.putExtra("notification_11_physical", true);
                actionIntent.setComponent(cn);
                NotificationContent content = new NotificationContent(title, message, title, R.drawable.ic_launcher, actionIntent, cn);
                // Notification id 2003, also queued as an automated coach message flow like the
                // glucose message.
                displayNotification(2003, content, "daily_morning_11");

                Notification notification = new Notification(title, message, new Date(), new Date(),
                        ChatMessageType.COACH_AUTOMATED, null, null);
                String idx = RealmRepository.createMessageFlowQueue(new MessageFlowQueue(MessageFlowQueueType.COACH_MESSAGE_AUTOMATED.getCode(),
                        MessageFlowStatus.NOT_STARTED.getCode(),
                        "", notification.getJSONObject(), new Date()));

                Log.d(TAG, "onHandleIntent: physical id " + idx);

            }
        }

        if (usedUpTheDailyNotification) {
            return;
        }

        // from is yesterday and to is the day before. Each call to getFoodInfoForDay fetches one
        // day, not a range.
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date from = cal.getTime();
        cal.add(Calendar.DATE, -1);
        Date to = cal.getTime();
        List<FoodInfo> foodInfoList = FoodInfo.getFoodInfoForDay(this, from);
        List<FoodInfo> foodInfoListTwo = FoodInfo.getFoodInfoForDay(this, to);

        // The reminder fires only when both days have no entries. A null list counts as empty.
        if ((foodInfoList == null || foodInfoList.size() == 0)
            && (foodInfoListTwo == null || foodInfoListTwo.size() == 0)) {

            usedUpTheDailyNotification = true;

            String title = getString(R.string.eating_okay);
            String message = getString(R.string.why_not_track_breakfast);
            String description = getString(R.string.tracking_food_fixes_problems);

            Intent actionIntent = new Intent(this, FoodTrackingActivity.class);
            ComponentName cn = Utils.getComponentName(Habits.getAppContext(), "com.alveren.habits.FoodTrackingActivity");
            actionIntent.putExtra("notification_dialog", message);
            actionIntent.putExtra("fromActivity", "notification_11_food");
            actionIntent.putExtra("notification_11_food", true);
            actionIntent.setComponent(cn);
            // Here the description is the first argument and the title the third, a different
            // order from the other blocks. This reminder is not queued as a message flow.
            NotificationContent content = new NotificationContent(description, message, title, R.drawable.ic_launcher, actionIntent, cn);
            displayNotification(2002, content, "daily_morning_11");

        }

        if (usedUpTheDailyNotification) {
            return;
        }

        // The feedback uses yesterday's entries only. metrics[0] is read as calories and
        // metrics[1] as fat, each rounded to a whole number.
        if (foodInfoList != null && foodInfoList.size() > 0) {
            Double[] metrics = FoodInfo.getFoodSummaryMetrics(foodInfoList);
            Long totalCalories = Math.round(metrics[0]);
            Long totalFat = Math.round(metrics[1]);

            SharedPreferences prefs = getSharedPreferences("Habits", MODE_PRIVATE);

            // Days whose rounded calories fall below HabitsConstants.CALORIE_AVERAGE_CUTOFF get no
            // feedback at all.
            if (totalCalories >= HabitsConstants.CALORIE_AVERAGE_CUTOFF) {
                // Goals come from the "Habits" preferences. They default to 1800 calories and 36
                // fat grams when nothing is saved.
                int caloriesGoal = prefs.getInt("calories_goal", 1800);
                int fatsGoal = prefs.getInt("fats_goal", 36);

                String title = null;
                String message = null;
                String description = null;

                // Praise needs both totals strictly under their goals, and the warning needs fat
                // strictly over. Other cases match neither branch and send nothing. With the
                // defaults, 2000 calories and 30 g fat sends nothing, as does 1500 calories and
                // exactly 36 g fat.
                if (totalCalories < caloriesGoal && totalFat < fatsGoal) {

                    String[] mayLine = new String[]{
                           "Good job staying within your food goals yesterday!",
                           "You tracked your food well yesterday!",
                            "Nice! You stayed within your food goals yesterday.",
                            "Awesome, yesterday you met your fat/cal goal"
                    };

                    // One of the four praise lines is chosen with Utils.getRandomRange and used as
                    // the title and description.
                    int index  = Utils.getRandomRange(mayLine.length);
                    title = mayLine[index];


                    message = String.format("You had %s cals and %s fat grams yesterday which is within your daily budget",
                            totalCalories, totalFat);
                    description = title;


                } else if (totalFat > fatsGoal) {

                    String[] mayLine = new String[] {
                            getString(R.string.fat_limit_breach)
                    };

                    int index  = Utils.getRandomRange(mayLine.length);
                    title = mayLine[index];

                    message = String.format("You had %s fat grams yesterday which is over your daily goal of %s fat gms",
                            totalFat, fatsGoal);
                    description = title;
                }

                // description stays null when neither branch above matched, and then no
                // notification is sent.
                if (description != null) {
                    usedUpTheDailyNotification = true;
                    Intent actionIntent = new Intent(this, FoodTrackingActivity.class);
                    ComponentName cn = Utils.getComponentName(Habits.getAppContext(), "com.alveren.habits.FoodTrackingActivity");
                    actionIntent.putExtra("notification_dialog", message);
                    actionIntent.putExtra("fromActivity", "notification_11_food");
                    actionIntent.putExtra("notification_11_food", true);
                    actionIntent.setComponent(cn);
                    NotificationContent content = new NotificationContent(title, message, description, R.drawable.ic_launcher, actionIntent, cn);
                    // Notification id 2004, also queued as an automated coach message flow.
                    displayNotification(2004, content, "daily_morning_11");

                    Notification notification = new Notification(title, message, new Date(), new Date(),
                            ChatMessageType.COACH_AUTOMATED, null, null);
                    String idx = RealmRepository.createMessageFlowQueue(new MessageFlowQueue(MessageFlowQueueType.COACH_MESSAGE_AUTOMATED.getCode(),
                            MessageFlowStatus.NOT_STARTED.getCode(),
                            "", notification.getJSONObject(), new Date()));

                    Log.d(TAG, "onHandleIntent: yesterday food feedback id " + idx);

                }

            }
        }

    }

    /**
     * Builds the text for days that reached at least an eighth of the goal. It picks one of 18
     * templates by Utils.getRandomRange(18). Some templates show the raw steps and some show the
     * percent of the goal, computed as value * 100f / stepsGoal and truncated. For example, 5000
     * of 8000 gives 62. The default line is used for any index outside 0 to 17.
     */
    private String getPhysicalActivityEncouragementMessage(int value, int stepsGoal) {
        String message = "";

        int buckets = 18;
        int cid = Utils.getRandomRange(buckets);
        switch (cid) {
            case 0:
                message = String.format("Good morning! Yesterday you did a great job. You walked a total of %s steps. ", value);
                break;
            case 1:
                message = String.format("Yesterday you were able to meet your goal by %s percent. Good luck today trying to meet your goal!",
                        ((int) (value * 100f / stepsGoal)));
                break;
            case 2:
                message = String.format("Today is a new day! Yesterday you tracked %s steps. Good luck meeting your step goal for the day.", value);
                break;
            case 3:
                message = String.format("You did a great job yesterday. You took a total of %s steps. Have a great day today.", value);
                break;
            case 4:
                message = String.format("Howdy, that was a great day of step counting. You had a total of %s steps. Keep up the good work.", value);
                break;
            case 5:
                message = String.format("Try to meet your goal today. If you think you will be busy, at least try to match yesterday's %s steps.", value);
                break;
            case 6:
                message = String.format("Do you think you can match yesterday's steps or do better? There was a total of %s steps.", value);
                break;
            case 7:
                message = String.format("Amazing job taking %s steps yesterday. Maintain that momentum!", value);
                break;
            case 8:
                message = String.format("Hello! You were able to meet %s percent  of your goal yesterday. Lets keep up the good work for today! ",
                        ((int) (value * 100f / stepsGoal)));
                break;
            case 9:
                message = String.format("You successfully took %s steps yesterday and met %s percent of your goal! Try to get the same or better today!", value,
                        ((int) (value * 100f / stepsGoal)));
                break;
            case 10:
                message = String.format("Today is going to be a great day. Try to beat yesterday's step count of %s steps!", value);
                break;
            case 11:
                message = String.format("Think you can do better than yesterday? Go for it and try to make it past %s steps!", value);
                break;
            case 12:
                message = String.format("You tracked %s steps yesterday! Keep up the good work, and try to meet your goal today!", value);
                break;
            case 13:
                message = String.format("Did you know that you were able to complete %s percent of your step goal yesterday? ",
                        ((int) (value * 100f / stepsGoal)));
                break;
            case 14:
                message = String.format("Each day is a little different from the next.See if you can do better than yesterday's %s steps!", value);
                break;
            case 15:
                message = String.format("That was quite the effort you put in yesterday, you were able to reach %s steps!", value);
                break;
            case 16:
                message = String.format("Yesterday's step count was %s steps. I think you can beat that number today if you try!", value);
                break;
            case 17:
                message = String.format("Yesterday you were able to complete %s percent of your step goal! Try to bump that number up by a few!",
                        ((int) (value * 100f / stepsGoal)));
                break;
            default:
                message = String.format("Yesterday was a great day, think you can match it? You took %s steps.", value);
                break;
        }
        return message;
    }

    /**
     * Builds the text for low-step days from three templates chosen by Utils.getRandomRange(3).
     * Index 0 shows the steps, index 1 shows the goal, and any other index shows both.
     */
    private String getPhysicalActivityMessage(int value, int stepsGoal) {
        String message = "";
        Random rand = new Random();
        int buckets = 3;
        int messageIndex = Utils.getRandomRange(buckets);
        switch (messageIndex) {
            case 0:
                message = String.format("Good morning! Yesterday was fairly inactive, only %s steps, but you can make up for it by walking a little extra today! Good luck!", value);
                break;
            case 1:
                message = String.format("Yesterday you were not able to meet your goal of %s steps. Good luck today trying to meet your goal!", stepsGoal);
                break;
            default:
                message = String.format("Yesterday was an okay day with only %s steps, think you can better it? Your goal is %s steps.", value, stepsGoal);
                break;
        }

        return message;
    }
}
