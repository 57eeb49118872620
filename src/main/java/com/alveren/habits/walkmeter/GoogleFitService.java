/*
 * Runs queued step-tracking requests against the Google Fit APIs in the background and turns step
 * counts into stored activity records, coach messages and local notifications. Each queued intent
 * goes through onHandleWork, which blocks in connectGoogleApiClient until one of the client
 * callbacks built in buildFitnessClient clears mTryingToConnect, and then picks a task from the
 * integer extra "requestType". A successful connection also looks up sensor sources, registers
 * live listeners, starts recording subscriptions and activity recognition, and tells the UI
 * through a local broadcast. The client, the user, the preferences and the step counters are
 * static, so every instance and callback reads and replaces the same values. Step totals flow from
 * Fit's history and daily total into PhysicalActivity records, and comparing them with the saved
 * record drives the walk and achievement notifications.
 */
package com.alveren.habits.walkmeter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.DataSourcesResult;
import com.google.android.gms.location.ActivityRecognition;
import com.alveren.habits.DataUtil;
import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.MainActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.User;
import com.alveren.habits.service.CallDurationService;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.service.NotificationContent;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.alveren.habits.virtualcoach.Notification;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Implements ResultCallback<Status> so that the activity-recognition registration made in
 * requestActivityUpdates reports back to this class's onResult.
 */
public class GoogleFitService extends JobIntentService implements ResultCallback<Status> {

    public static final String TAG = GoogleFitService.class.getSimpleName();
    /**
     * Shared by every instance; onHandleWork and displayNotification load the default user when it
     * is null, and Fit step updates are stored against it.
     */
    public static User mUser;
    /**
     * Interval handed to activity recognition in requestActivityUpdates, in milliseconds.
     */
    private static final int DETECTION_INTERVAL_IN_MILLISECONDS = 100;
    /**
     * Static and filled lazily: notifyUiFitConnected, displayNotification and mRunnable assign it,
     * and the show...Notification checks read it without a null check, so they depend on
     * displayNotification having set it first.
     */
    private static SharedPreferences preferences;

    /**
     * Replaced by buildFitnessClient on every onCreate; connectGoogleApiClient dereferences it, so
     * a null value surfaces as the NullPointerException that onHandleWork catches.
     */
    public static GoogleApiClient mGoogleApiFitnessClient;

    /**
     * Set before connect() and cleared by each of the three connection callbacks; volatile so the
     * polling loop in connectGoogleApiClient sees the write made by the callback.
     */
    public static volatile boolean mTryingToConnect = false;

    /**
     * Live step-count sensor listener; once set, findFitnessDataSources does not register another,
     * and unregisterFitnessDataListener knows there is something to remove.
     */
    private OnDataPointListener mListener;

    /**
     * Live activity-sample listener; onDestroy removes it from the sensors API when the client is
     * still connected.
     */
    private OnDataPointListener mListenerActivity;

    /**
     * Last step value seen by the step listener; it is only overwritten when a new point carries a
     * different value.
     */
    public static int oldDataValue = 0;

    /**
     * Filled by mRunnable from the saved-versus-Fit difference and set back to 0 once a
     * notification path has handled it.
     */
    private static int stepsWalkedInOneStretch;

    /**
     * Counts failed connections across all instances; notifyUiFailedConnection stops broadcasting
     * once this reaches 400.
     */
    private static int connectionFailed = 0;

    /**
     * Set true by the first onHandleWork; public so other components can tell whether work has
     * run.
     */
    public static boolean isIntentServiceRunning = false;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // All work for this class is queued under job id 1; JobIntentService expects a single id
        // per service class.
        enqueueWork(context, GoogleFitService.class, 1, intent);
    }

    /**
     * Blocks the calling thread until the connection attempt ends, whatever its outcome, by
     * polling the flag that the client callbacks clear. The caller must check isConnected
     * afterwards, since a failure or a suspension also ends the wait. It must not run on the
     * thread that delivers those callbacks, or the loop would wait on itself.
     */
    public static GoogleApiClient connectGoogleApiClient() throws NullPointerException {

        // An already connected client is returned at once, without touching the flag.
        if (!mGoogleApiFitnessClient.isConnected()) {
            mTryingToConnect = true;
            mGoogleApiFitnessClient.connect();
            while (mTryingToConnect) {
                try {
                    // Checks every 100 ms; an interrupt is only logged, so the wait continues
                    // until a callback clears the flag.
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return mGoogleApiFitnessClient;
    }

    /**
     * Builds an interval walk message from the steps just walked and today's saved total. When the
     * app is not running it also saves that message as an automated coach chat message, posts it,
     * and shows it as system notification 111. It always ends by resetting
     * stepsWalkedInOneStretch.
     */
    private static void displayIntervalNotification(int steps) {
        Log.d(TAG, "displayIntervalNotification: ");

        String notificationText = "";
        String notificationTitle = "";
        Date dat = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dat);

        int goal = PhysicalActivity.getDailyStepsGoal(Habits.getAppContext());
        PhysicalActivity activity = PhysicalActivity.getPhysicalActivityForDay(Habits.getAppContext(), cal.getTime());

        // A day with no saved PhysicalActivity record counts as 0 steps.
        int stepsCount = (activity == null) ? 0 : activity.getValue().intValue();

        Random random = new Random();
        PushNotificationType type = PushNotificationType.PHYSICAL_ACTIVTY;

        // The "almost there" wording is used on about half the calls, and only when today's total
        // is above 70% of the goal but still below it. Example: goal 10000, saved 8000 and a true
        // coin flip give the title "Almost there! 80 percent completed of today's goal".
        if (random.nextBoolean() && stepsCount > goal * .7 && goal > stepsCount) {
            notificationText = PhysicalActivity.getGoalRelatedStepsMessages(steps, goal, stepsCount);
            notificationTitle = String.format("Almost there! %s percent completed of today's goal",
                    (int) ((float) (stepsCount * 100) / goal));

        } else {
            notificationText = PhysicalActivity.getStepsMessages(steps, goal, stepsCount);
            // Share of the goal covered by this stretch alone. Example: 2000 steps against 10000
            // gives 20, above 15, so the title reads "2000 steps! That was 20 percent of today's
            // goal."; 1000 steps gives 10 and the shorter "Good job walking 1000 steps!".
            float percentageOfGoal = (float) (steps * 100) / goal;

            if (percentageOfGoal > 15) {
                notificationTitle = String.format("%s steps! That was %s percent of today's goal.", steps, (int) percentageOfGoal);
            } else {
                notificationTitle = String.format("Good job walking %s steps!", steps);
            }
        }

        // While the app is running nothing is stored or shown here; only the counter reset at the
        // end happens.
        if (!Utils.isAppRunning(Habits.getAppContext())) {


            // The extras let MainActivity open a dialog with the same title and text when the
            // notification is tapped; CLEAR_TOP closes any activities sitting above an existing
            // MainActivity in its task.
            Intent notificationIntent = new Intent(Habits.getAppContext(), MainActivity.class);
            ComponentName cn = Utils.getComponentName(Habits.getAppContext());
            notificationIntent.setComponent(cn);
            notificationIntent.putExtra("showNotificationDialog", true);
            notificationIntent.putExtra("google_fit", true);
            notificationIntent.putExtra("notificationDescription", notificationText);
            notificationIntent.putExtra("notificationTitle", notificationTitle);
            notificationIntent.putExtra("notificationType", type.getCode());
            notificationIntent.putExtra("notificationImage", "activity");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationContent content = new NotificationContent(notificationTitle, notificationText,
                    notificationTitle, R.drawable.ic_launcher,
                    notificationIntent, cn);

            // The message is written to Realm with the NEVER_SYNCED status, and the same object is
            // then posted through ChatDataLoader.
            ChatMessage message = new ChatMessage(UUID.randomUUID().toString(), null,
                    notificationText, ChatMessageType.COACH_AUTOMATED.getId(), new Date(),
                    null, null, null, SyncStatus.NEVER_SYNCED.getCode());
            RealmRepository.createChatMessage(message);

            ChatDataLoader.postMessage(Habits.getAppContext(), message);

            // The back stack is built from the launch class's declared parent activities, followed
            // by the dialog intent; FLAG_ONE_SHOT lets the resulting PendingIntent be used only
            // once.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(Habits.getAppContext());
            stackBuilder.addParentStack(content.getLaunchClass());
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(Habits.getAppContext());
            builder.setContentTitle(content.getContentTitle());
            builder.setContentText(content.getContentText());
            builder.setTicker(content.getTickerText());
            builder.setSmallIcon(R.drawable.ic_stat_ic_stat_onesignal_default);
            builder.setLargeIcon(BitmapFactory.decodeResource(Habits.getAppContext().getResources(), content.getLargeIcon()));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content.getContentText()));
            builder.setAutoCancel(true);
            builder.setDefaults(21);
            builder.setContentIntent(contentIntent);

            NotificationManager mNotifyManager = (NotificationManager) Habits.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Utils.trackGoogleAnalyticsEvent("PushNotificationLocal", "sent_notification", "google_fit", 1);

            // With the fixed id 111, a newer interval notification replaces the previous one
            // instead of stacking beside it.
            mNotifyManager.notify(111, builder.build());
        }
        stepsWalkedInOneStretch = 0;
    }

    public GoogleFitService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is rebuilt for each service instance, replacing the static reference that any
        // earlier instance left behind.
        buildFitnessClient();
    }

    @Override
    public void onDestroy() {
        // Only a connected client is cleaned up: the step listener and then the activity listener
        // are removed before disconnecting.
        if (mGoogleApiFitnessClient != null && mGoogleApiFitnessClient.isConnected()) {
            unregisterFitnessDataListener();
            if (mListenerActivity != null) {
                Fitness.SensorsApi.remove(mGoogleApiFitnessClient, mListenerActivity);
            }
            mGoogleApiFitnessClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // We want this service to continue running until it is explicitly
        // stopped, so the intent gets redelivered.
        return START_REDELIVER_INTENT;
    }

    /**
     * Runs on JobIntentService's worker thread, one queued intent at a time. Request type 6 skips
     * the connection; 8 and 2 sync the last week, and 2 also reports success to the UI; 9 runs the
     * walk-stretch check; 11 only refreshes the saved total and logs the gap; 10 hands the gap to
     * CallDurationService. Any other value, including the default -1, only connects.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork: "+isIntentServiceRunning);

        if (!isIntentServiceRunning)
            isIntentServiceRunning = true;
        int requestType = intent.getIntExtra("requestType", -1);

        // The user is cached statically, so it is loaded once and reused by later work and by
        // displayNotification.
        if (mUser == null) {
            mUser = User.getDefaultUser(getApplicationContext());
        }

        if (requestType == 6) {
            cancelSubscription();
            return;
        }

        try {
            // Blocks until the connect attempt resolves; a null client, or any other
            // NullPointerException raised in the branches below, ends up in the catch.
            connectGoogleApiClient();
            if (mGoogleApiFitnessClient.isConnected()) {

                if (requestType == 8 || requestType == 2) {

                    getStepCountForAWeek();

                    if (requestType == 2) {
                        notifyUiFitConnected();
                    }
                } else if (requestType == 9) {
                    mRunnable.run();
                } else if (requestType == 11) {
                    // Type 11 only writes Fit's total into the saved record; the gap itself is
                    // logged and then dropped.
                    int stepsCount = getStepsDifferenceFromLastSaved();
                    Log.d(TAG, "onHandleIntent: Steps diff " + stepsCount);
                } else if (requestType == 10) {
                    // A call ended (CallDurationService): the steps since the last save were walked during it.
                    CallDurationService.evaluateStepsOnCall(getStepsDifferenceFromLastSaved(), getApplicationContext());
                }
            } else {
                Log.w(TAG, "Fit wasn't able to connect, so the request failed.");
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "onHandleIntent: user not loggedIn or selected account for google fit");
        }
    }

    /**
     * Reads day-sized aggregated step buckets from midnight seven days ago up to now and writes
     * each day into PhysicalActivity. Example: run at 14:00 on the 15th, the range starts at 00:00
     * on the 8th, giving buckets for the 8th through the 15th. For today's bucket the daily total
     * is preferred, and that total is passed on to displayNotification.
     */
    private void getStepCountForAWeek() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        long endTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();

        if (startTime > 0) {
            if (endTime >= startTime) {
                //Check how many steps were walked and recorded in the last 7 days
                DataReadRequest readRequest = new DataReadRequest.Builder()
                        .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .bucketByTime(1, TimeUnit.DAYS)
                        .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();

                // await() blocks without a timeout until the history read finishes, so the worker
                // thread waits here.
                DataReadResult dataReadResult = Fitness.HistoryApi.readData(mGoogleApiFitnessClient, readRequest).await();

                if (dataReadResult.getBuckets().size() > 0) {
                    for (Bucket bucket : dataReadResult.getBuckets()) {
                        List<DataSet> dataSets = bucket.getDataSets();

                        for (DataSet dataSet : dataSets) {
                            List<DataPoint> dataPoints = dataSet.getDataPoints();
                            for (DataPoint dataPoint : dataPoints) {
                                // Each field value is turned into a string and parsed as an int,
                                // so an aggregated step-count field yields that day's total.
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    Log.d(TAG, "steps for day " + dataPoint.getValue(field) + " " + HabitsConstants.dateFormatter12h.format(dataPoint.getStartTime(TimeUnit.MILLISECONDS)) + " " + HabitsConstants.dateFormatter12h.format(dataPoint.getEndTime(TimeUnit.MILLISECONDS)));
                                    String strVal = String.valueOf(dataPoint.getValue(field));
                                    int steps = Integer.parseInt(strVal);

                                    Date date = new Date(dataPoint.getStartTime(TimeUnit.MILLISECONDS));
                                    Calendar cal1 = Calendar.getInstance();
                                    Calendar cal2 = Calendar.getInstance();
                                    cal2.setTime(date);
                                    // Only the day of month is compared; within the eight days
                                    // covered here no earlier day shares today's number, because
                                    // every month has at least 28 days.
                                    if (cal2.get(Calendar.DAY_OF_MONTH) == cal1.get(Calendar.DAY_OF_MONTH)) {
                                        // Today's value comes from the daily total rather than
                                        // this partial bucket. getStepsToday returns 0 when the
                                        // read fails and -1 when the total is empty, and then
                                        // the bucket's own value is stored instead.
                                        int totalCountToday = getStepsToday();
                                        if (totalCountToday <= 0) {
                                            totalCountToday = steps;
                                        }
                                        Log.d(TAG, "getStepCountForAWeek: todaySteps " + totalCountToday + date.toString());
                                        PhysicalActivity.updatePhysicalActivityWithFitSteps(getApplicationContext(), date, totalCountToday, mUser);
                                        // Achievement notifications are only checked against
                                        // today's total, never for past days.
                                        displayNotification(totalCountToday);
                                    } else {
                                        PhysicalActivity.updatePhysicalActivityWithFitSteps(getApplicationContext(), date, steps, mUser);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

    }


    /**
     * The scopes ask for write access to body, activity and location fitness data. All three
     * callbacks clear mTryingToConnect, and clearing it is what releases connectGoogleApiClient.
     */
    public void buildFitnessClient() {
        mGoogleApiFitnessClient = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.d(TAG, "Google Fit connected.");
                                // Cleared before the setup calls below, so the waiting worker can
                                // resume while sensor registration and the subscriptions carry on
                                // asynchronously.
                                mTryingToConnect = false;
                                Log.d(TAG, "Notifying the UI that we're connected.");
                                // Now you can make calls to the Fitness APIs.
                                findFitnessDataSources();
                                subscribe();
                                requestActivityUpdates();
                                notifyUiFitConnected();

                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                mTryingToConnect = false;
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.d(TAG, "Google Fit Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    Log.d(TAG, "Google Fit Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {

                                Log.d(TAG, "failed " + result.toString());
                                mTryingToConnect = false;
                                // It is possible that the user has multiple Google accounts on their
                                // device, and that they have granted the google fit permissions to one
                                // or more non-default account.  If this the case, a dialog must be presented
                                // prompting them to choose the correct account.

                                // The resolution intent is provided when the result contains errors.
                                // It is sent back to the UI so the dialog can be presented.
                                notifyUiFailedConnection(result);
                            }
                        }
                )
                .build();
    }

    /**
     * Records in the "Habits" preferences that the walkmeter is on, and informs listening UI
     * components with a local "fitStatusUpdateIntent" broadcast that carries "fitFirstConnection".
     * It also assigns the shared static preferences.
     */
    private void notifyUiFitConnected() {
        preferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_walkmeter_on", true);
        editor.apply();

        Intent intent = new Intent("fitStatusUpdateIntent");
        intent.putExtra("fitFirstConnection", "fitFirstConnection");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Sends the error code and the resolution PendingIntent, which is null when the error has no
     * resolution, so the UI can start account selection. The counter is raised first: failures 1
     * to 399 are broadcast, and from the 400th on they are only counted.
     */
    private void notifyUiFailedConnection(ConnectionResult result) {
        Intent intent = new Intent("fitStatusUpdateIntent");
        intent.putExtra("fitExtraFailedStatusCode", result.getErrorCode());
        intent.putExtra("fitExtraFailedIntent", result.getResolution());
        connectionFailed++;
        if (connectionFailed < 400)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Starts background recording of step deltas and activity samples in Fit, separate from the
     * live sensor listeners. An existing subscription comes back as a success with
     * SUCCESS_ALREADY_SUBSCRIBED, so repeating this on every connection reports success again
     * rather than failing.
     */
    public void subscribe() {
        Fitness.RecordingApi.subscribe(mGoogleApiFitnessClient, DataType.TYPE_STEP_COUNT_DELTA)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            if (status.getStatusCode()
                                    == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                Log.d(TAG, "Existing subscription for activity detected.");
                            } else {
                                Log.d(TAG, "Successfully subscribed!");
                            }
                        } else {
                            Log.d(TAG, "There was a problem subscribing.");
                        }
                    }
                });

        Fitness.RecordingApi.subscribe(mGoogleApiFitnessClient, DataType.TYPE_ACTIVITY_SAMPLE)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            if (status.getStatusCode()
                                    == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                Log.d(TAG, "Existing subscription for TYPE_ACTIVITY_SAMPLE");
                            } else {
                                Log.d(TAG, "Successfully subscribed!");
                            }
                        } else {
                            Log.d(TAG, "There was a problem subscribing.");
                        }
                    }
                });
    }

    /**
     * The callback invoked when adding or removing an activity detection.
     * Result of status will be success if the connection to Google Play services is successful,
     * and if the detection was added or removed.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(TAG, "Activity Detection Added");
        } else {
            Log.e(TAG, "Error adding or removing activity detection: " + status.getStatusMessage());
        }
    }


    /**
     * Queries sensor sources for activity samples and for raw or derived step deltas; each result
     * callback registers a listener only while the matching listener field is still null.
     */
    private void findFitnessDataSources() {

        Fitness.SensorsApi.findDataSources(mGoogleApiFitnessClient, new DataSourcesRequest.Builder()
                .setDataTypes(DataType.TYPE_ACTIVITY_SAMPLE)
                .build())
                .setResultCallback(new ResultCallback<DataSourcesResult>() {
                    @Override
                    public void onResult(DataSourcesResult dataSourcesResult) {
                        Log.d(TAG, " findFitnessDataSources Result: " + dataSourcesResult.getStatus().toString() + String.valueOf(dataSourcesResult.getDataSources().size()));
                        for (DataSource dataSource : dataSourcesResult.getDataSources()) {

                            Log.d(TAG, "findFitnessDataSources found " + dataSource.getDataType().toString());
                            // Let's register a listener to receive Activity data!
                            if (dataSource.getDataType().equals(DataType.TYPE_ACTIVITY_SAMPLE)
                                    && mListenerActivity == null) {
                                Log.d(TAG, "findFitnessDataSources Data source for TYPE_ACTIVITY_SAMPLE found!  Registering.");
                                registerFitnessActivityListener(DataType.TYPE_ACTIVITY_SAMPLE);
                            }
                        }
                    }
                });

        Fitness.SensorsApi.findDataSources(mGoogleApiFitnessClient, new DataSourcesRequest.Builder()
                .setDataTypes(DataType.TYPE_STEP_COUNT_DELTA)
                .setDataSourceTypes(DataSource.TYPE_RAW, DataSource.TYPE_DERIVED)
                .build()).setResultCallback(new ResultCallback<DataSourcesResult>() {
            @Override
            public void onResult(DataSourcesResult dataSourcesResult) {
                Log.d(TAG, " findFitnessDataSources Result: " + dataSourcesResult.toString());

                for (DataSource dataSource : dataSourcesResult.getDataSources()) {

                    Log.d(TAG, "findFitnessDataSources found " + dataSource.getDataType().toString());
                    // Let's register a listener to receive Activity data!
                    if (dataSource.getDataType().equals(DataType.TYPE_STEP_COUNT_DELTA)
                            && mListener == null) {
                        Log.d(TAG, "findFitnessDataSources Data source for TYPE_STEP_COUNT_DELTA found!  Registering.");
                        registerFitnessDataListener(dataSource, DataType.TYPE_STEP_COUNT_DELTA);
                    } else if (dataSource.getDataType().equals(DataType.TYPE_ACTIVITY_SAMPLE)
                            && mListenerActivity == null) {
                        Log.d(TAG, "findFitnessDataSources Data source for TYPE_ACTIVITY_SAMPLE found!  Registering.");
                        registerFitnessActivityListener(DataType.TYPE_ACTIVITY_SAMPLE);
                    }
                }
            }
        });
        // Registers the activity listener at once, without waiting for either query; because
        // mListenerActivity is set here, a result callback that arrives afterwards finds it
        // non-null and registers no further activity listener.
        registerFitnessActivityListener(DataType.TYPE_ACTIVITY_SAMPLE);
    }


    /**
     * Asks activity recognition to deliver detections every 100 ms to
     * DetectedActivitiesIntentService; the registration result arrives at this class's onResult.
     * It returns without doing anything when the client is not connected.
     */
    public void requestActivityUpdates() {
        if (!mGoogleApiFitnessClient.isConnected()) {
            Log.d(TAG, "requestActivityUpdatesButtonHandler: not connected");
            return;
        }
        Log.d(TAG, "requestActivityUpdates: ");
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiFitnessClient, DETECTION_INTERVAL_IN_MILLISECONDS,
                getActivityDetectionPendingIntent()).setResultCallback(this);
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // with its extras updated, rather than a new one each time.
        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Replaces mListenerActivity with a listener that logs each detected activity, then adds it
     * with a 100 ms sampling rate. The data type's first field is read as the activity code and
     * the second as a confidence value, both parsed from their string form.
     */
    private void registerFitnessActivityListener(DataType dataType) {
        mListenerActivity = new OnDataPointListener() {
            @Override
            public void onDataPoint(DataPoint dataPoint) {

                Field field1 = dataPoint.getDataType().getFields().get(0);
                Field field2 = dataPoint.getDataType().getFields().get(1);
                int activity = Integer.parseInt(dataPoint.getValue(field1).toString());
                float confidence = Float.parseFloat(dataPoint.getValue(field2).toString());
                Log.d(TAG, "FitnessActivities " + FitnessActivities.getName(activity) + " confidence " + confidence);
            }
        };

        Fitness.SensorsApi.add(
                mGoogleApiFitnessClient,
                new SensorRequest.Builder()
                        .setDataType(dataType)
                        .setSamplingRate(100, TimeUnit.MILLISECONDS)
                        .build(),
                mListenerActivity)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.d(TAG, "registerFitnessActivityListener registered!");
                        } else {
                            Log.d(TAG, "registerFitnessActivityListener not registered.");
                        }
                    }
                });


    }

    /**
     * Step listener sampled every 10 seconds from the given source. Every incoming point marks the
     * user as physically active in DetectedActivitiesIntentService and stores its value in
     * oldDataValue.
     */
    private void registerFitnessDataListener(DataSource dataSource, DataType dataType) {
        mListener =
                new OnDataPointListener() {
                    @Override
                    public void onDataPoint(DataPoint dataPoint) {
                        for (Field field : dataPoint.getDataType().getFields()) {
                            Value val = dataPoint.getValue(field);
                            DetectedActivitiesIntentService.isUserDoingPhysicalActivity = true;
                            if (oldDataValue != val.asInt()) {
                                oldDataValue = val.asInt();


                            }

                        }
                    }
                };

        Fitness.SensorsApi.add(
                mGoogleApiFitnessClient,
                new SensorRequest.Builder()
                        .setDataSource(dataSource) // Optional but recommended for custom data sets.
                        .setDataType(dataType) // Can't be omitted.
                        .setSamplingRate(10, TimeUnit.SECONDS)
                        .build(),
                mListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.d(TAG, "Listener registered!");
                        } else {
                            Log.d(TAG, "Listener not registered.");
                        }
                    }
                });
    }

    /**
     * Only the step listener is removed here; onDestroy removes the activity listener itself.
     */
    private void unregisterFitnessDataListener() {
        if (mListener == null) {
            // This code only activates one listener at a time.  If there's no listener, there's
            // nothing to unregister.
            return;
        }

        // Waiting isn't actually necessary as the unregister call will complete regardless,
        // even if called from within onStop, but a callback can still be added in order to
        // inspect the results.
        Fitness.SensorsApi.remove(
                mGoogleApiFitnessClient,
                mListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.d(TAG, "Listener was removed!");
                        } else {
                            Log.d(TAG, "Listener was not removed.");
                        }
                    }
                });
    }

    /**
     * Returns {midnight, original time} for the calendar's day. It changes the passed calendar in
     * place, so the caller's calendar is left set to midnight.
     */
    private long[] getStartAndEndTime(Calendar cal) {
        long endTime = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();

        return new long[]{startTime, endTime};
    }

    /**
     * Blocks up to 30 seconds on Fit's aggregated daily total. A timeout comes back as a failed
     * status, so it also yields 0. The status is checked before the data set is touched, and for a
     * non-empty set the first point's FIELD_STEPS value is the total.
     */
    private int getStepsToday() {
        Calendar cal = Calendar.getInstance();

        PendingResult<DailyTotalResult> result = Fitness.HistoryApi
                .readDailyTotal(mGoogleApiFitnessClient, DataType.AGGREGATE_STEP_COUNT_DELTA);
        DailyTotalResult totalResult = result.await(30, TimeUnit.SECONDS);

        Status stepsStatus = totalResult.getStatus();
        int totalSteps = 0;
        if (stepsStatus.isSuccess()) {
            DataSet totalSet = totalResult.getTotal();
            totalSteps = totalSet.isEmpty()
                    ? -1
                    : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
        }
        Log.d(TAG, "getStepsToday totalSteps= " + totalSteps);
        return totalSteps;
    }

    /**
     * Covers 00:00:00 to 23:59:59 of the given date, with the milliseconds left as they were, and
     * only logs the summed count.
     */
    private void getStepCountForDay(Date date) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);

        end.setTime(date);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        int steps = getStepCountBetweenInterval(start.getTimeInMillis(), end.getTimeInMillis());

        Log.d(TAG, "getStepCountForDay: steps " + steps + " date " + HabitsConstants.dateFormatter12h.format(date));
    }

    /**
     * connect() here does not wait for the connection; the read that follows blocks for up to one
     * minute. enableServerQueries lets Fit answer from server-side history as well. The result is
     * the sum of every field of every raw step-delta point in the range. Example: points of 120,
     * 45 and 300 give 465.
     */
    private int getStepCountBetweenInterval(long startTime, long endTime) {
        Log.d(TAG, "getStepCountBetweenInterval: startTime " + startTime + " endTime " + endTime);
        int steps = 0;
        mGoogleApiFitnessClient.connect();
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .enableServerQueries()
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        DataReadResult dataReadResult = Fitness.HistoryApi.readData(mGoogleApiFitnessClient, readRequest).await(1, TimeUnit.MINUTES);

        // Sum up the step values that were read.
        for (DataPoint dp : dataReadResult.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).getDataPoints()) {
            for (Field field : dp.getDataType().getFields()) {
                steps = steps + dp.getValue(field).asInt();
            }
        }
        return steps;
    }

    /**
     * Compares Fit's total for today with the stored record, overwrites the record with the Fit
     * total, and returns the absolute gap; a failed or empty read returns 0 and keeps the record.
     * Example: with 4000 saved and a Fit total of 4500 it
     * returns 500. A second call with no new steps returns 0, because the record now holds 4500.
     */
    private int getStepsDifferenceFromLastSaved() {
        int totalCountToday = getStepsToday();
        if (totalCountToday <= 0) {
            return 0;
        }
        // The saved value must be read before the update below, otherwise the difference would
        // always come out as 0.
        PhysicalActivity activity = PhysicalActivity.getPhysicalActivityForDay(getApplicationContext(), new Date());
        int stepsSaved = 0;
        if (activity != null) {
            stepsSaved = activity.getValue().intValue();
        }
        Log.d(TAG, "getStepsDifferenceFromLastSaved: total " + totalCountToday + " saved " + stepsSaved);

        PhysicalActivity.updatePhysicalActivityWithFitSteps(getApplicationContext(), new Date(), totalCountToday, mUser);
        int difference = totalCountToday - stepsSaved;
        // Example of the absolute value: with 5000 saved and 4800 from Fit the result is still
        // 200, and the record is lowered to 4800.
        return Math.abs(difference);
    }

    /**
     * Walk-stretch check that request type 9 runs directly on the worker thread. A gap of at least
     * 350 steps starts the daily bookkeeping: the count is reset when a new day has begun, and on
     * a coin flip it is raised, up to 2 per day, together with its time stamp.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (preferences == null)
                preferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
            stepsWalkedInOneStretch = getStepsDifferenceFromLastSaved();
            Log.d(TAG, "runnable steps: " + stepsWalkedInOneStretch);
            if (stepsWalkedInOneStretch >= 350) {
                Log.d(TAG, "exceeded steps runnable");
                Date now = new Date();
                // -1 is returned when no time has been stored yet; the day comparison against that
                // value then decides whether the count is reset.
                long lastShownAt = preferences.getLong("last_walkmeter_notification_shown_at", -1);
                if (!DataUtil.compareDatesDay(now, new Date(lastShownAt))) {
                    // A new day started, so the daily counter starts over
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("walkmeter_notification_count", 0);
                    editor.apply();
                }
                int shownCount = preferences.getInt("walkmeter_notification_count", 0);
                Random random = new Random();
                // Strictly above 350 here, so a gap of exactly 350 passes the outer check but
                // never raises the count. Example: count 1, a 400-step gap and a true coin flip
                // make the count 2, and later stretches that day leave it at 2.
                if (shownCount < 2 && stepsWalkedInOneStretch > 350 && random.nextBoolean()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    shownCount++;
                    editor.putInt("walkmeter_notification_count", shownCount);
                    editor.putLong("last_walkmeter_notification_shown_at", now.getTime());
                    editor.apply();
                }
                stepsWalkedInOneStretch = 0;
            }
        }
    };


    /**
     * Picks at most one achievement message for today's total, in priority order: all-time high,
     * then a gain over yesterday, then the daily goal. Each kind is shown at most once per
     * calendar day, tracked by its time stamp in preferences. A chosen message is saved as a coach
     * Notification and as a PushNotification, and it appears as system notification 115 only when
     * the app is not running. Totals below 350 produce nothing.
     */
    private void displayNotification(int steps) {
        preferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
        int defaultGoal = PhysicalActivity.getDailyStepsGoal(getApplicationContext());
        if (mUser == null) {
            mUser = User.getDefaultUser(getApplicationContext());
        }
        if (mUser == null) {
            return;
        }
        if (steps >= 350) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -1);

            int allTimeHigh = DBHelper.getInstance(getApplicationContext()).getHighestSteps();

            if (mUser == null) {
                mUser = User.getDefaultUser(Habits.getAppContext());
            }
            if (mUser == null) {
                return;
            }

            PhysicalActivity activity = PhysicalActivity.getPhysicalActivityForDay(getApplicationContext(), cal.getTime());
            int stepsYesterday = (activity == null) ? 0 : activity.getValue().intValue();
            String notificationText = "";
            String sub = "";
            boolean display = false;
            PushNotificationType type = null;
            // An all-time high needs today's steps to reach the stored highest value, and that
            // value to exceed a fifth of the goal. Example: goal 10000, a stored high of 9000
            // (above 2000) and 9500 steps today select this branch.
            if (steps >= allTimeHigh && allTimeHigh > defaultGoal / 5 && showAllTimeHighNotification()) {
                sub = String.format("%s steps! All time high!", allTimeHigh);
                notificationText = PhysicalActivity.getAllTimeHighNotificationMessage(steps);
                type = PushNotificationType.ALL_TIME_HIGH;
                display = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("all_time_high", new Date().getTime());
                editor.apply();
                Notification notification = new Notification(sub, notificationText, new Date(), null, ChatMessageType.MESSAGE_COACH, null, null);
                notification.save(this);
            } else if (steps - stepsYesterday >= 50 && stepsYesterday > 100 && showStepsHigherThanYesterdayNotification()) {
                notificationText = PhysicalActivity.getStepsHigherThanYesterdayNotificationMessage(stepsYesterday, steps);
                sub = String.format("%s steps better than yesterday!", steps - stepsYesterday);
                display = true;
                type = PushNotificationType.GREATER_THAN_YESTERDAY;
                SharedPreferences.Editor editor = preferences.edit();
                // The key contains a space; showStepsHigherThanYesterdayNotification reads the
                // exact same string, so the two must change together.
                editor.putLong("steps_greater_than _yesterday", new Date().getTime());
                editor.apply();
                Notification notification = new Notification(sub, notificationText, new Date(), null, ChatMessageType.MESSAGE_COACH, null, null);
                notification.save(this);
            } else if (steps >= defaultGoal && showUserGoalNotification()) {
                notificationText = PhysicalActivity.getDailyGoalAchievedNotificationMessage(defaultGoal, steps);
                sub = String.format("You are an achiever! You crossed your %s step goal", defaultGoal);
                display = true;
                type = PushNotificationType.DAILY_GOAL;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("user_goal", new Date().getTime());
                editor.apply();
                Notification notification = new Notification(sub, notificationText, new Date(), null, ChatMessageType.MESSAGE_COACH, null, null);
                notification.save(this);
            }
            if (display) {
                new PushNotification(sub, notificationText, type, new Date(), null, null).save(this);
                if (!Utils.isAppRunning(getApplicationContext())) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setContentTitle(sub);
                    builder.setContentText(notificationText);
                    builder.setTicker(sub);
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
                    builder.setSmallIcon(R.drawable.new_activity);
                    builder.setAutoCancel(true);
                    builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

                    Intent notificationIntent = new Intent(this, MainActivity.class);
                    ComponentName cn = Utils.getComponentName(Habits.getAppContext());
                    notificationIntent.setComponent(cn);
                    notificationIntent.putExtra("showNotificationDialog", true);
                    notificationIntent.putExtra("notificationDescription", notificationText);
                    notificationIntent.putExtra("notificationTitle", sub);
                    // type is non-null here, because display is only ever set true together with a
                    // type.
                    notificationIntent.putExtra("notificationType", type.getCode());
                    notificationIntent.putExtra("notificationStepCount", steps);
                    notificationIntent.putExtra("notificationExtraStepsCount", steps - stepsYesterday);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(cn);
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent pendingIntent =
                            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

                    builder.setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(115, builder.build());
                }
                stepsWalkedInOneStretch = 0;
            }

        }
    }

    /**
     * A stored time of -1 means this kind was never shown, so it may show; otherwise it may show
     * only when the stored time falls on another day according to DataUtil.compareDatesDay. It
     * reads the static preferences assigned in displayNotification.
     */
    public boolean showAllTimeHighNotification() {
        Date now = new Date();

        long prevNotificationTime = preferences.getLong("all_time_high", -1);
        if (prevNotificationTime >= 0)
            return !DataUtil.compareDatesDay(now, new Date(prevNotificationTime));
        return true;
    }

    /**
     * Same once-per-day rule as showAllTimeHighNotification, keyed on "user_goal".
     */
    public boolean showUserGoalNotification() {
        Date now = new Date();
        long prevNotificationTime = preferences.getLong("user_goal", -1);
        if (prevNotificationTime >= 0)
            return !DataUtil.compareDatesDay(now, new Date(prevNotificationTime));
        return true;
    }

    /**
     * Same once-per-day rule, keyed on the spaced "steps_greater_than _yesterday" string that
     * displayNotification writes.
     */
    public boolean showStepsHigherThanYesterdayNotification() {
        Date now = new Date();
        long prevNotificationTime = preferences.getLong("steps_greater_than _yesterday", -1);
        if (prevNotificationTime >= 0)
            return !DataUtil.compareDatesDay(now, new Date(prevNotificationTime));
        return true;
    }

    /**
     * Builds a notification like the achievement one, but with a fixed ticker, type OTHER and the
     * caller's id, so reusing an id replaces the earlier notification.
     */
    protected void displayTestNotification(String sub, String notificationText, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(sub);
        builder.setContentText(notificationText);
        builder.setTicker("Go for a Walk!");
        builder.setSmallIcon(R.drawable.new_activity);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        ComponentName cn = Utils.getComponentName(Habits.getAppContext());
        notificationIntent.setComponent(cn);
        notificationIntent.putExtra("showNotificationDialog", true);
        notificationIntent.putExtra("notificationDescription", notificationText);
        notificationIntent.putExtra("notificationTitle", sub);
        notificationIntent.putExtra("notificationType", PushNotificationType.OTHER.getCode());
        notificationIntent.putExtra("notificationImage", "activity");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(cn);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }

    protected void cancelSubscription() {
    }

}
