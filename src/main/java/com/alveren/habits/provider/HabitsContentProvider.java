package com.alveren.habits.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alveren.habits.persistence.DBHelper;

/**
 * Storing and retrieving readings a health condition in a content provider
 */
public class HabitsContentProvider extends ContentProvider {

    /**
     * Log tag used by insert, delete and update; query logs under getClass().getSimpleName()
     * instead.
     */
    public static final String TAG = HabitsContentProvider.class.getName();
    // used for the UriMatcher
    private static final int USER = 10;
    /**
     * Codes come in pairs: the plain code stands for a whole table, the _ID code for rows picked
     * by the URI's last segment. Values only need to differ from each other and from
     * UriMatcher.NO_MATCH (-1); their numeric order carries no meaning, e.g. KETONE is 510 while
     * INSULIN is 190.
     */
    private static final int USER_ID = 20;

    private static final int GLUCOSE = 30;
    private static final int GLUCOSE_ID = 40;

    private static final int KETONE = 510;
    private static final int KETONE_ID = 520;

    private static final int PHYSICAL_ACTIVITY = 50;
    private static final int PHYSICAL_ACTIVITY_ID = 60;

    private static final int WEIGHT = 70;
    private static final int WEIGHT_ID = 80;

    private static final int FOODINFO = 130;
    private static final int FOODINFO_ID = 140;

    private static final int COMPLETED_TASK = 210;
    private static final int COMPLETED_TASK_ID = 220;

    private static final int COMPLETED_LESSON = 230;
    private static final int COMPLETED_LESSON_ID = 240;

    private static final int VIRTUAL_COACH_NOTIFICATION = 250;
    private static final int VIRTUAL_COACH_NOTIFICATION_ID = 260;

    private static final int PUSHNOTIFICATION = 270;
    private static final int PUSHNOTIFICATION_ID = 280;

    private static final int ACTIVITYSESSION = 290;
    private static final int ACTIVITYSESSION_ID = 300;

    private static final int HBA1C = 310;
    private static final int HBA1C_ID = 320;

    private static final int BLOOD_PRESSURE = 330;
    private static final int BLOOD_PRESSURE_ID = 340;

    private static final int LIPIDS = 350;
    private static final int LIPIDS_ID = 360;

    private static final int VIRTUAL_COACH_PROGRESS = 370;
    private static final int VIRTUAL_COACH_PROGRESS_ID = 380;

    private static final int VIRTUAL_COACH_TASK_PROGRESS = 390;
    private static final int VIRTUAL_COACH_TASK_PROGRESS_ID = 400;

    private static final int SECTION_INPUT = 410;
    private static final int SECTION_INPUT_ID = 420;

    private static final int MEDICATION = 430;
    private static final int MEDICATION_ID = 440;

    private static final int USER_LOCATION = 450;
    private static final int USER_LOCATION_ID = 460;

    private static final int AINA_LOG = 470;
    private static final int AINA_LOG_ID = 480;

    private static final int MEDICATION_LOGGER = 490;
    private static final int MEDICATION_LOGGER_ID = 500;

    private static final int INSULIN = 190;
    private static final int INSULIN_ID = 200;

    /**
     * sURIMatcher only recognises URIs whose authority is exactly this string, so any URI with
     * another authority falls to the default branch of every switch.
     */
    public static final String AUTHORITY = "com.alveren.habits";
    /**
     * First path segment of every URI the matcher accepts; the table's path string is the second
     * and an optional key the third.
     */
    private static final String BASE_PATH = "habits";

    /**
     * These path strings serve twice: in the static block to register patterns, and in insert to
     * build the URI of the new row.
     */
    private static final String USER_PATH = "user";
    private static final String GLUCOSE_PATH = "glucose";
    private static final String KETONE_PATH = "ketone";
    private static final String PHYSICAL_ACTIVITY_PATH = "physical_activity";
    private static final String WEIGHT_PATH = "weight";
    private static final String FOODINFO_PATH = "foodinfo";
    private static final String COMPLETED_TASK_PATH = "completed_task";
    private static final String COMPLETED_LESSON_PATH = "completed_lesson";
    private static final String VIRTUAL_COACH_NOTIFICATION_PATH = "virtual_coach_notification";
    private static final String PUSHNOTIFICATION_PATH = "pushnotification";
    private static final String ACTIVITYSESSION_PATH = "activitysession";
    private static final String HBA1C_PATH = "hba1c";
    private static final String BLOODPRESSURE_PATH = "bloodpressure";
    private static final String LIPIDS_PATH = "lipids";
    private static final String VIRTUAL_COACH_PROGRESS_PATH = "virtual_coach_progress";
    private static final String VIRTUAL_COACH_TASK_PROGRESS_PATH = "virtual_coach_task_progress";
    /**
     * The path text differs from the constant's name, so a URI must use
     * "virtual_coach_section_input" to reach SECTION_INPUT.
     */
    private static final String SECTION_INPUT_PATH = "virtual_coach_section_input";
    private static final String MEDICATION_PATH = "medication";
    private static final String USER_LOCATION_PATH = "user_location";
    private static final String AINA_LOG_PATH = "aina_log";
    private static final String MEDICATION_LOGGER_PATH = "medication_logger";
    private static final String INSULIN_PATH = "insulin";


    /**
     * Public base URIs that callers pass to the resolver. Appending a key segment addresses single
     * rows, subject to the "#" or "*" rule registered for that table in the static block.
     */
    public static final Uri USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + USER_PATH + "/");

    public static final Uri GLUCOSE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + GLUCOSE_PATH + "/");

    public static final Uri INSULIN_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + INSULIN_PATH + "/");

    public static final Uri PHYSICAL_ACTIVITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + PHYSICAL_ACTIVITY_PATH + "/");

    public static final Uri WEIGHT_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + WEIGHT_PATH + "/");

    public static final Uri FOODINFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + FOODINFO_PATH + "/");

    /**
     * From here on the base URIs carry no trailing slash, unlike the ones above.
     */
    public static final Uri COMPLETED_TASK_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + COMPLETED_TASK_PATH);

    public static final Uri COMPLETED_LESSON_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + COMPLETED_LESSON_PATH);

    public static final Uri VIRTUAL_COACH_NOTIFICATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + VIRTUAL_COACH_NOTIFICATION_PATH);

    public static final Uri PUSHNOTIFICATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + PUSHNOTIFICATION_PATH);

    public static final Uri ACTIVITYSESSION_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + ACTIVITYSESSION_PATH);

    public static final Uri HBA1C_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + HBA1C_PATH);
    
    public static final Uri KETONE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + KETONE_PATH);

    public static final Uri BLOODPRESSURE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + BLOODPRESSURE_PATH);

    public static final Uri LIPIDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + LIPIDS_PATH);

    /**
     * These constants end in _URI rather than _CONTENT_URI but are built the same way.
     */
    public static final Uri VIRTUALCOACH_PROGRESS_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + VIRTUAL_COACH_PROGRESS_PATH);

    public static final Uri VIRTUALCOACHTASK_PROGRESS_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + VIRTUAL_COACH_TASK_PROGRESS_PATH);

    public static final Uri SECTION_INPUT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + SECTION_INPUT_PATH);

    public static final Uri MEDICATION_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + MEDICATION_PATH);
    
    public static final Uri MEDICATION_LOGGER_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + MEDICATION_LOGGER_PATH);

    public static final Uri USER_LOCATION_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + USER_LOCATION_PATH);

    public static final Uri AINA_LOG_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH + "/" + AINA_LOG_PATH);

    /**
     * Shared by all four data methods. It is filled once in the static block and only read
     * afterwards; any URI that matches no pattern yields NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // A "#" wildcard matches a single all-digit segment, so habits/user/5 gives USER_ID while
        // habits/user/abc gives NO_MATCH and falls to the default branches.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + USER_PATH, USER);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + USER_PATH + "/#", USER_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GLUCOSE_PATH, GLUCOSE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GLUCOSE_PATH + "/#", GLUCOSE_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + INSULIN_PATH, INSULIN);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + INSULIN_PATH + "/#", INSULIN_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + PHYSICAL_ACTIVITY_PATH, PHYSICAL_ACTIVITY);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + PHYSICAL_ACTIVITY_PATH + "/#", PHYSICAL_ACTIVITY_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + WEIGHT_PATH, WEIGHT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + WEIGHT_PATH + "/#", WEIGHT_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODINFO_PATH, FOODINFO);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODINFO_PATH + "/#", FOODINFO_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + COMPLETED_TASK_PATH, COMPLETED_TASK);
        // Completed tasks use "*", which matches any single segment, so text keys such as
        // habits/completed_task/abc reach COMPLETED_TASK_ID and are compared against unique_id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + COMPLETED_TASK_PATH + "/*", COMPLETED_TASK_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + COMPLETED_LESSON_PATH, COMPLETED_LESSON);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + COMPLETED_LESSON_PATH + "/#", COMPLETED_LESSON_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_NOTIFICATION_PATH, VIRTUAL_COACH_NOTIFICATION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_NOTIFICATION_PATH + "/#", VIRTUAL_COACH_NOTIFICATION_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + PUSHNOTIFICATION_PATH, PUSHNOTIFICATION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + PUSHNOTIFICATION_PATH + "/#", PUSHNOTIFICATION_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + ACTIVITYSESSION_PATH, ACTIVITYSESSION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + ACTIVITYSESSION_PATH + "/#", ACTIVITYSESSION_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + HBA1C_PATH, HBA1C);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + HBA1C_PATH + "/#", HBA1C_ID);
        
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + KETONE_PATH, KETONE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + KETONE_PATH + "/#", KETONE_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + BLOODPRESSURE_PATH, BLOOD_PRESSURE);
        // Blood pressure also takes any text key, matched against unique_id in query, update and
        // delete.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + BLOODPRESSURE_PATH + "/*", BLOOD_PRESSURE_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + LIPIDS_PATH, LIPIDS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + LIPIDS_PATH + "/#", LIPIDS_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_PROGRESS_PATH, VIRTUAL_COACH_PROGRESS);
        // Virtual coach progress keys are any text and are looked up in the column named id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_PROGRESS_PATH + "/*", VIRTUAL_COACH_PROGRESS_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + MEDICATION_PATH, MEDICATION);
        // Medication and its logger are distinct first segments, so registering the logger
        // patterns between the two medication patterns does not change which code a URI gets.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + MEDICATION_LOGGER_PATH, MEDICATION_LOGGER);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + MEDICATION_LOGGER_PATH + "/*", MEDICATION_LOGGER_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + MEDICATION_PATH + "/*", MEDICATION_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_TASK_PROGRESS_PATH, VIRTUAL_COACH_TASK_PROGRESS);
        // Task progress keys are any text, compared against the column named id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + VIRTUAL_COACH_TASK_PROGRESS_PATH + "/*", VIRTUAL_COACH_TASK_PROGRESS_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + SECTION_INPUT_PATH, SECTION_INPUT);
        // Section input keys are any text, compared against ref_id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + SECTION_INPUT_PATH + "/*", SECTION_INPUT_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + USER_LOCATION_PATH, USER_LOCATION);
        // User location keys are any text, compared against unique_id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + USER_LOCATION_PATH + "/*", USER_LOCATION_ID);

        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + AINA_LOG_PATH, AINA_LOG);
        // AINA log keys are any text, compared against habits_unique_id.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + AINA_LOG_PATH + "/*", AINA_LOG_ID);

    }

    /**
     * Set once in onCreate and used by every data method to open the database on demand.
     */
    private DBHelper dbHelper;

    /**
     * Runs before any data call; it only obtains the DBHelper instance and opens no database,
     * which happens later through getReadableDatabase or getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        dbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    /**
     * Resolves the URI to a table and optional key column, builds the selection, and runs it
     * through SQLiteQueryBuilder on the readable database. For whole-table codes the caller's
     * selection and arguments pass unchanged, and the table's default order applies when sortOrder
     * is empty. For keyed codes the key clause is prepended and the caller's order is used as
     * given, possibly null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy stays null on every path, so no query issued here groups rows.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        String sel = selection;
        String order;
        String groupBy = null;
        String table;
        String idColumn = null;

        switch (uriType) {
            case USER:
                table = "habits_user";
                // An empty or null sortOrder is replaced by a per-table default; keyed cases below
                // keep the caller's order because they usually return a single row.
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case USER_ID:
                table = "habits_user";
                // _ID and the _id spelled in delete and update name the same column, since SQLite
                // column names are case-insensitive.
                idColumn = "_ID";
                order = sortOrder;
                break;
            case GLUCOSE:
                table = "habits_glucose";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case GLUCOSE_ID:
                table = "habits_glucose";
                idColumn = "_ID";
                order = sortOrder;
                break;
                
            case KETONE:
                table = "habits_ketone";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case KETONE_ID:
                table = "habits_ketone";
                idColumn = "_ID";
                order = sortOrder;
                break;
                
            case INSULIN:
                table = "habits_insulin";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case INSULIN_ID:
                table = "habits_insulin";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case PHYSICAL_ACTIVITY:
                table = "habits_activity";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case PHYSICAL_ACTIVITY_ID:
                table = "habits_activity";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case WEIGHT:
                table = "habits_weight";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case WEIGHT_ID:
                table = "habits_weight";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case FOODINFO:
                table = "habits_foodinfo";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case FOODINFO_ID:
                table = "habits_foodinfo";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case COMPLETED_TASK:
                table = "habits_completedtask";
                // Completed tasks sort and key on unique_id rather than _id, matching the "*"
                // pattern that lets text keys through.
                order = TextUtils.isEmpty(sortOrder) ? "unique_id ASC" : sortOrder;
                break;
            case COMPLETED_TASK_ID:
                table = "habits_completedtask";
                idColumn = "unique_id";
                order = sortOrder;

                break;
            case COMPLETED_LESSON:
                table = "habits_completedlesson";
                order = TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
                break;
            case COMPLETED_LESSON_ID:
                table = "habits_completedlesson";
                idColumn = "_id";
                order = sortOrder;
                break;
            case VIRTUAL_COACH_NOTIFICATION:
                table = "habits_virtualcoachnotification";
                // Notifications default to newest first by _id, whereas most other tables default
                // to ascending _ID.
                order = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
                break;
            case VIRTUAL_COACH_NOTIFICATION_ID:
                table = "habits_virtualcoachnotification";
                idColumn = "_id";
                order = sortOrder;
                break;
            case PUSHNOTIFICATION:
                table = "habits_pushnotificationqueue";
                order = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
                break;
            case PUSHNOTIFICATION_ID:
                table = "habits_pushnotificationqueue";
                idColumn = "_id";
                order = sortOrder;
                break;
            case ACTIVITYSESSION:
                table = "habits_activity_session";
                // Activity sessions default to newest first by date_created, and their keyed form
                // looks up unique_id.
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case ACTIVITYSESSION_ID:
                table = "habits_activity_session";
                idColumn = "unique_id";
                order = sortOrder;
                break;
            case HBA1C:
                table = "habits_hba1c";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case HBA1C_ID:
                table = "habits_hba1c";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case BLOOD_PRESSURE:
                table = "habits_blood_pressure";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case BLOOD_PRESSURE_ID:
                table = "habits_blood_pressure";
                idColumn = "unique_id";
                order = sortOrder;
                break;
            case LIPIDS:
                table = "habits_lipids";
                order = TextUtils.isEmpty(sortOrder) ? "_ID ASC" : sortOrder;
                break;
            case LIPIDS_ID:
                table = "habits_lipids";
                idColumn = "_ID";
                order = sortOrder;
                break;
            case VIRTUAL_COACH_PROGRESS:
                table = "habits_virtualcoachprogress";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case VIRTUAL_COACH_PROGRESS_ID:
                table = "habits_virtualcoachprogress";
                // Progress rows are keyed on a column literally named id.
                idColumn = "id";
                order = sortOrder;
                break;
            case VIRTUAL_COACH_TASK_PROGRESS:
                table = "habits_virtualcoachtaskprogress";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case VIRTUAL_COACH_TASK_PROGRESS_ID:
                table = "habits_virtualcoachtaskprogress";
                idColumn = "id";
                order = sortOrder;
                break;
            case SECTION_INPUT:
                table = "habits_sectioninputstore";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case SECTION_INPUT_ID:
                table = "habits_sectioninputstore";
                // Section input is keyed on ref_id, so a URI such as
                // .../virtual_coach_section_input/x selects rows whose ref_id is x.
                idColumn = "ref_id";
                order = sortOrder;
                break;
            case MEDICATION:
                table = "habits_medication";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case MEDICATION_LOGGER:
                table = "habits_medication_logger";
                order = TextUtils.isEmpty(sortOrder) ? "date_created DESC" : sortOrder;
                break;
            case MEDICATION_ID:
                table = "habits_medication";
                idColumn = "unique_id";
                order = sortOrder;
                break;
            case MEDICATION_LOGGER_ID:
                table = "habits_medication_logger";
                // Logger rows are keyed on logger_id, not on the medication table's unique_id.
                idColumn = "logger_id";
                order = sortOrder;
                break;
            case USER_LOCATION:
                table = "habits_user_location";
                order = TextUtils.isEmpty(sortOrder) ? "unique_id ASC" : sortOrder;
                break;
            case USER_LOCATION_ID:
                table = "habits_user_location";
                idColumn = "unique_id";
                order = sortOrder;
                break;
            case AINA_LOG:
                table = "habits_aina_log";
                // The AINA log columns carry a habits_ prefix, so both its default order and its
                // key column use prefixed names.
                order = TextUtils.isEmpty(sortOrder) ? "habits_date_created DESC" : sortOrder;
                break;
            case AINA_LOG_ID:
                table = "habits_aina_log";
                idColumn = "habits_unique_id";
                order = sortOrder;
                break;
            // NO_MATCH and any code not listed land here, including a text segment where the
            // table's pattern uses "#".
            default:
                table = null;
                order = sortOrder;
                Log.v(getClass().getSimpleName(), "Default of content provider reached");
                Log.v(getClass().getSimpleName(), "URI is " + uri);

                break;
        }

        // Without a key column the caller's selection and arguments are used as given.
        String[] args = selectionArgs;
        if (idColumn != null) {
            // Worked example: URI .../glucose/7 with selection "value > ?" and args {"5"} becomes
            // "_ID=? AND (value > ?)" with args {"7", "5"}. The parentheses keep an OR inside the
            // caller's clause from widening the key restriction.
            sel = idColumn + "=?";
            if (!TextUtils.isEmpty(selection)) {
                sel += " AND (" + selection + ")";
            }
            // The key is the URI's last segment and is bound as an argument, never pasted into the
            // SQL text; it must come first because its "?" is the first placeholder in sel.
            args = prependArg(uri.getLastPathSegment(), selectionArgs);
        }

        // SQLiteQueryBuilder needs the table set before query builds the FROM clause.
        queryBuilder.setTables(table);
        // Arrays are concatenated here, so projection and args appear in the log as array
        // references rather than their contents.
        Log.v(getClass().getSimpleName(), "Query is on table " + table + " projection " + projection + ", selection " + sel + ", args " + args + ", sortOrder " + order);

        // A fresh readable handle is requested per call from the shared helper.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Having is passed as null and groupBy is always null, so the result has one cursor row
        // per matching table row.
        Cursor cursor = queryBuilder.query(database, projection, sel, args, groupBy, null, order);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the returned cursor and is responsible for closing it.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // Overwritten by the insert result below; the initial 0 is never returned.
        long id = 0;
        String path;
        String table;
        // Only whole-table codes are listed; a keyed URI such as .../glucose/3 matches GLUCOSE_ID
        // and so takes the default branch.
        switch (uriType) {
            case AINA_LOG:
                path = AINA_LOG_PATH;
                table = "habits_aina_log";
                break;
            case USER:
                path = USER_PATH;
                table = "habits_user";
                break;
            case GLUCOSE:
                path = GLUCOSE_PATH;
                table = "habits_glucose";
                break;
            case KETONE:
                path = KETONE_PATH;
                table = "habits_ketone";
                break;
            case INSULIN:
                path = INSULIN_PATH;
                table = "habits_insulin";
                break;
            case PHYSICAL_ACTIVITY:
                path = PHYSICAL_ACTIVITY_PATH;
                table = "habits_activity";
                break;
            case WEIGHT:
                path = WEIGHT_PATH;
                table = "habits_weight";
                break;
            case FOODINFO:
                path = FOODINFO_PATH;
                table = "habits_foodinfo";
                break;
            case COMPLETED_TASK:
                path = COMPLETED_TASK_PATH;
                table = "habits_completedtask";
                break;
            case COMPLETED_LESSON:
                path = COMPLETED_LESSON_PATH;
                table = "habits_completedlesson";
                break;
            case VIRTUAL_COACH_NOTIFICATION:
                path = VIRTUAL_COACH_NOTIFICATION_PATH;
                table = "habits_virtualcoachnotification";
                break;
            case PUSHNOTIFICATION:
                path = PUSHNOTIFICATION_PATH;
                table = "habits_pushnotificationqueue";
                break;
            case ACTIVITYSESSION:
                path = ACTIVITYSESSION_PATH;
                table = "habits_activity_session";
                break;
            case HBA1C:
                path = HBA1C_PATH;
                table = "habits_hba1c";
                break;
            case BLOOD_PRESSURE:
                path = BLOODPRESSURE_PATH;
                table = "habits_blood_pressure";
                break;
            case LIPIDS:
                path = LIPIDS_PATH;
                table = "habits_lipids";
                break;
            case VIRTUAL_COACH_PROGRESS:
                path = VIRTUAL_COACH_PROGRESS_PATH;
                table = "habits_virtualcoachprogress";
                break;
            case VIRTUAL_COACH_TASK_PROGRESS:
                path = VIRTUAL_COACH_TASK_PROGRESS_PATH;
                table = "habits_virtualcoachtaskprogress";
                break;
            case MEDICATION:
                path = MEDICATION_PATH;
                table = "habits_medication";
                break;
            case MEDICATION_LOGGER:
                path = MEDICATION_LOGGER_PATH;
                table = "habits_medication_logger";
                break;
            case SECTION_INPUT:
                path = SECTION_INPUT_PATH;
                table = "habits_sectioninputstore";
                break;
            case USER_LOCATION:
                path = USER_LOCATION_PATH;
                table = "habits_user_location";
                break;
            default:
                // unknown URIs end up in the medication logger table
                path = MEDICATION_LOGGER_PATH;
                table = "habits_medication_logger";
                // This branch is last in the switch, so execution reaches the insert without a
                // break.
                Log.d(TAG, "insert: " + uri.toString());
        }
        // values is passed straight through; the null column hack is null, so an empty
        // ContentValues is left to SQLite to reject.
        id = sqlDB.insert(table, null, values);

        // Observers are notified of the URI the caller passed, not of the new row's URI, and this
        // happens whether or not the insert succeeded.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + path + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Chooses between passing the caller's selection straight through (true) and prepending
        // the key clause (false).
        boolean allRows;
        String idColumn;
        String table;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case KETONE:
                allRows = true;
                table = "habits_ketone";
                idColumn = null;
                break;
            case KETONE_ID:
                allRows = false;
                table = "habits_ketone";
                idColumn = "_id";
                break;
            case INSULIN:
                allRows = true;
                table = "habits_insulin";
                idColumn = null;
                break;
            case INSULIN_ID:
                allRows = false;
                table = "habits_insulin";
                idColumn = "_id";
                break;
            case USER:
                allRows = true;
                table = "habits_user";
                idColumn = null;
                break;
            case USER_ID:
                allRows = false;
                table = "habits_user";
                idColumn = "_id";
                break;
            case GLUCOSE:
                allRows = true;
                table = "habits_glucose";
                idColumn = null;
                break;
            case GLUCOSE_ID:
                allRows = false;
                table = "habits_glucose";
                idColumn = "_id";
                break;
            case PHYSICAL_ACTIVITY:
                allRows = true;
                table = "habits_activity";
                idColumn = null;
                break;
            case PHYSICAL_ACTIVITY_ID:
                allRows = false;
                table = "habits_activity";
                idColumn = "_id";
                break;
            case WEIGHT:
                allRows = true;
                table = "habits_weight";
                idColumn = null;
                break;
            case WEIGHT_ID:
                allRows = false;
                table = "habits_weight";
                idColumn = "_id";
                break;
            case FOODINFO:
                allRows = true;
                table = "habits_foodinfo";
                idColumn = null;
                break;
            case FOODINFO_ID:
                allRows = false;
                table = "habits_foodinfo";
                idColumn = "_id";
                break;
            case ACTIVITYSESSION:
                allRows = true;
                table = "habits_activity_session";
                idColumn = null;
                break;
            case ACTIVITYSESSION_ID:
                allRows = false;
                table = "habits_activity_session";
                idColumn = "unique_id";
                break;
            case HBA1C:
                allRows = true;
                table = "habits_hba1c";
                idColumn = null;
                break;
            case HBA1C_ID:
                allRows = false;
                table = "habits_hba1c";
                idColumn = "_id";
                break;
            case BLOOD_PRESSURE:
                allRows = true;
                table = "habits_blood_pressure";
                idColumn = null;
                break;
            case BLOOD_PRESSURE_ID:
                allRows = false;
                table = "habits_blood_pressure";
                idColumn = "unique_id";
                break;
            case LIPIDS:
                allRows = true;
                table = "habits_lipids";
                idColumn = null;
                break;
            case LIPIDS_ID:
                allRows = false;
                table = "habits_lipids";
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_PROGRESS:
                allRows = true;
                table = "habits_virtualcoachprogress";
                idColumn = null;
                break;
            case VIRTUAL_COACH_PROGRESS_ID:
                allRows = false;
                table = "habits_virtualcoachprogress";
                idColumn = "id";
                break;
            case SECTION_INPUT:
                allRows = true;
                table = "habits_sectioninputstore";
                idColumn = null;
                break;
            case SECTION_INPUT_ID:
                allRows = false;
                table = "habits_sectioninputstore";
                idColumn = "ref_id";
                break;
            case MEDICATION:
                allRows = true;
                table = "habits_medication";
                idColumn = null;
                break;
            case MEDICATION_ID:
                allRows = false;
                table = "habits_medication";
                idColumn = "unique_id";
                break;
            case MEDICATION_LOGGER:
                allRows = true;
                table = "habits_medication_logger";
                idColumn = null;
                break;
            case MEDICATION_LOGGER_ID:
                allRows = false;
                table = "habits_medication_logger";
                idColumn = "logger_id";
                break;
            // The keyed AINA log case appears here, while the whole-table AINA log case sits near
            // the end of the switch; case order has no effect.
            case AINA_LOG_ID:
                allRows = false;
                table = "habits_aina_log";
                idColumn = "habits_unique_id";
                break;
            case USER_LOCATION:
                allRows = true;
                table = "habits_user_location";
                idColumn = null;
                break;
            case USER_LOCATION_ID:
                allRows = false;
                table = "habits_user_location";
                idColumn = "unique_id";
                break;
            case COMPLETED_TASK:
                allRows = true;
                table = "habits_completedtask";
                idColumn = null;
                break;
            case COMPLETED_TASK_ID:
                allRows = false;
                table = "habits_completedtask";
                idColumn = "unique_id";
                break;
            case COMPLETED_LESSON:
                allRows = true;
                table = "habits_completedlesson";
                idColumn = null;
                break;
            case COMPLETED_LESSON_ID:
                allRows = false;
                table = "habits_completedlesson";
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_NOTIFICATION:
                allRows = true;
                table = "habits_virtualcoachnotification";
                idColumn = null;
                break;
            case VIRTUAL_COACH_NOTIFICATION_ID:
                allRows = false;
                table = "habits_virtualcoachnotification";
                idColumn = "_id";
                break;
            case PUSHNOTIFICATION:
                allRows = true;
                table = "habits_pushnotificationqueue";
                idColumn = null;
                break;
            case PUSHNOTIFICATION_ID:
                allRows = false;
                table = "habits_pushnotificationqueue";
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_TASK_PROGRESS:
                allRows = true;
                table = "habits_virtualcoachtaskprogress";
                idColumn = null;
                break;
            case VIRTUAL_COACH_TASK_PROGRESS_ID:
                allRows = false;
                table = "habits_virtualcoachtaskprogress";
                idColumn = "id";
                break;
            case AINA_LOG:
                allRows = true;
                table = "habits_aina_log";
                idColumn = null;
                break;
            default:
                table = null;
                idColumn = null;
                allRows = false;
                break;
        }

        int rowsDeleted;
        // Whole-table path: a URI like .../weight with null selection empties the weight table.
        if (allRows) {
            rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
            Log.v(TAG, "Deleted " + rowsDeleted + " items.");
        } else {
            // Keyed path: for .../medication_logger/abc with selection "taken = ?" and args {"1"},
            // the delete runs "logger_id=? AND (taken = ?)" with {"abc", "1"}.
            String id = uri.getLastPathSegment();
            String where = idColumn + "=?";
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            rowsDeleted = sqlDB.delete(table, where, prependArg(id, selectionArgs));
        }
        // and notify listeners
        getContext().getContentResolver().notifyChange(uri, null);
        // The count comes directly from SQLiteDatabase.delete and is 0 when nothing matched.
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        // True for whole-table codes, false for keyed codes and unmatched URIs.
        boolean allRows;

        String table;
        String idColumn;

        switch (uriType) {
            case USER:
                allRows = true;
                table = "habits_user";
                idColumn = null;
                break;
            case USER_ID:
                allRows = false;
                table = "habits_user";
                idColumn = "_id";
                break;
            case GLUCOSE:
                allRows = true;
                table = "habits_glucose";
                idColumn = null;
                break;
            case GLUCOSE_ID:
                allRows = false;
                table = "habits_glucose";
                idColumn = "_id";
                break;
            case KETONE:
                allRows = true;
                table = "habits_ketone";
                idColumn = null;
                break;
            case KETONE_ID:
                allRows = false;
                table = "habits_ketone";
                idColumn = "_id";
                break;
            case INSULIN:
                table = "habits_insulin";
                allRows = true;
                idColumn = null;
                break;
            case INSULIN_ID:
                table = "habits_insulin";
                allRows = false;
                idColumn = "_id";
                break;
            case COMPLETED_TASK:
                table = "habits_completedtask";
                allRows = true;
                idColumn = null;
                break;
            case COMPLETED_TASK_ID:
                table = "habits_completedtask";
                allRows = false;
                idColumn = "unique_id";
                break;
            case PUSHNOTIFICATION:
                table = "habits_pushnotificationqueue";
                allRows = true;
                idColumn = null;
                break;
            case PUSHNOTIFICATION_ID:
                table = "habits_pushnotificationqueue";
                allRows = false;
                idColumn = "_id";
                break;
            // The keyed activity session case is listed before the whole-table one here; the
            // switch matches by value, so this order changes nothing.
            case ACTIVITYSESSION_ID:
                table = "habits_activity_session";
                allRows = false;
                idColumn = "unique_id";
                break;
            case ACTIVITYSESSION:
                table = "habits_activity_session";
                allRows = true;
                idColumn = null;
                break;
            case PHYSICAL_ACTIVITY:
                table = "habits_activity";
                allRows = true;
                idColumn = null;
                break;
            case PHYSICAL_ACTIVITY_ID:
                table = "habits_activity";
                allRows = false;
                idColumn = "_id";
                break;
            case FOODINFO:
                table = "habits_foodinfo";
                allRows = true;
                idColumn = null;
                break;
            case FOODINFO_ID:
                table = "habits_foodinfo";
                allRows = false;
                idColumn = "_id";
                break;
            case WEIGHT:
                table = "habits_weight";
                allRows = true;
                idColumn = null;
                break;
            case WEIGHT_ID:
                table = "habits_weight";
                allRows = false;
                idColumn = "_id";
                break;
            case HBA1C:
                table = "habits_hba1c";
                allRows = true;
                idColumn = null;
                break;
            case HBA1C_ID:
                table = "habits_hba1c";
                allRows = false;
                idColumn = "_id";
                break;
            case BLOOD_PRESSURE:
                table = "habits_blood_pressure";
                allRows = true;
                idColumn = null;
                break;
            case BLOOD_PRESSURE_ID:
                table = "habits_blood_pressure";
                allRows = false;
                idColumn = "unique_id";
                break;
            case LIPIDS:
                table = "habits_lipids";
                allRows = true;
                idColumn = null;
                break;
            case LIPIDS_ID:
                table = "habits_lipids";
                allRows = false;
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_PROGRESS:
                table = "habits_virtualcoachprogress";
                allRows = true;
                idColumn = null;
                break;
            case VIRTUAL_COACH_PROGRESS_ID:
                table = "habits_virtualcoachprogress";
                allRows = false;
                idColumn = "id";
                break;
            case MEDICATION:
                table = "habits_medication";
                allRows = true;
                idColumn = null;
                break;
            case MEDICATION_ID:
                table = "habits_medication";
                allRows = false;
                idColumn = "unique_id";
                break;
            case AINA_LOG:
                table = "habits_aina_log";
                allRows = true;
                idColumn = null;
                break;
            case AINA_LOG_ID:
                table = "habits_aina_log";
                allRows = false;
                idColumn = "habits_unique_id";
                break;
            case MEDICATION_LOGGER:
                table = "habits_medication_logger";
                allRows = true;
                idColumn = null;
                break;
            case MEDICATION_LOGGER_ID:
                table = "habits_medication_logger";
                allRows = false;
                idColumn = "logger_id";
                break;
            case USER_LOCATION:
                table = "habits_user_location";
                allRows = true;
                idColumn = null;
                break;
            case USER_LOCATION_ID:
                table = "habits_user_location";
                allRows = false;
                idColumn = "unique_id";
                break;
            case SECTION_INPUT:
                table = "habits_sectioninputstore";
                allRows = true;
                idColumn = null;
                break;
            case SECTION_INPUT_ID:
                table = "habits_sectioninputstore";
                allRows = false;
                idColumn = "ref_id";
                break;
            case COMPLETED_LESSON:
                table = "habits_completedlesson";
                allRows = true;
                idColumn = null;
                break;
            case COMPLETED_LESSON_ID:
                table = "habits_completedlesson";
                allRows = false;
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_NOTIFICATION:
                table = "habits_virtualcoachnotification";
                allRows = true;
                idColumn = null;
                break;
            case VIRTUAL_COACH_NOTIFICATION_ID:
                table = "habits_virtualcoachnotification";
                allRows = false;
                idColumn = "_id";
                break;
            case VIRTUAL_COACH_TASK_PROGRESS:
                table = "habits_virtualcoachtaskprogress";
                allRows = true;
                idColumn = null;
                break;
            case VIRTUAL_COACH_TASK_PROGRESS_ID:
                table = "habits_virtualcoachtaskprogress";
                allRows = false;
                idColumn = "id";
                break;
            default:
                table = null;
                allRows = false;
                idColumn = null;
                break;
        }

        // values is dereferenced here for the log line, so update expects a non-null
        // ContentValues.
        Log.v(TAG, table + " " + values.toString() + " " + selection + " " + selectionArgs);
        int rowsUpdated;
        if (allRows) {
            // The caller's selection decides which rows change; with null every row in the table
            // takes the new values.
            rowsUpdated = sqlDB.update(table, values, selection, selectionArgs);
        } else {
            String id = uri.getLastPathSegment();
            // Same composition as in query and delete: the key placeholder comes first, and the
            // caller's clause is wrapped in parentheses after AND.
            String where = idColumn + "=?";
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            // prependArg puts the key first so it binds to the leading "?" in where.
            rowsUpdated = sqlDB.update(table, values, where, prependArg(id, selectionArgs));
        }
        // Observers of the URI are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        // The count comes from SQLiteDatabase.update and is 0 when nothing matched.
        return rowsUpdated;
    }

    // Puts the id from the URI in front of the caller's selection arguments
    private static String[] prependArg(String id, String[] selectionArgs) {
        // With no caller arguments the result holds only the key, matching a where clause whose
        // only placeholder is the key's.
        if (selectionArgs == null) {
            return new String[]{id};
        }
        // The array grows by one so the key takes index 0 and the caller's arguments shift right,
        // e.g. id "7" with {"5", "x"} gives {"7", "5", "x"}. A new array is built, so the caller's
        // array is left unchanged.
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}
