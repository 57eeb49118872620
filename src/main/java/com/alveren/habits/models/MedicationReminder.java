/*
 * Models one scheduled medication reminder and moves it between three forms: ContentValues rows
 * for the app's content provider, a JSONObject for a server, and objects rebuilt from provider
 * cursors or server JSON. save fills missing fields with defaults through preSave before
 * inserting, while edit and editServerId rewrite every column of the row whose unique_id matches.
 * The static queries load rows that are not deleted and turn each enabled reminder's timings into
 * MedicationToday entries, either for the rest of today or for a chosen date. They filter by the
 * schedule window and by the day rule: every day, named weekdays, or every N days. Dates are
 * written as "yyyy-MM-dd HH:mm:ss", in UTC when is_iso is true and otherwise in the device's
 * default zone.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.Utils;
import com.alveren.habits.models.enums.DosageUnitType;
import com.alveren.habits.models.enums.InstructionsType;
import com.alveren.habits.models.enums.MedicationType;
import com.alveren.habits.models.enums.ScheduleDaysType;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.persistence.DBHelper;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicationReminder{
    /**
     * Identity of the reminder: random in the short constructor, used as the unique_id key in
     * update where clauses and sent as "uuid" in JSON.
     */
    private UUID uniqueId;
    private String medicationName;
    private MedicationType medicationType;
    private Date scheduleStartDate;
    private Date scheduleEndDate;
    private ScheduleDaysType scheduleDaysType;
    /**
     * Raw list whose elements are matched with contains() against full US English weekday names
     * such as "Monday", and joined with commas for storage.
     */
    private List specificDays;
    /**
     * Raw list of "HH:mm:ss" strings; the expanders cast each element to String and parse it, so a
     * non-String element or another format stops expansion with an exception.
     */
    private List reminderTimings;
    private int dosageValue;
    /**
     * Divisor for the DAYS_INTERVAL rule in both day filters, so that rule needs a nonzero value.
     */
    private int daysInterval;
    private DosageUnitType dosageUnitType;
    private boolean refillReminder;
    private boolean medicationReminder;
    private InstructionsType instructionsType;
    private int repeatingDaysToRefill;
    private int daysToRefillInitial;
    private Date dateCreated;
    private Date dateUpdated;
    private SyncStatus syncStatus;
    /**
     * 0 or 1 flag; the list queries keep only rows with is_deleted = 0.
     */
    private int isDeleted;
    /**
     * Null until setServerId is called; stored as "" when null, and sent as resource_uri only when
     * non-empty.
     */
    private String server_id = null;
    /**
     * Display label for how many times a day; getObjectFromJson rebuilds it from the count of
     * timings.
     */
    private String reminderTimesDataSelectedTime = "Once a day"; //default is once a day
    private static final String TAG = MedicationReminder.class.getSimpleName();

    /**
     * Reads only these fields, in this exact order, so the writing side must write them in the
     * same order; every other field keeps its Java default (null, 0 or false) or its initializer.
     */
    protected MedicationReminder(Parcel in) {
        medicationName = in.readString();
        daysInterval = in.readInt();
        dosageValue = in.readInt();
        refillReminder = in.readByte() != 0;
        medicationReminder = in.readByte() != 0;
        repeatingDaysToRefill = in.readInt();
        daysToRefillInitial = in.readInt();
        server_id = in.readString();
        reminderTimesDataSelectedTime = in.readString();
    }

    /**
     * Creates a new reminder: random UUID, type SCHEDULED, dateUpdated set to now and status
     * NEVER_SYNCED. dateCreated stays null until preSave runs in save, and isDeleted starts at 0.
     */
    public MedicationReminder(String medicationName, List reminderTimings, Date scheduleStartDate, Date scheduleEndDate, ScheduleDaysType scheduleDaysType, List specificDays, int daysInterval, DosageUnitType dosageUnitType, int dosageValue, boolean refillReminder, boolean medicationReminder, InstructionsType instructionsType, int repeatingDaysToRefill, int daysToRefillInitial) {
        this.uniqueId = UUID.randomUUID();
        this.medicationName = medicationName;
        this.reminderTimings = reminderTimings;
        this.scheduleStartDate = scheduleStartDate;
        this.scheduleEndDate = scheduleEndDate;
        this.scheduleDaysType = scheduleDaysType;
        this.specificDays = specificDays;
        this.daysInterval = daysInterval;
        this.dosageUnitType = dosageUnitType;
        this.dosageValue = dosageValue;
        this.refillReminder = refillReminder;
        this.medicationReminder = medicationReminder;
        this.instructionsType = instructionsType;
        this.repeatingDaysToRefill = repeatingDaysToRefill;
        this.daysToRefillInitial = daysToRefillInitial;
        this.medicationType = MedicationType.SCHEDULED;
        this.dateUpdated = new Date();
        this.syncStatus = SyncStatus.NEVER_SYNCED;
    }

    /**
     * Rebuilds a stored or downloaded reminder with the caller's identity, timestamps, sync status
     * and label. medicationType is still forced to SCHEDULED, and server_id is not set here, so
     * callers set it afterwards, as getObjectFromJson does.
     */
    public MedicationReminder(UUID uniqueId,String medicationName, List reminderTimings, Date scheduleStartDate, Date scheduleEndDate, ScheduleDaysType scheduleDaysType, List specificDays, int daysInterval, DosageUnitType dosageUnitType, int dosageValue, boolean refillReminder, boolean medicationReminder, InstructionsType instructionsType, int repeatingDaysToRefill, int daysToRefillInitial,Date dateCreated,Date dateUpdated,SyncStatus syncStatus,String reminderTimesDataSelectedTime, int isDeleted) {
        this.uniqueId = uniqueId;
        this.medicationName = medicationName;
        this.medicationType = MedicationType.SCHEDULED;
        this.reminderTimings = reminderTimings;
        this.scheduleStartDate = scheduleStartDate;
        this.scheduleEndDate = scheduleEndDate;
        this.scheduleDaysType = scheduleDaysType;
        this.specificDays = specificDays;
        this.daysInterval = daysInterval;
        this.dosageUnitType = dosageUnitType;
        this.dosageValue = dosageValue;
        this.refillReminder = refillReminder;
        this.medicationReminder = medicationReminder;
        this.instructionsType = instructionsType;
        this.repeatingDaysToRefill = repeatingDaysToRefill;
        this.daysToRefillInitial = daysToRefillInitial;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.syncStatus = syncStatus;
        this.reminderTimesDataSelectedTime= reminderTimesDataSelectedTime;
        this.isDeleted = isDeleted;
    }
    public String getServerId(){
        return server_id;
    }
    public void setServerId(String serverId){
        this.server_id = serverId;
    }

    public void setSyncStatus(SyncStatus syncStatus){
        this.syncStatus = syncStatus;
    }

    public String getReminderTimesDataSelectedTime() {
        return reminderTimesDataSelectedTime;
    }
    /**
     * Replaces null fields with defaults so that getContentValues can call getCode() and format()
     * without a NullPointerException. Only save calls it, so edit and editServerId depend on these
     * fields already being non-null.
     */
    private void preSave(Context context) {
        if(this.dosageUnitType==null){
            this.dosageUnitType = DosageUnitType.PILLS;
        }

        if(this.scheduleStartDate==null){
            this.scheduleStartDate = new Date();
        }

        //hard code medication type to be scheduled
        if(this.medicationType==null){
            this.medicationType = MedicationType.SCHEDULED;
        }
        if(this.scheduleDaysType==null){
            this.scheduleDaysType = ScheduleDaysType.EVERYDAY;
        }
        if(this.instructionsType==null){
            this.instructionsType = InstructionsType.NO_INSTRUCTIONS;
        }
        if(dateUpdated==null){
            dateUpdated = new Date();
        }
        if(dateCreated==null){
            dateCreated = new Date();
        }
        if( syncStatus == null){
            syncStatus = SyncStatus.NEVER_SYNCED;
        }
    }
    /**
     * Updates the provider row whose unique_id matches this object, writing every column from
     * getContentValues. Returns the number of rows changed, 0 if no row matched, or -1 if the
     * provider threw. The analytics event is recorded whatever the outcome.
     */
    public int edit(Context context, boolean is_iso){
        ContentResolver contentResolver = context.getContentResolver();
        // -1 stays only when the update throws, which lets callers tell a failure apart from 0
        // matched rows.
        int updateNum = -1;
        String[] arr = {getUniqueId().toString()};
        try {
            updateNum = contentResolver.update(HabitsContentProvider.MEDICATION_URI,getContentValues(is_iso),"unique_id = ?",arr);
            android.util.Log.d(TAG,"edit: updateNum "+updateNum);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error while saving activity session ");
        }
        Utils.trackGoogleAnalyticsEvent("Medication","medication_edited",medicationName,1);

        return updateNum;
    }
    /**
     * Runs preSave and then inserts a new row. Returns the provider's Uri for it, or null if the
     * insert threw; the analytics event is recorded in both cases.
     */
    public Uri save(Context context, boolean is_iso){
        Uri uriId = null;
        preSave(context);
        ContentResolver contentResolver = context.getContentResolver();

        try {
            uriId = contentResolver.insert(HabitsContentProvider.MEDICATION_URI,getContentValues(is_iso));
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error while saving activity session ");
        }

        Utils.trackGoogleAnalyticsEvent("Medication","medication_added",medicationName,1);
        return uriId;
    }
    /**
     * Same full-row update as edit but without the analytics event, so values changed through
     * setServerId, setSyncStatus or setIsDeleted are written together with every other column.
     * Returns rows updated, or -1 on an exception.
     */
    public int editServerId(Context context, boolean is_iso){
        int updatedRows = -1;
        ContentResolver contentResolver = context.getContentResolver();
        String[] arr = {getUniqueId().toString()};
        try {
            updatedRows = contentResolver.update(HabitsContentProvider.MEDICATION_URI,getContentValues(is_iso),"unique_id = ?",arr);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error while saving activity session ");
        }
        return updatedRows;
    }
    /**
     * Builds the column map for insert and update. Enum fields are stored as their codes, booleans
     * as 1 or 0, and optional text columns as "" when empty.
     */
    public ContentValues getContentValues(boolean is_iso){
        ContentValues values = new ContentValues();
        // Example: a time of 14:30 in a UTC+2 zone is written "… 12:30:00" when is_iso is true and
        // "… 14:30:00" when it is false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if(is_iso)
        {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        values.put("unique_id",getUniqueId().toString());
        values.put("medication_name",medicationName);
        values.put("medication_type",getMedicationType().getCode());
        // When the timings list is null or empty, the key is left out of the map instead of being
        // written empty; ["08:00:00","20:00:00"] is stored as "08:00:00,20:00:00".
        if(reminderTimings!=null) {
            if (reminderTimings.size() != 0) {
                values.put("reminder_timings", TextUtils.join(",", getReminderTimings()));
            }
        }
        // The start date must be non-null here; save ensures this through preSave.
        values.put("schedule_start_date", simpleDateFormat.format(getScheduleStartDate()));
        // A null end date is stored as "", and the read paths treat a null end date as a schedule
        // with no end.
        if (scheduleEndDate != null)
        {
            values.put("schedule_end_date", simpleDateFormat.format(getScheduleEndDate()));
        }
        else
        {
            values.put("schedule_end_date", "");
        }
        // getScheduleDaysType, getDosageUnitType, getInstructionsType and getMedicationType must
        // be non-null, because getCode() is called on each.
        values.put("schedule_days",getScheduleDaysType().getCode());
        if(specificDays!=null && specificDays.size()!=0) {
            values.put("specific_days", TextUtils.join(",", getSpecificDays()));
        }
        else {
            values.put("specific_days", "");
        }
        if(daysInterval!=0) {
            values.put("days_interval", daysInterval);
        }else {
            values.put("days_interval", 0);
        }
        values.put("dosage_unit", getDosageUnitType().getCode());
        if(dosageValue!=0) {
            values.put("dosage_value", getDosageValue());
        }else {
            values.put("dosage_value", 0);
        }
        // Booleans become 1 or 0 integers, matching how getObjectFromJson reads refill_reminder
        // back with getInt() != 0.
        values.put("refill_reminder",isRefillReminder()?1:0);
        values.put("is_deleted",isDeleted);
        values.put("medication_reminder",isMedicationReminder()?1:0);
        values.put("instructions", getInstructionsType().getCode());
        if(repeatingDaysToRefill!=0) {
            values.put("repeating_days_to_refill", getRepeatingDaysToRefill());
        }else {
            values.put("repeating_days_to_refill", 0);
        }
        if(daysToRefillInitial!=0) {
            // The key must match the stored column name exactly as it is spelled here, so keep
            // this spelling.
            values.put("days_to_refill_intial", getDaysToRefillInitial());
        }else{
            values.put("days_to_refill_intial", 0);
        }
        // Both timestamps must be non-null: the long constructor takes them from the caller, and
        // preSave fills any that are missing.
        values.put("date_updated", simpleDateFormat.format(getDateUpdated()));
        values.put("date_created", simpleDateFormat.format(getDateCreated()));
        values.put("sync_status", getSyncStatus().getCode());
        values.put("reminder_times", getReminderTimesDataSelectedTime());
        // A missing server id is stored as "", so an update after setServerId(null) blanks the
        // column.
        if(server_id!=null){
            values.put("server_id", getServerId());
        }else{
            values.put("server_id", "");
        }
        android.util.Log.d(TAG,"medication "+values);
        return values;
    }
    /**
     * Builds the server payload, with the user taken from shared preferences. The date fields are
     * put in as Date objects, not as strings formatted like the ones in getContentValues.
     */
    public JSONObject getJSONObject(Context context){
        JSONObject items =new JSONObject();
        try {
            // The "user" value is read from the "Habits" preferences key user_resource_uri and is
            // "" when that key is absent.
            SharedPreferences pref = context.getSharedPreferences("Habits",0);

            items.put("client_date_created",getDateCreated());
            items.put("client_date_updated",getDateUpdated());
            items.put("days_interval",getDaysInterval());
            items.put("days_to_refill_initial",getDaysToRefillInitial());
            items.put("dosage_unit", getDosageUnitType().getCode());
            items.put("dosage_value", getDosageValue());
            items.put("instructions", getInstructionsType().getCode());
            items.put("is_deleted", isDeleted);
            items.put("medication_name", getMedicationName());
            items.put("medication_reminder", isMedicationReminder() ? 1 : 0);
            items.put("medication_type", getMedicationType().getCode());
            items.put("refill_reminder", isRefillReminder() ? 1 : 0);
            // Unlike getContentValues, this joins the lists without null checks, so null timings
            // or specificDays make TextUtils.join throw.
            items.put("reminder_timings", TextUtils.join(",", getReminderTimings()));
            items.put("repeating_days_to_refill", getRepeatingDaysToRefill());
            items.put("schedule_days", getScheduleDaysType().getCode());
            // Both branches put the same value. Android's JSONObject.put removes the key when the
            // value is null, so an open-ended schedule is sent without schedule_end_date.
            if(getScheduleEndDate()!=null) {
                items.put("schedule_end_date", getScheduleEndDate());
            }else{
                items.put("schedule_end_date", getScheduleEndDate());
            }
            items.put("schedule_start_date", getScheduleStartDate());
            items.put("specific_days", TextUtils.join(",", getSpecificDays()));
            items.put("user", pref.getString("user_resource_uri",""));
            items.put("uuid", getUniqueId().toString());
            // resource_uri is included only once a non-empty server id exists, so a reminder the
            // server has never returned is sent without it.
            if((server_id!=null)&&(!server_id.isEmpty())){
                items.put("resource_uri", server_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }


    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public MedicationType getMedicationType() {
        return medicationType;
    }

    public List getReminderTimings() {
        return reminderTimings;
    }

    public Date getScheduleStartDate() {
        return scheduleStartDate;
    }

    public Date getScheduleEndDate() {
        return scheduleEndDate;
    }

    public ScheduleDaysType getScheduleDaysType() {
        return scheduleDaysType;
    }

    public List getSpecificDays() {
        return specificDays;
    }

    public int getDaysInterval() {
        return daysInterval;
    }

    public DosageUnitType getDosageUnitType() {
        return dosageUnitType;
    }

    public int getDosageValue() {
        return dosageValue;
    }

    public boolean isRefillReminder() {
        return refillReminder;
    }

    public boolean isMedicationReminder() {
        return medicationReminder;
    }

    public InstructionsType getInstructionsType() {
        return instructionsType;
    }

    public int getRepeatingDaysToRefill() {
        return repeatingDaysToRefill;
    }

    public int getDaysToRefillInitial() {
        return daysToRefillInitial;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public int getIsDeleted(){
        return isDeleted;
    }

    /**
     * Sums the sizes of the timings lists: reminders with 2 and 3 timings give 5. A null timings
     * list throws a NullPointerException.
     */
    public static int getTotalRemindersForDay(List<MedicationReminder> medList) {
        int remindersForDay = 0;
        for (MedicationReminder medicationItem: medList)
        {
            int remindersInOneTake = medicationItem.getReminderTimings().size();
            remindersForDay += remindersInOneTake;
        }
        return remindersForDay;
    }

    /**
     * Returns upcoming doses for today. It keeps reminders that are enabled, have already started,
     * have not ended and match today's day rule, and setMedication adds at most one entry for each
     * of them.
     */
    public static List<MedicationToday> getFutureMedicationsForToday(Context context) {
        List<MedicationToday> medicationTodayList = new ArrayList<>();
        // Captured once and used for both the end-date check and the weekday name, so both refer
        // to the same moment.
        Calendar calendar = Calendar.getInstance();
        try {
            List<MedicationReminder> medicationReminderList = getAllMedications(context);
            android.util.Log.d(TAG,"Count of medicationReminder items "+medicationReminderList.size());
            for (MedicationReminder medicationItem: medicationReminderList)
            {
                if(!medicationItem.isMedicationReminder()){
                    continue;
                }
                //check if current date is within schedule provided
                if (medicationItem.getScheduleStartDate().after(new Date())) {
                    // schedule is in the future. continue to next
                    android.util.Log.d(TAG,"future reminders");
                    continue;
                }
                if (medicationItem.getScheduleEndDate()!=null)
                {
                    // Date.compareTo gives -1 only when the end date is before now, so an end date
                    // equal to now or later keeps the reminder.
                    if (medicationItem.getScheduleEndDate().compareTo(calendar.getTime()) == -1) {
                        // medication time is over before the current date.continue to next
                        continue;
                    }
                }
                medicationItem.getReminderTimings();
                // Switching on a null schedule type throws a NullPointerException, which the
                // ParseException catch does not handle.
                switch (medicationItem.getScheduleDaysType()) {
                    case EVERYDAY:
                            medicationTodayList.addAll(setMedication(medicationItem));
                        break;
                    case SPECIFIC_DAYS:
                        // Gives the full US English weekday name, for example "Tuesday", which
                        // must appear exactly like that in specificDays.
                        String currentDayString = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
                        android.util.Log.d(TAG,"current day of week "+currentDayString);
                        if (medicationItem.getSpecificDays().contains(currentDayString)) {
                            android.util.Log.d(TAG,"medication day of week matched");
                            medicationTodayList.addAll(setMedication(medicationItem));
                        }
                        break;
                    case DAYS_INTERVAL:
                        //if the difference between the current date and start date is a multiple of interval days
                        long difference = DateUtils
                                .getDifferenceInDays(new Date(),
                                        medicationItem.getScheduleStartDate());
                        // Example: with an interval of 3, a day difference of 6 gives 6 % 3 == 0
                        // and the reminder is included, while 7 gives 1 and it is skipped. An
                        // interval of 0 throws ArithmeticException.
                        if (difference % medicationItem.getDaysInterval() == 0) {
                            medicationTodayList.addAll(setMedication(medicationItem));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return medicationTodayList;
    }

    /**
     * Loads every row with is_deleted = 0 and closes the cursor in finally. A ParseException
     * leaves the result as an empty list.
     */
    public static List<MedicationReminder> getAllMedications(Context context) {

        List<MedicationReminder> medicationReminderList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.MEDICATION_URI, null, "is_deleted = 0", null, null);
        try {
            medicationReminderList=DBHelper.getMedicationList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medicationReminderList;
    }

    /**
     * Lists every dose on the selected date. SQL picks rows that are not deleted and whose start
     * day is on or before that date, oldest created first; the same enable, end-date and day-rule
     * filters follow, and every timing becomes an entry.
     */
    public static List<MedicationToday> getAllMedicationsForSelectedDate(Context context, Calendar calendarSelected) {
        List<MedicationToday> medicationTodayList = new ArrayList<>();
        // Moving the date to the start of its day makes the SQL argument, the weekday and the
        // end-date comparison all refer to midnight of the selected day.
        calendarSelected = DateUtils.getStartOfDate(calendarSelected);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] strings = {simpleDateFormat.format(calendarSelected.getTime())};
            // strftime('%Y%m%d') compares whole days only, so a schedule starting at 18:00 on the
            // selected day still matches that day.
            Cursor cursor = contentResolver.query(HabitsContentProvider.MEDICATION_URI, null, "strftime('%Y%m%d', schedule_start_date) <= strftime('%Y%m%d', ?) AND is_deleted = 0 ", strings, "datetime(date_created) ASC");
            List<MedicationReminder> medicationReminderList= DBHelper.getMedicationList(cursor);
            cursor.close();
            android.util.Log.d(TAG,"Count of medicationReminder items "+medicationReminderList.size());
            for (MedicationReminder medicationItem : medicationReminderList) {
                if (!medicationItem.isMedicationReminder()){
                    continue;
                }
                if(medicationItem.getScheduleEndDate()!=null) {
                    android.util.Log.d(TAG,"getAllMedicationsForSelectedDate: compare "+medicationItem.getScheduleEndDate().compareTo(calendarSelected.getTime()));
                }
                if (medicationItem.getScheduleEndDate()!=null)
                {
                    // The comparison is against midnight of the selected day, so an end date at
                    // 09:00 on that day is later and the reminder stays.
                    if (medicationItem.getScheduleEndDate().compareTo(calendarSelected.getTime()) == -1) {
                        // medication time is over before the current date.continue to next
                        continue;
                    }
                }
                switch (medicationItem.getScheduleDaysType()) {
                    case EVERYDAY:
                        medicationTodayList.addAll(addMedicationsToListWithTime(medicationItem));
                        break;
                    case SPECIFIC_DAYS:
                            // Uses the weekday of the selected date rather than today's.
                            String currentDayString = calendarSelected.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
                            android.util.Log.d(TAG,"current day of week "+currentDayString);
                            if (medicationItem.getSpecificDays().contains(currentDayString)) {
                                android.util.Log.d(TAG,"medication day of week matched");
                                medicationTodayList.addAll(addMedicationsToListWithTime(medicationItem));
                            }
                        break;
                    case DAYS_INTERVAL:
                            //if the difference between the selected date and start date is a multiple of interval days
                            long difference = DateUtils
                                    .getDifferenceInDays(calendarSelected.getTime(),
                                            medicationItem.getScheduleStartDate());
                            // The difference is measured from midnight of the selected day to the
                            // start date; an interval of 0 throws ArithmeticException here as
                            // well.
                            if (difference % medicationItem.getDaysInterval() == 0) {
                                medicationTodayList.addAll(addMedicationsToListWithTime(medicationItem));
                            }
                        break;
                    default:
                        break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return medicationTodayList;
    }

    /**
     * Makes one entry per timing, in list order, with no check on whether the time has passed.
     * Each entry's date comes from new Date(), so it carries today's date at the timing's hour and
     * minute with seconds set to 0, even when a different date was selected.
     */
    private static List<MedicationToday> addMedicationsToListWithTime(MedicationReminder medicationReminder)throws ParseException
    {
        // Parses in the default zone and locale; text such as "8:30" without seconds throws
        // ParseException back to the caller.
        final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
        List<MedicationToday> medicationTodayList = new ArrayList<>();
        List timings= medicationReminder.getReminderTimings();
        for (Object obj : timings) {
            String time = (String) obj;
            System.currentTimeMillis();
            Date medTime = timeFormatter.parse(time);
            Calendar alarmTime = Calendar.getInstance();
            Calendar todaysDate=Calendar.getInstance();
            todaysDate.setTime(new Date());
            alarmTime.setTime(medTime);
            todaysDate.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
            todaysDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
            todaysDate.set(Calendar.SECOND, 0);

            MedicationToday medicationToday = new MedicationToday(medicationReminder.getUniqueId(),medicationReminder.getMedicationName(), medicationReminder.getMedicationType(), todaysDate.getTime(), medicationReminder.getDosageUnitType(), medicationReminder.getDosageValue(), medicationReminder.getInstructionsType());
            medicationTodayList.add(medicationToday);
        }
        return medicationTodayList;
    }

    /**
     * Returns at most one entry: the first timing, in list order, whose hour and minute have not
     * yet passed, set on today's date with seconds 0. The list is empty when every timing has
     * passed.
     */
    private static List<MedicationToday> setMedication(MedicationReminder medicationReminder) throws ParseException {
        final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
        List<MedicationToday> medicationTodayList = new ArrayList<>();
        List timings= medicationReminder.getReminderTimings();
        for (Object obj : timings) {
            String time = (String) obj;
            System.currentTimeMillis();
            Date medTime = timeFormatter.parse(time);
            Calendar alarmTime = Calendar.getInstance();
            Calendar todaysDate=Calendar.getInstance();
            todaysDate.setTime(new Date());
            alarmTime.setTime(medTime);
            // skip times that have already passed today
            if(alarmTime.get(Calendar.HOUR_OF_DAY) < todaysDate.get(Calendar.HOUR_OF_DAY)) {
                continue;
            }
            else if (alarmTime.get(Calendar.HOUR_OF_DAY) <= todaysDate.get(Calendar.HOUR_OF_DAY)) {
                if (alarmTime.get(Calendar.MINUTE) < todaysDate.get(Calendar.MINUTE)) {
                    android.util.Log.d(TAG,"old alarm "+alarmTime.get(Calendar.HOUR_OF_DAY)+" "+todaysDate.get(Calendar.HOUR_OF_DAY)+"\n minutes "+alarmTime.get(Calendar.MINUTE)+" "+todaysDate.get(Calendar.MINUTE));
                    continue;
                }
            }
            todaysDate.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
            todaysDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
            todaysDate.set(Calendar.SECOND, 0);

            MedicationToday medicationToday = new MedicationToday(medicationReminder.getUniqueId(),medicationReminder.getMedicationName(), medicationReminder.getMedicationType(), todaysDate.getTime(), medicationReminder.getDosageUnitType(), medicationReminder.getDosageValue(), medicationReminder.getInstructionsType());
            medicationTodayList.add(medicationToday);
            // Stops after the first entry is added, so later timings, even earlier ones in an
            // unsorted list, are never returned.
            if(medicationTodayList.size()>=1) {
                break;
            }
        }
        return medicationTodayList;
    }

    /**
     * Looks up a row by unique_id without the is_deleted filter, so deleted reminders are found
     * too. Returns the first match, or null when nothing matches or parsing fails.
     */
    public static MedicationReminder getMedicationReminderByUniqueId(String uniqueID, Context context) {

        android.util.Log.d(TAG,"getMedicationReminderByUniqueId: "+uniqueID);
        List<MedicationReminder> medicationReminderList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(HabitsContentProvider.MEDICATION_URI, null, "unique_id = ? ", new String[]{uniqueID}, null);
        try {
            medicationReminderList=DBHelper.getMedicationList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty list, including one left by a ParseException, falls through to null.
        if(medicationReminderList!=null){
            if(medicationReminderList.size()>=1) {
                return medicationReminderList.get(0);
            }
        }
        return null;

    }
    public void setIsDeleted(int is_deleted){
        this.isDeleted = is_deleted;
    }

    /**
     * Short label with name and UUID, as used in log output.
     */
    @Override
    public String toString(){
        return "name "+getMedicationName()+" "+"id "+getUniqueId();
    }
    /**
     * Rebuilds a reminder from server JSON, marked SYNCED with dateUpdated set to now, and always
     * enabled, because medication_reminder is not read. A missing key or a bad date before
     * construction returns null; if only resource_uri is missing, the built object is returned
     * without a server id.
     */
    public static MedicationReminder getObjectFromJson(JSONObject jsonObject){
        MedicationReminder medicationReminder = null;
        try {
            // "08:00:00,20:00:00" splits into two timings; an empty string becomes a one-element
            // list holding "". Arrays.asList returns a fixed-size list.
            List reminder_timings = Arrays.asList(jsonObject.getString("reminder_timings").split(","));
            Date schedule_start_date = Utils.serverTimeFormatterDate.parse(jsonObject.getString("schedule_start_date"));
            Date schedule_end_date =null;
            if(!jsonObject.isNull("schedule_end_date")){
                schedule_end_date = Utils.serverTimeFormatterDate.parse(jsonObject.getString("schedule_end_date"));
            }
            Date date_created = Utils.serverTimeFormatterDate.parse(jsonObject.getString("client_date_created"));
            ScheduleDaysType schedule_days_type;
            // A schedule_days value of "1" means specific days, "2" means an interval, and
            // anything else falls back to every day.
            if(jsonObject.getString("schedule_days").equals("1")) {
                schedule_days_type = ScheduleDaysType.SPECIFIC_DAYS;
            }
            else if(jsonObject.getString("schedule_days").equals("2")) {
                schedule_days_type = ScheduleDaysType.DAYS_INTERVAL;
            }
            else{
                schedule_days_type = ScheduleDaysType.EVERYDAY;
            }
            int isDeleted = jsonObject.getInt("is_deleted");
            // As with the timings, an empty string becomes [""], which matches no weekday name.
            List specific_days = Arrays.asList(jsonObject.getString("specific_days").split(","));
            DosageUnitType dosageUnitType = DosageUnitType.getDosageUnitType(jsonObject.getInt("dosage_unit"));
            Boolean refillReminder = jsonObject.getInt("refill_reminder") != 0;
            InstructionsType instructionsTypeValue = InstructionsType.getType(jsonObject.getInt("instructions"));
            // One timing keeps "Once a day", while three give "3 times a day".
            String reminder_times = "Once a day";
            if(reminder_timings.size()>1)
            {
                reminder_times = reminder_timings.size()+" times a day";
            }
            medicationReminder = new MedicationReminder(UUID.fromString(jsonObject.getString("uuid")), jsonObject.getString("medication_name"), reminder_timings, schedule_start_date, schedule_end_date, schedule_days_type, specific_days, jsonObject.getInt("days_interval"), dosageUnitType, jsonObject.getInt("dosage_value"), refillReminder, true, instructionsTypeValue, jsonObject.getInt("repeating_days_to_refill"), jsonObject.getInt("days_to_refill_initial"),date_created,new Date(),SyncStatus.SYNCED,reminder_times,isDeleted);
            medicationReminder.setServerId(jsonObject.getString("resource_uri"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return medicationReminder;
    }
}
