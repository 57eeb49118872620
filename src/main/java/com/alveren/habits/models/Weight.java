/*
 * Represents a weight reading as a Float Parameter with a sync status, stored through the content
 * provider at the weight URI; save and delete hand that URI to the inherited Parameter methods.
 * Static helpers find the reading for a calendar day, list readings newest first, derive the goal
 * weight from preferences, and build feedback text by comparing the newest reading with the
 * oldest. isWeightGained compares the two newest readings, or the newest with the initial_weight
 * preference, and stores the amount lost in preferences.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Weight extends Parameter<Float> {

    private static final String TAG = Weight.class.getSimpleName();
    /**
     * New readings start as NEVER_SYNCED; the code is written to the sync_status column.
     */
    private SyncStatus syncStatus;

    public Weight(Date dateRecorded, Float value, Integer userId) {
        super(dateRecorded, value, userId, Type.WEIGHT, true);
        this.syncStatus = SyncStatus.NEVER_SYNCED;
    }
    public Weight(Date dateRecorded, Float value, Integer userId, Integer id, Date dateCreated, Date dateModified, SyncStatus syncStatus) {
        super(dateRecorded, value, userId, id, dateCreated, dateModified, Type.WEIGHT, true);
        this.syncStatus = syncStatus;
    }

    public void setValue(float value){
        this.value = value;
    }

    public Uri save(Context context, boolean gmt){
        return super.save(context, HabitsContentProvider.WEIGHT_CONTENT_URI, gmt);
    }

    public int delete(Context context){
        return super.delete(context, HabitsContentProvider.WEIGHT_CONTENT_URI);
    }

    /**
     * Only the created and updated dates follow gmt; date_recorded always uses the device zone
     * because sdf2 has no zone set. For example, with gmt true on a device at UTC+2, a reading
     * recorded at 10:00 local time and created at that same instant stores date_recorded 10:00:00
     * but date_created 08:00:00.
     */
    @Override
    public ContentValues getContentValues(boolean gmt) {
        ContentValues weightValues = new ContentValues();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if(gmt) {
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        weightValues.put("date_created", sdf1.format(getDateCreated()));
        weightValues.put("date_updated", sdf1.format(getDateUpdated()));
        weightValues.put("date_recorded", sdf2.format(getDateRecorded()));
        weightValues.put("value", getValue());
        weightValues.put("user_id", getUserId());
        weightValues.put("sync_status", syncStatus.getCode());

        return weightValues;
    }

    /**
     * Matches on calendar day only: strftime with %Y%m%d reduces both the column and the argument
     * to year, month and day, so any time on that day matches. If several rows match, the first in
     * the provider's default order is returned; no rows gives null.
     */
    public static Weight getWeightForDay(Context context, Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String dateString = simpleDateFormat.format(date.getTime());

        String selection = " strftime('%Y%m%d', date_recorded) = strftime('%Y%m%d', ?)";

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(HabitsContentProvider.WEIGHT_CONTENT_URI, null, selection,
                new String[]{dateString}, null);
        List<Weight> list = null;
        try {
            list = DBHelper.getWeightList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The provider query may return null, so close is guarded here.
        if (cursor != null) {
            cursor.close();
        }

        if (list.size() != 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Steps one day at a time from start while the current time is not after end, running one
     * query per day. Each returned date keeps start's time of day, so with start at 09:00 on day 1
     * and end at 08:00 on day 3, only days 1 and 2 are checked, because 09:00 on day 3 is after
     * end.
     */
    public static List<Date> getDatesWeightTracked(Context context, Date start, Date end){

        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        List<Date> list = new ArrayList<>();

        while (cal.getTime().compareTo(end) <= 0 ) {
            if(getWeightForDay(context, cal.getTime()) != null) {
                list.add(cal.getTime());
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        return list;
    }

    /**
     * Sends only the date part of the reading, formatted in the device default zone, with the
     * resource URI under user_id.
     */
    public JSONObject getJSONObject(Context context, String resourceURI) throws JSONException {
        // TODO: check the date format returned here
        JSONObject obj  = new JSONObject();
        obj.put("value", getValue());
        obj.put("date_recorded", new SimpleDateFormat("yyyy-MM-dd").format(getDateRecorded()));
        obj.put("concept_id", 2);
        obj.put("user_id", resourceURI);


        return obj;
    }


    /**
     * Goal is the initial weight reduced by the loss percentage, which defaults to 7. For example,
     * 7 percent and an initial weight of 90 give (1 - 0.07) * 90 = 83.7. With no initial_weight
     * stored, the string "0" makes the goal 0.
     */
    public static float getWeightGoal(Context context){
        SharedPreferences settings = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        float weightLossPercent = settings.getFloat("weight_loss_percent", 7f);
        Log.d("GOAL", "getWeightGoal: "+weightLossPercent);
        float initialWeight = Float.parseFloat(settings.getString("initial_weight", "0"));
        return (1 - weightLossPercent/100) * initialWeight;
    }

    /**
     * A limit of -1 returns every reading; any other value is appended to the sort clause, so for
     * example 2 yields the two most recent readings by date_recorded.
     */
    public static List<Weight> getAllWeigths(Context context, int limit){
        ContentResolver resolver = context.getContentResolver();
        List<Weight> weightList = new ArrayList<>();
        String sortOrder =  "date_recorded DESC ";
        if(limit != -1){
            sortOrder = sortOrder + " limit "+limit;
        }
        Cursor cursor = resolver.query(HabitsContentProvider.WEIGHT_CONTENT_URI,
                null, null, null, sortOrder);
        try {
            weightList = DBHelper.getWeightList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("Weight", "size "+weightList.size());
        cursor.close();
        return weightList;
    }


    /**
     * Returns null when there is no reading, when the latest reading's day difference from now is
     * positive, or when no oldest reading exists. Otherwise the change from oldest to latest,
     * converted to display units, picks the message: zero or positive gets generic thanks,
     * negative reports the loss. For example, oldest 80 and latest 78.5 give -1.5; if conversion
     * leaves it at -1.5 and the unit is kg, one option reads "You have gone down 1.5 kg! Nice!".
     */
    public static String getAfterTrackWeightMessage(Context context, User user) {
        DBHelper dbhelper = DBHelper.getInstance(context);
        Weight latest = dbhelper.getMostRecentWeight(user);

        if(latest == null){
            return null;
        }

        // Check if latest weight happned today

        float days = DateUtils.getDifferenceInDays(Calendar.getInstance().getTime(), latest.getDateRecorded());

        if(days > 0) {
            return null;
        }

        Weight ancient = dbhelper.getMostAncientWeight(user);

        String message;

        if(ancient == null){
            return null;
        }

        Log.d("AncientWeight", ancient.getValue().toString());
        Log.d("RecentWeight", latest.getValue().toString());

        float weightLoss = latest.getValue() - ancient.getValue();
        Log.d("WeightLoss", "" + weightLoss);
        weightLoss = Utils.getWeightInAppropriateUnits(context, weightLoss);
        Log.d("UnitWeightLoss", "" + weightLoss);
        /**
         * * If the user tracks and doesn't see any loss in weight.
         * * If the user hasn't logged in previously.
         * * If the calcuated weight loss is zero, we have to address that.
         */
        if(weightLoss > 0 || weightLoss == 0){
            String[] str = {
                    "Glad you could track your weight!",
                    "Keep up the hard work! Thanks for tracking.",
                    "Watch your progress with weight tracking!",
                    "Tracking weight is important, good job!",
                    "Weight tracking has been completed!",
                    "Thanks for tracking your weight!",
                    "Good job tracking your weight!",
                    "Tracking is the key success! Good job!",
                    "Dont worry if you plateau, just keep trying!",
                    "Thanks for tracking!",
                    "You just tracked your weight! Thanks!",
                    "Weight successfully tracked!",
                    "Weight values recorded, thank you!",
                    "Ever vigilant, you are a tracking pro!",
                    "Tracking is the key to progress, good job!"
            };

            int index = Utils.getRandomRange(str.length);

            message = str[index];

        }else{

            weightLoss = Math.abs(weightLoss); // To avoid displaying numbers with an ending '-' sign the number has to be made a positive
            // The unit label comes from preferences and defaults to kg; it is only text and does
            // not change the number.
            String unit = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("weightUnit", "kg");
            String[] str = {
                    String.format("You have gone down %.1f "+unit+"! Nice!", weightLoss),
                    String.format("Congrats! You have gone down %.1f "+unit, weightLoss),
                    String.format("Great job losing %.1f "+unit+"!", weightLoss),
                    "Have you noticed the "+String.format("%.1f "+unit, weightLoss)+" weight loss?"
            };

            int index = Utils.getRandomRange(str.length);

            message = str[index];

        }

        return message;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Returns "--" when the user has no reading, otherwise the latest value to one decimal.
     */
    public static String getCurrentWeight(Context context){
        DBHelper dbHelper = DBHelper.getInstance(context);
        User user = User.getDefaultUser(context);
        if(user == null){
            user = User.getDefaultUser(context);
        }
        Weight w = dbHelper.getMostRecentWeight(user);
        if(w == null){
            return "--";
        }
        return String.format("%.1f", w.getValue());
    }

    /**
     * Uses the application context rather than a caller's. Only a strictly higher latest value
     * counts as a gain; an equal value returns false without touching preferences.
     */
    public static Boolean isWeightGained(){
        // Check if the current weight is either equal to or lesser than the last tracked
        // value of weight's value.
        // If its the first time the user is tracking on the app, the initial weight will be
        // under consideration.

        boolean isWeightGained;
        Context context = Habits.getAppContext();

        // At least one reading must exist, since the first element is read without a size check.
        List<Weight> weights = getAllWeigths(context, 2);
        for(Weight weight : weights){
            Log.d(TAG, "isWeightGained: "+weight.getValue()+ " date "+weight.getDateRecorded());
        }
        float latestWeight = weights.get(0).getValue();
        SharedPreferences settings = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        float secondTolatestWeight = Float.parseFloat(settings.getString("initial_weight", "0"));
        if(weights.size()>=2){
            // This isn't the first time weight is being tracked
            secondTolatestWeight = weights.get(1).getValue();
        }

        if(secondTolatestWeight < latestWeight){
            isWeightGained = true;
        }else if(secondTolatestWeight > latestWeight){
            isWeightGained = false;
            String unit = settings.getString("weightUnit", "kg");
            // For example, a previous 82 and a latest 81 store "1.0 kg" when conversion leaves the
            // 1.0 unchanged and the unit is kg.
            editor.putString("weight_lost", String.valueOf(Utils.getWeightInAppropriateUnits(context, (secondTolatestWeight - latestWeight))) + " "+ unit  );
            editor.apply();
        }else {
            isWeightGained = false;
        }

        return isWeightGained;

    }

}
