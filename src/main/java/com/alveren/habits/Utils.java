package com.alveren.habits;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveren.habits.client.LessonsJSONRequest;
import com.alveren.habits.client.NetworkUser;
import com.alveren.habits.client.NetworkUtilities;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.User;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.region.RegionConf;
import com.alveren.habits.models.region.RegionVideoLessonsConf;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.receiver.AlarmReceiver;
import com.alveren.habits.tasks.SyncTask;
import com.alveren.habits.walkmeter.GoogleFitService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: the "Habits" preferences, the connected account, sync,
 * formats, unit conversions, resources, analytics, notifications and alarms.
 */
public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static final String PREFS = "Habits";
    private static final Random RANDOM = new Random();
    // Syncs run one at a time, apart from the app's other AsyncTasks.
    private static final Executor SYNC_EXECUTOR = Executors.newSingleThreadExecutor();
    private static SyncTask sPendingSync;

    public static final Gson gson = new Gson();
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat serverTimeFormatterDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat reminderTimeFormatterDate = new SimpleDateFormat("HH:mm:ss", Locale.US);
    // The last seven days, oldest first, filled by setUpPastWeekCalenderData/StringData.
    public static final List<Calendar> pastWeekCalendarData = new ArrayList<>();
    public static final List<String> pastWeekStringData = new ArrayList<>();

    private Utils() {
    }

    // ---------------- preferences ----------------

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String readStringFromSharedPrefs(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void writeStringToSharedPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int readIntFromSharedPrefs(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void writeIntToSharedPrefs(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static Set<String> readStringSetFromSharedPrefs(Context context, String key, Set<String> defaultValue) {
        return prefs(context).getStringSet(key, defaultValue);
    }

    public static void writeStringSetToSharedPrefs(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static boolean doesSharedPrefsContain(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void clearSharedPreferences(Context context) {
        prefs(context).edit().clear().commit();
    }

    // ---------------- account and profile ----------------

    /** The app's account in AccountManager, or null when nobody is signed in. */
    public static Account getConnectedAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type));
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static String getUserName(Context context) {
        Account account = getConnectedAccount(context);
        return account == null ? null : account.name;
    }

    public static String getPassword(Context context) {
        Account account = getConnectedAccount(context);
        return account == null ? null : AccountManager.get(context).getPassword(account);
    }

    public static boolean isUserLoggedIn() {
        return getConnectedAccount(Habits.getAppContext()) != null;
    }

    public static boolean isFreeUser(Context context) {
        return prefs(context).getBoolean("is_free_user", false);
    }

    public static boolean isMedtronicUser(Context context) {
        return "medtronicace".equals(prefs(context).getString("flavour", ""));
    }

    public static void updateUserAPIKey(Context context, String apiKey) {
        prefs(context).edit().putString(SharedPrefKeyConstants.KEY_API_KEY, apiKey).apply();
    }

    /** Stores the profile of a user who has completed it, so the app opens on the dashboard. */
    public static void updateUserProfile(Context context, NetworkUser user) {
        user.save(context);
        prefs(context).edit().putBoolean("flag_profile_updated", true).apply();
    }

    /**
     * Stores the user's region (given by id or by name; unknown gives India (English)) and its
     * configuration. Video lessons are offered outside the US.
     */
    public static void saveUserDefaultsByRegion(Context context, String region) {
        Region selected = Region.INDIA_ENGLISH;
        for (Region r : Region.values()) {
            if (r.getRegionId().equals(region) || r.getRegionName().equals(region)) selected = r;
        }
        RegionVideoLessonsConf lessons = new RegionVideoLessonsConf(selected != Region.US, getLessonsContentURI(context));
        RegionConf conf = new RegionConf(selected.getRegionId(), selected.getRegionName(), null, null, null, lessons, null);
        prefs(context).edit().putString("region_id", selected.getRegionId()).putString("region_name", selected.getRegionName())
                .putString("REGION_CONFIG_PREF", gson.toJson(conf)).putBoolean("videoLessonEnabled", lessons.isVideoLessonsEnabled()).apply();
    }

    public static Date firstLoginDate(Context context) {
        return new Date(prefs(context).getLong("first_login_date", System.currentTimeMillis()));
    }

    public static String getFirstName(Context context, String fullName) {
        return fullName.trim().split("\\s+")[0];
    }

    public static String getLastName(String fullName) {
        String name = fullName.trim();
        return name.indexOf(' ') < 0 ? "" : name.substring(name.indexOf(' ') + 1).trim();
    }

    public static void registerOnesignalUser(Context context, Activity activity) {
        // A new user's push ids are posted again by the next HabitsParentActivity.
        prefs(context).edit().putBoolean("onesignal_id_updated", false).apply();
        OneSignal.sendTag("username", getUserName(context));
        OneSignal.sendTag("is_free", String.valueOf(isFreeUser(context)));
    }

    /** Queues the user's food and glucose targets and the insulin catalogue (pref "insulin_type"). */
    public static void fetchTargetsAndInsulinType(final Context context, NetworkUser user, String password) {
        try {
            NetworkUtilities.refreshUserFoodTargets(context, user.getId(), user.getUsername(), password);
        } catch (Exception e) {
            Log.e(TAG, "Could not request the targets", e);
        }
        Habits.getRequestQueue().add(new SignUpFlowAuthJSONRequest(context, user.getUsername(), password, Request.Method.GET,
                "https://www.service.example" + NetworkConstants.INSULIN_TYPE_V5, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                writeStringToSharedPrefs(context, "insulin_type", response.toString());
            }
        }, logError("insulin types")));
    }

    public static String getConfigIDForFeature(String featureName, JSONObject featuresMetadata) throws JSONException {
        return featuresMetadata.has(featureName) ? featuresMetadata.getJSONObject(featureName).getString("id") : "";
    }

    // ---------------- sync, network, lessons ----------------

    /**
     * Runs a sync of the connected account (tasks.SyncTask; SyncAdapter.onPerformSync comes here
     * too). A background request is dropped while a sync is queued or running; an expedited one
     * (after the user saved data) is queued behind it.
     */
    public static synchronized void requestSync(Context context, boolean expedited) {
        Account account = getConnectedAccount(context);
        if (account == null || (!expedited && sPendingSync != null && sPendingSync.isTaskRunning())) return;
        sPendingSync = new SyncTask(context.getApplicationContext(), User.getDefaultUser(context), account);
        sPendingSync.executeOnExecutor(SYNC_EXECUTOR);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static String getLessonsContentURI(Context context) {
        return "https://www.wellness.example" + NetworkConstants.LESSON_CONTENT;
    }

    /** Downloads the lessons content into pref "video_content" (read by UserLearningState). */
    public static void fetchLessons(final Context context) {
        LessonsJSONRequest request = new LessonsJSONRequest(context, Request.Method.GET, getLessonsContentURI(context),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        writeStringToSharedPrefs(context, "video_content", response.toString());
                    }
                }, logError("lessons"));
        request.setShouldCache(true);
        Habits.getRequestQueue().add(request);
    }

    private static Response.ErrorListener logError(final String what) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not fetch " + what + ": " + error);
            }
        };
    }

    public static boolean areVideosStoredLocally() {
        String[] videos = new File(HabitsConstants.sdCardRoot, "habitsvideos").list();
        return videos != null && videos.length > 0;
    }

    public static int minWeekCount(int weeksEnabled, int contentWeeks) {
        return Math.min(weeksEnabled, contentWeeks);
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // ---------------- formats and validation ----------------

    public static String formatDateToString(Date date) {
        return new SimpleDateFormat("dd MMM").format(date);
    }

    public static String getDayCountSinceLastReading(Date date) {
        int days = DateUtils.getDifferenceInDays(new Date(), date);
        return days == 0 ? "Today" : days == 1 ? "Yesterday" : days + " days ago";
    }

    public static void setUpPastWeekCalenderData() {
        pastWeekCalendarData.clear();
        for (int i = 6; i >= 0; i--) {
            Calendar day = DateUtils.getStartOfDate(Calendar.getInstance());
            day.add(Calendar.DATE, -i);
            pastWeekCalendarData.add(day);
        }
    }

    public static void setUpPastWeekStringData() {
        pastWeekStringData.clear();
        for (Calendar day : pastWeekCalendarData) pastWeekStringData.add(dateFormat.format(day.getTime()));
    }

    public static String concatenateReadableString(List<String> items, String lastSeparator, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) text.append(i == items.size() - 1 ? lastSeparator : separator);
            text.append(items.get(i));
        }
        return text.toString();
    }

    /** The number a unit-suffixed field shows ("5 ft" gives "5"), or "" when it holds none. */
    public static String getSettingTextWithoutSuffix(TextView view) {
        Matcher number = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(view.getText());
        return number.find() ? number.group() : "";
    }

    /** The "+NN" code of a country-code entry such as "India (+91)". */
    public static String getPhoneCountryCode(String entry) {
        Matcher code = Pattern.compile("\\+[0-9]+").matcher(entry);
        return code.find() ? code.group() : entry.trim();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    public static int getRandomRange(int n) {
        return RANDOM.nextInt(n);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---------------- units ----------------

    /** A glucose value in the units the factor converts to (e.g. mg/dL to mmol/L). */
    public static float getGlucoseConvertedValue(float value, float factor) {
        return value * factor;
    }

    public static float getWeightInAppropriateUnits(Context context, float kg) {
        return kg * prefs(context).getFloat("kgToPound", 1);
    }

    public static double convertFeetAndInchesToCentimeters(String feet, String inches) {
        return (parse(feet) * 12 + parse(inches)) * 2.54;
    }

    private static double parse(String number) {
        return number == null || number.trim().isEmpty() ? 0 : Double.parseDouble(number.trim());
    }

    /** {feet, inches} of a height in centimetres, to the nearest inch. */
    public static Integer[] convertCentimetersToFeetAndInches(int centimeters) {
        int inches = (int) Math.round(centimeters / 2.54);
        return new Integer[]{inches / 12, inches % 12};
    }

    /** BMI from the latest weight (else the initial one) and the height in the profile; 0 without a height. */
    public static Double calculateBMI(Context context, SharedPreferences preferences) {
        Weight latest = DBHelper.getInstance(context).getMostRecentWeight(User.getDefaultUser(context));
        double kg = latest != null ? latest.getValue() : parse(preferences.getString("initial_weight", "0"));
        double m = convertFeetAndInchesToCentimeters(preferences.getString("height_feet", "0"), preferences.getString("height_inches", "0")) / 100;
        return m > 0 ? kg / (m * m) : 0d;
    }

    public static boolean checkAgeBounds(int age) {
        return age >= 1 && age <= 120;
    }

    public static boolean checkHeightBounds(Context context, int centimeters) {
        return centimeters >= 50 && centimeters <= 250;
    }

    /** The weight is in the unit the user chose (pref "weightUnit"). */
    public static boolean checkWeightBounds(Context context, float weight) {
        SharedPreferences preferences = prefs(context);
        float kg = "lbs".equals(preferences.getString("weightUnit", "kg")) ? weight * preferences.getFloat("poundToKg", 1) : weight;
        return kg >= 20 && kg <= 300;
    }

    // ---------------- resources, assets, images ----------------

    /** The drawable named like the file ("anim_coach.png" gives R.drawable.anim_coach), or 0. */
    public static int getResourceIdFromName(Context context, String name) {
        if (name == null) return 0;
        String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        return context.getResources().getIdentifier(base, "drawable", context.getPackageName());
    }

    /** The image asset of that name, else the drawable of that name, else null. */
    public static Drawable getImageFromName(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            int id = getResourceIdFromName(context, name);
            return id == 0 ? null : ContextCompat.getDrawable(context, id);
        }
    }

    /** The asset's text, or null when it cannot be read. */
    public static String loadJSONFromAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Could not read asset " + name, e);
            return null;
        }
    }

    /** Shows the local drawable when there is one, else the image at the URL. */
    public static void loadImage(Context context, int localRes, ImageView view, String url, int placeholderRes) {
        if (localRes != 0) view.setImageResource(localRes);
        else Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).crossFade().into(view);
    }

    /** As loadImage, through Glide in both cases and without animation, for recycled rows. */
    public static void loadImageRecyclerView(Context context, int localRes, ImageView view, String url, int placeholderRes) {
        DrawableRequestBuilder<?> request = localRes != 0 ? Glide.with(context).load(localRes) : Glide.with(context).load(url);
        request.placeholder(placeholderRes).error(placeholderRes).dontAnimate().into(view);
    }

    // ---------------- analytics ----------------

    private static Tracker tracker() {
        return Habits.getAppContext() == null ? null : Habits.getDefaultTracker();
    }

    public static void trackGoogleAnalyticsEvent(String category, String action, String label, long value) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }

    public static void trackGoogleAnalyticsScreenView(String screenName) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackGoogleAnalyticsTiming(Context context, String category, long value, String name, String label) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(name).setLabel(label).build());
        }
    }

    /** Records that a flow's notification was not sent, and why (reason code). */
    public static void notTrackedAnalytics(MessageFlowQueueType type, int reason) {
        trackGoogleAnalyticsEvent(type == null ? "message_flow" : type.getGaCategory(), "notification_not_sent",
                type == null ? "" : type.getFlowName(), reason);
    }

    // ---------------- notifications and alarms ----------------

    public static String createNotificationChannel(Context context) {
        String id = "habits";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(id, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    // The notification count restarts every day.
    private static SharedPreferences notificationCounter() {
        SharedPreferences preferences = prefs(Habits.getAppContext());
        long updated = preferences.getLong(SharedPrefKeyConstants.LAST_NOTIFCATION_COUNT_UPDATED, 0);
        if (!DataUtil.compareDatesDay(new Date(updated), new Date())) {
            preferences.edit().putInt(SharedPrefKeyConstants.NOTIFICATION_COUNT_KEY, 0)
                    .putLong(SharedPrefKeyConstants.LAST_NOTIFCATION_COUNT_UPDATED, System.currentTimeMillis()).apply();
        }
        return preferences;
    }

    /** True once today's notifications reach pref "max_notification_count" (3 unless set). */
    public static boolean isNotificationCountExhausted() {
        SharedPreferences preferences = notificationCounter();
        return preferences.getInt(SharedPrefKeyConstants.NOTIFICATION_COUNT_KEY, 0)
                >= preferences.getInt(SharedPrefKeyConstants.MAX_NOTIFICATION_COUNT_KEY, 3);
    }

    public static void incrementNotificationCount() {
        SharedPreferences preferences = notificationCounter();
        preferences.edit().putInt(SharedPrefKeyConstants.NOTIFICATION_COUNT_KEY,
                preferences.getInt(SharedPrefKeyConstants.NOTIFICATION_COUNT_KEY, 0) + 1).apply();
    }

    /** Daily check, from dayOffset days ahead at the given time, whether food went untracked. */
    public static void setFoodNotifications(Context context, int dayOffset, int hour, int minute, int second, int requestCode) {
        setAlarm(context, dayOffset, hour, minute, second, requestCode, true);
    }

    /** The coach's message of the day dayOffset days ahead, at the given time. */
    public static void setTrialNotifications(Context context, int dayOffset, int hour, int minute, int second, int requestCode) {
        setAlarm(context, dayOffset, hour, minute, second, requestCode, false);
    }

    private static void setAlarm(Context context, int dayOffset, int hour, int minute, int second, int requestCode, boolean food) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        time.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (food) intent.putExtra("food_flow_extra", true);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (food) alarms.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        else alarms.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pending);
    }

    /** Cancels the daily message alarms with request codes firstRequestCode .. firstRequestCode+count-1. */
    public static void unScheduleDailyMorningAlarms(int firstRequestCode, int count) {
        Context context = Habits.getAppContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < count; i++) {
            PendingIntent pending = PendingIntent.getBroadcast(context, firstRequestCode + i, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
            if (pending != null) {
                alarms.cancel(pending);
                pending.cancel();
            }
        }
    }

    /**
     * Opens a push notification: one whose data has a "url" opens that blog post (with its "type",
     * "text", "share_text" and "image_url"). Any other opens the screen its "activity" names (e.g.
     * "GlucoseTrackingActivity"), else the app, with the data's entries as the extras the app's own
     * notifications put (e.g. open_virtual_coach_lessons, or showNotificationDialog with
     * notificationTitle and notificationDescription for the dashboard's dialog).
     */
    public static void notificationOpened(String title, JSONObject data, Context context) {
        trackGoogleAnalyticsEvent("PushNotification", "opened", title, 1);
        Intent intent;
        if (data.has("url")) {
            intent = new Intent(context, BlogPostActivity.class).putExtra("onesignal_intent_url", data.optString("url"));
            for (String key : new String[]{"type", "text", "share_text"}) {
                if (data.has(key)) intent.putExtra("onesignal_intent_" + key, data.optString(key));
            }
            if (data.has("image_url")) intent.putExtra("onesignal_image_url", data.optString("image_url"));
        } else {
            intent = data.has("activity") ? new Intent().setClassName(context, context.getPackageName() + "." + data.optString("activity"))
                    : new Intent().setComponent(getComponentName(context));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = data.opt(key);
                if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
                else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                else intent.putExtra(key, String.valueOf(value));
            }
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // ---------------- screens and dialogs ----------------

    /** The launcher component: the Biocon alias for that flavour, else MainActivity. */
    public static ComponentName getComponentName(Context context) {
        return "biocon".equals(prefs(context).getString("flavour", ""))
                ? new ComponentName(context, "com.alveren.habits.MainActivityBiocon") : new ComponentName(context, MainActivity.class);
    }

    public static ComponentName getComponentName(Context context, String className) {
        return new ComponentName(context, className);
    }

    /** Positions 0-3 are always home, library, reports and settings. */
    public static Constants.DrawerMenuItem[] getMenuArray(Context context, String regionName) {
        SharedPreferences preferences = prefs(context);
        List<Constants.DrawerMenuItem> items = new ArrayList<>();
        items.add(Constants.DrawerMenuItem.TRACKING);
        items.add(Constants.DrawerMenuItem.LIBRARY);
        items.add(Constants.DrawerMenuItem.REPORTS);
        items.add(Constants.DrawerMenuItem.SETTINGS);
        // Video lessons are not offered in the US or to Diacon users (as in VirtualCoachController).
        if (Region.getRegionFromName(regionName) != Region.US && !preferences.getBoolean("is_diacon", false)) {
            items.add(Constants.DrawerMenuItem.LESSONS);
        }
        items.add(Constants.DrawerMenuItem.MODULES);
        if (!preferences.getString("dr_name", "").isEmpty()) items.add(Constants.DrawerMenuItem.ABOUT_DOCTOR);
        // The clinic's own screens (its branding is the "drmohan" flavour in BaseActivity).
        if ("drmohan".equals(preferences.getString("flavour", ""))) {
            items.addAll(Arrays.asList(Constants.DrawerMenuItem.APPOINTMENTS, Constants.DrawerMenuItem.E_CONSULTATION,
                    Constants.DrawerMenuItem.CONSULTATION, Constants.DrawerMenuItem.STORE));
        }
        items.add(Constants.DrawerMenuItem.CONTACT);
        items.add(Constants.DrawerMenuItem.RATE);
        items.add(Constants.DrawerMenuItem.COMMUNITY);
        return items.toArray(new Constants.DrawerMenuItem[0]);
    }

    public static boolean isAppRunning(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true;
            }
        }
        return false;
    }

    public static boolean isAinaPackageAvailable(Context context) {
        return !context.getPackageManager().queryIntentActivities(new Intent("com.alveren.aina.a1c"), 0).isEmpty();
    }

    /** Turns the pedometer on: Google Fit is connected and the last week's steps are read. */
    public static void startWalkmeter(Context context) {
        prefs(context).edit().putBoolean("is_walkmeter_on", true).apply();
        GoogleFitService.enqueueWork(context, new Intent(context, GoogleFitService.class).putExtra("requestType", 2));
    }

    /** Turns the pedometer off and cancels the Google Fit subscriptions. */
    public static void stopWalkmeter(Context context) {
        prefs(context).edit().putBoolean("is_walkmeter_on", false).apply();
        GoogleFitService.enqueueWork(context, new Intent(context, GoogleFitService.class).putExtra("requestType", 6));
    }

    public static void restartApp(Context context, Activity activity) {
        activity.startActivity(new Intent().setComponent(getComponentName(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void callUpgradeMethod(Activity activity, Context context) {
        trackGoogleAnalyticsEvent("upgrade", "upgrade_clicked", activity.getClass().getSimpleName(), 1);
        activity.startActivity(new Intent(context, UpgradeActivity.class));
    }

    public static String getUpgradeToShareText(Context context) {
        return "Reduce your risk of diabetes with " + context.getString(R.string.app_name) + ", your personal coach: "
                + context.getString(R.string.play_store_link);
    }

    /** The rating prompt of the home screen; remembers when it was shown (pref "last_rated_at"). */
    public static void showRating(Context context, String packageName) {
        prefs(context).edit().putLong("last_rated_at", System.currentTimeMillis()).apply();
        ((BaseActivity) context).showRatingsDialog();
    }

    /** The partner's branding, shown for two seconds. */
    public static void showSplashScreen(Activity activity) {
        final Dialog splash = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.medtronic_ace_drawer_image_1);
        TextView credit = new TextView(activity);
        credit.setText(Html.fromHtml(activity.getString(R.string.medtronic_ace_brought_to_you)));
        layout.addView(logo);
        layout.addView(credit);
        splash.setContentView(layout);
        splash.show();
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splash.isShowing()) splash.dismiss();
            }
        }, 2000);
    }

    public static void showNotificationContextualDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(Html.fromHtml(message)).setPositiveButton(R.string.dismiss_button, null).show();
    }

    public static void showDoorBellFeedbackPrompt(Context context, Activity activity, int titleRes, int messageRes) {
        showDoorBellFeedbackPrompt(context, activity, titleRes, context.getString(messageRes));
    }

    /** Asks for feedback; what the user writes is sent to support by e-mail. */
    public static void showDoorBellFeedbackPrompt(Context context, final Activity activity, final int titleRes, String messageHint) {
        final EditText feedback = new EditText(activity);
        feedback.setHint(messageHint);
        new AlertDialog.Builder(activity).setTitle(titleRes).setView(feedback)
                .setPositiveButton(R.string.text_button_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackGoogleAnalyticsEvent("feedback", "sent", activity.getString(titleRes), 1);
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@vendor.example", null))
                                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(titleRes))
                                .putExtra(Intent.EXTRA_TEXT, feedback.getText().toString());
                        activity.startActivity(Intent.createChooser(email, "Send email..."));
                    }
                }).setNegativeButton(R.string.maybe_later, null).show();
    }
}
