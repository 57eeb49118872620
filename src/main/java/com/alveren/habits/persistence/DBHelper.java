/*
 * Keeps the app's SQLite schema and turns its rows into model objects for the rest of the app. The
 * schema version is the length of PATCHES. The SQLiteOpenHelper callbacks walk that array,
 * applying patches upward on create or upgrade and reverting them downward on downgrade. Read
 * paths build a selection and sort order and query either a content provider URI or this helper's
 * own database. They hand the cursor to a matching converter, which rewinds it, reads each row by
 * column name, parses the stored 'yyyy-MM-dd HH:mm:ss' text into Dates and builds one model per
 * row. The getMostRecent and getMostAncient variants keep only the first converted row, and the
 * converters leave closing the cursor to whoever passed it in.
 */
package com.alveren.habits.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alveren.habits.DateUtils;
import com.alveren.habits.models.ActivitySession;
import com.alveren.habits.models.AinaLog;
import com.alveren.habits.models.BloodPressure;
import com.alveren.habits.models.CompletedLesson;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.HbA1c;
import com.alveren.habits.models.Insulin;
import com.alveren.habits.models.Ketone;
import com.alveren.habits.models.Lipids;
import com.alveren.habits.models.MedicationLogger;
import com.alveren.habits.models.MedicationReminder;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.models.PhysicalActivity;
import com.alveren.habits.models.PhysicalActivityType;
import com.alveren.habits.models.PushNotification;
import com.alveren.habits.models.User;
import com.alveren.habits.models.VirtualCoachProgress;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.enums.DosageUnitType;
import com.alveren.habits.models.enums.InstructionsType;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.PushNotificationType;
import com.alveren.habits.models.enums.Region;
import com.alveren.habits.models.enums.ScheduleDaysType;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;
import com.alveren.habits.provider.StaticContentProvider;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.alveren.habits.virtualcoach.CompletedTask;
import com.alveren.habits.virtualcoach.Notification;
import com.alveren.habits.virtualcoach.Section;
import com.alveren.habits.virtualcoach.SectionInputStore;
import com.alveren.habits.virtualcoach.VirtualCoachTaskProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Singleton open helper for the database named by HabitsContract.DATABASE_NAME. Besides managing
 * the schema, it holds the row-to-model converters and the range, last-N and most-recent queries
 * built on them. Several of those queries go through HabitsContentProvider or
 * StaticContentProvider with mContext rather than through getReadableDatabase, so a change to a
 * table must keep both access paths in mind.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Fully qualified class name used as the log tag for most messages in this class. onCreate and
     * getMedicationList log under their own fixed tags instead.
     */
    private static final String TAG = DBHelper.class.getName();

    /**
     * The Context handed to the first getInstance call, kept for as long as the singleton lives.
     * It serves content resolver queries, SharedPreferences reads and writes, and
     * PhysicalActivityType lookups. Later callers' contexts are not stored.
     */
    private Context mContext;

    /**
     * Set on the first getInstance call; nothing in this class resets it, not even deleteDatabase.
     */
    private static DBHelper mInstance = null;

    /**
     * Lazily builds the one helper on first use. Every later call returns that same object and
     * ignores its context argument, so the helper keeps whichever context arrived first.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context, HabitsContract.DATABASE_NAME);
        }
        return mInstance;
    }

    /**
     * The version passed to SQLiteOpenHelper is PATCHES.length, which is 23 with the array as
     * shown. Appending a patch raises the version by one, and existing installs then run onUpgrade
     * for just that patch. The null factory gives the platform's default cursors.
     */
    private DBHelper(Context context, String dbName) {
        super(context, dbName, null, PATCHES.length);
        mContext = context;
    }

    /**
     * One schema step. apply and revert default to doing nothing, so each anonymous subclass
     * overrides only what it needs. A patch that does not override revert is skipped silently when
     * the database is downgraded past it.
     */
    private static class Patch {
        /**
         * Numbered from 1 so that it equals the patch's array index plus one. The open helper
         * callbacks index PATCHES directly and do not read this id, so keeping ids in step with
         * positions is left to whoever edits the array.
         */
        private int mPatchId;

        Patch(int id) {
            mPatchId = id;
        }

        public int getPatchId() {
            return mPatchId;
        }

        /**
         * SQLiteOpenHelper runs onCreate and onUpgrade inside one transaction. If any execSQL here
         * throws, the whole step is rolled back and the stored version is not advanced.
         */
        public void apply(SQLiteDatabase db) {
        }

        public void revert(SQLiteDatabase db) {
        }
    }

    // Schema patches; the database version is the number of patches, and
    // PATCHES[i] moves the schema from version i to version i + 1.
    private static final Patch[] PATCHES = new Patch[]{
            new Patch(1) {
                // Builds the first schema. Every table after habits_user declares a foreign key to
                // habits_user(_id). SQLite only enforces such REFERENCES clauses when foreign key
                // support is switched on for the connection, and this class does not switch it on.
                @Override
                public void apply(SQLiteDatabase db) {
                    // Users are keyed by an integer _id. That value is what the user-filtered
                    // queries further down compare against user_id.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_user ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,username varchar(255) NOT NULL " +
                            " )");
                    // Unlike the other statements in this patch, this CREATE has no IF NOT EXISTS,
                    // so running it on a database that already holds habits_foodinfo throws and
                    // rolls back the step. Patches 15 and 22 later add meal_type, carbohydrates
                    // and proteins, all of which getFoodInfoList reads.
                    db.execSQL("CREATE TABLE habits_foodinfo ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,user_id integer NOT NULL" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            "," +
                            "food_name varchar(255) NOT NULL" +
                            " ,base_unit numeric(10,4) NOT NULL" +
                            " ,portion_size numeric(10,4) NOT NULL" +
                            " ,portion_label varchar(255) NOT NULL" +
                            " ,fats numeric(10,4) NOT NULL" +
                            " ,calories numeric(10,4) NOT NULL" +
                            " ,metadata longtext" +
                            "," +
                            "unique_id varchar(255) " +
                            ",sync_status numeric(10,4) " +
                            ",date_updated datetime NOT NULL " +
                            " ,is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");

                    // A per-user notification table, separate from
                    // habits_virtualcoachnotification, which is the table getNotificationList and
                    // the coach-message queries read.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_notification ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,notification_text longtext NOT NULL" +
                            " ,content_uri longtext" +
                            ",date_read datetime" +
                            ",type numeric(10,4)" +
                            ",user_id integer NOT NULL " +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                    // Glucose value is declared integer. Later patches add meta_data and server_id
                    // (patch 16) and glucose_source (patch 20), and getGlucoseList reads
                    // glucose_source by name.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_glucose ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value integer NOT NULL" +
                            " ,type integer" +
                            ",unique_id varchar(255) " +
                            ",sync_status numeric(10,4) " +
                            ",is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                    // value holds the step count that getPhysicalActivityList, getTotalSteps and
                    // getHighestSteps read. This table has no sync_status or unique_id columns.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_activity ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value integer NOT NULL" +
                            " ,type integer" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                    // Weight rows get their sync_status column only in patch 19. getWeightList
                    // reads that column without a fallback, so weight reads depend on patch 19
                    // having run.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_weight ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value integer NOT NULL " +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                }

                // Drops the dependent tables before habits_user, the reverse of the order apply
                // created them in.
                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_weight");
                    db.execSQL("DROP TABLE IF EXISTS habits_activity");
                    db.execSQL("DROP TABLE IF EXISTS habits_glucose");
                    db.execSQL("DROP TABLE IF EXISTS habits_notification");
                    db.execSQL("DROP TABLE IF EXISTS habits_foodinfo");
                    db.execSQL("DROP TABLE IF EXISTS habits_user");
                }
            },
            new Patch(2) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Insulin rows carry two codes, type and insulin_type. getInsulinList maps
                    // them through HabitsContract.Insulin.Type and
                    // HabitsContract.Insulin.InsulinType.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_insulin ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value integer NOT NULL" +
                            " ,type integer" +
                            ",insulin_type numeric(10,4)" +
                            "," +
                            "unique_id varchar(255) " +
                            ",sync_status numeric(10,4) " +
                            ",is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_insulin");
                }
            },
            new Patch(3) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Completed tasks are keyed by their string unique_id alone, so recording the
                    // same task id twice fails on the primary key.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_completedtask ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_completed datetime NOT NULL " +
                            " )");
                    // content_id is UNIQUE, so one lesson content can be stored as completed only
                    // once, whichever session_id it arrives with.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_completedlesson ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,session_id integer NOT NULL" +
                            " ,content_id integer NOT NULL UNIQUE" +
                            " ,date_completed datetime NOT NULL " +
                            " )");
                    // Coach chat and notification entries. description and type are required;
                    // title, date_read, content_uri and metadata may be NULL, and
                    // getNotificationList treats a NULL date_read as unread.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_virtualcoachnotification ( _id integer NOT NULL PRIMARY KEY UNIQUE"
                            + " ,title varchar(255)"
                            + ",description varchar(255) NOT NULL"
                            + " ,date_created datetime NOT NULL"
                            + " ,date_read datetime"
                            + ",type integer NOT NULL"
                            + " ,content_uri varchar(255)"
                            + ",metadata varchar(255)"
                            + " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_completedlesson");
                    db.execSQL("DROP TABLE IF EXISTS habits_completedtask");
                    db.execSQL("DROP TABLE IF EXISTS habits_virtualcoachnotification");
                }
            },
            new Patch(4) {
                // Empty step: the version still moves past it. It must stay in the array, because
                // a patch's position is the version it produces, and removing it would shift every
                // later patch down by one.
                @Override
                public void apply(SQLiteDatabase db) {

                }

                @Override
                public void revert(SQLiteDatabase db) {

                }
            },
            new Patch(5) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Push notification queue. A NULL date_read marks an entry as unread, and type
                    // holds PushNotificationType codes that the medication and non-medication
                    // queries filter on.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_pushnotificationqueue ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,notification_title longtext NOT NULL" +
                            " ,notification_description longtext NOT NULL" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_read datetime" +
                            ",type integer" +
                            " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_pushnotificationqueue");
                }
            },
            new Patch(6) {
                // Another empty step, kept for the same positional reason as patch 4.
                @Override
                public void apply(SQLiteDatabase db) {
                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            },
            new Patch(7) {
                // Empty as well; removing it would renumber every patch after it.
                @Override
                public void apply(SQLiteDatabase db) {

                }

                @Override
                public void revert(SQLiteDatabase db) {

                }
            },
            new Patch(8) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Sessions are keyed by unique_id text that getActivitySessionList feeds to
                    // UUID.fromString, so the stored value must be a UUID string. start_time and
                    // end_time are both required.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_activity_session ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,type integer NOT NULL" +
                            " ,description varchar(255)" +
                            ",start_time datetime NOT NULL" +
                            " ,end_time datetime NOT NULL" +
                            " ,date_created datetime NOT NULL" +
                            " ,sync_status numeric(10,4)" +
                            " ,is_deleted numeric(10,4)" +
                            " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_activity_session");
                }
            },
            new Patch(9) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Blood pressure rows have no user_id column, so the blood-pressure queries in
                    // this class return rows of every user.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_blood_pressure ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,systolic_bp integer NOT NULL" +
                            " ,diastolic_bp integer NOT NULL" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,sync_status numeric(10,4)" +
                            " ,is_deleted numeric(10,4)" +
                            " )");
                    // A1C value is numeric(10,4) and is read back with getDouble, so decimal
                    // results keep their fraction.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_hba1c ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value numeric(10,4) NOT NULL" +
                            " ,unique_id varchar(255)" +
                            " ,sync_status numeric(10,4)" +
                            " ,is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                    // is_fasting is an integer flag; getLipidsList turns 1 into true and any other
                    // value into false.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_lipids ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value integer NOT NULL" +
                            " ,type integer" +
                            ",is_fasting integer" +
                            ",unique_id varchar(255)" +
                            " ,sync_status numeric(10,4)" +
                            " ,is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_blood_pressure");
                    db.execSQL("DROP TABLE IF EXISTS habits_hba1c");
                    db.execSQL("DROP TABLE IF EXISTS habits_lipids");
                }
            },
            new Patch(10) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // id holds a UUID string, and getVirtualCoachProgressList parses it back with
                    // UUID.fromString. day is the integer that getVirtualCoachProgressForDay
                    // selects on.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_virtualcoachprogress ( id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,day integer NOT NULL" +
                            " ,content_id varchar(255) NOT NULL" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL " +
                            " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_virtualcoachprogress");
                }
            },
            new Patch(11) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // reminder_timings and specific_days hold comma-separated lists that
                    // getMedicationList splits. The numeric flag columns refill_reminder and
                    // medication_reminder are read back as true when greater than zero.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_medication ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE"
                            + " ,medication_name varchar(255) NOT NULL"
                            + " ,medication_type numeric(10,4)"
                            + " ,reminder_timings varchar(255)"
                            + " ,schedule_start_date datetime"
                            + " ,schedule_end_date datetime"
                            + " ,schedule_days numeric(10,4)"
                            + " ,specific_days varchar(255)"
                            + " ,days_interval integer"
                            + " ,dosage_unit numeric(10,4)"
                            + " ,dosage_value integer"
                            + " ,refill_reminder numeric(10,4)"
                            + " ,medication_reminder numeric(10,4)"
                            + " ,instructions numeric(10,4)"
                            + " ,repeating_days_to_refill integer"
                            + " ,days_to_refill_intial integer"
                            + " ,date_created datetime NOT NULL"
                            + " ,date_updated datetime NOT NULL"
                            + " ,sync_status numeric(10,4) "
                            + " )");

                    // Care giver details keyed by a text unique_id; all contact fields are NOT
                    // NULL.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_care_giver (unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE"
                            + " ,name varchar(255) NOT NULL"
                            + " ,email varchar(255) NOT NULL"
                            + " ,phone_number varchar(255) NOT NULL"
                            + " ,relationship varchar(255) NOT NULL"
                            + " ,stay_with_user numeric(10,4) NOT NULL"
                            + " ,date_created datetime NOT NULL"
                            + " ,date_updated datetime NOT NULL"
                            + " ,sync_status numeric(10,4) "
                            + " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_medication");
                    db.execSQL("DROP TABLE IF EXISTS habits_care_giver");
                }
            },
            new Patch(12) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Task progress holds only a UUID-string id and its creation time.
                    // getVirtualCoachTaskProgress looks rows up by that id.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_virtualcoachtaskprogress ( id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                             " ,date_created datetime NOT NULL " +
                             " )");
                    // Stores key/value inputs grouped by ref_id. The section input queries select
                    // and delete by that column, and they order by date_created.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_sectioninputstore ( id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,ref_id varchar(255)" +
                            "," +
                            "section_type varchar(255)" +
                            ",key varchar(255)" +
                            ",value varchar(255)" +
                            ",sync_status numeric(10,4)" +
                            ",date_created datetime NOT NULL " +
                            " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_virtualcoachtaskprogress");
                    db.execSQL("DROP TABLE IF EXISTS habits_sectioninputstore");
                }
            },
            new Patch(13) {
                // Empty step, kept so that the later patches stay at their version numbers.
                @Override
                public void apply(SQLiteDatabase db) {

                }

                @Override
                public void revert(SQLiteDatabase db) {

                }
            },
            new Patch(14) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Repeats the two CREATE statements of patch 11. With IF NOT EXISTS they
                    // change nothing where patch 11 already ran, and existing rows are left
                    // untouched.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_medication ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE"
                            + " ,medication_name varchar(255) NOT NULL"
                            + " ,medication_type numeric(10,4)"
                            + " ,reminder_timings varchar(255)"
                            + " ,schedule_start_date datetime"
                            + " ,schedule_end_date datetime"
                            + " ,schedule_days numeric(10,4)"
                            + " ,specific_days varchar(255)"
                            + " ,days_interval integer"
                            + " ,dosage_unit numeric(10,4)"
                            + " ,dosage_value integer"
                            + " ,refill_reminder numeric(10,4)"
                            + " ,medication_reminder numeric(10,4)"
                            + " ,instructions numeric(10,4)"
                            + " ,repeating_days_to_refill integer"
                            + " ,days_to_refill_intial integer"
                            + " ,date_created datetime NOT NULL"
                            + " ,date_updated datetime NOT NULL"
                            + " ,sync_status numeric(10,4) "
                            + " )");

                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_care_giver (unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE"
                            + " ,name varchar(255) NOT NULL"
                            + " ,email varchar(255) NOT NULL"
                            + " ,phone_number varchar(255) NOT NULL"
                            + " ,relationship varchar(255) NOT NULL"
                            + " ,stay_with_user numeric(10,4) NOT NULL"
                            + " ,date_created datetime NOT NULL"
                            + " ,date_updated datetime NOT NULL"
                            + " ,sync_status numeric(10,4) "
                            + " )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_medication");
                    db.execSQL("DROP TABLE IF EXISTS habits_care_giver");
                }
            },
            new Patch(15) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Existing food rows get NULL for meal_type. getFoodInfoList reads it with
                    // getInt and maps it through MealType.getMealTypeByCode. With no revert
                    // override, a downgrade leaves the column in place.
                    db.execSQL("ALTER TABLE habits_foodinfo ADD COLUMN meal_type integer");
                }
            },
            new Patch(16) {
                // Adds a location table and four columns. SQLite's ADD COLUMN fails if the column
                // already exists, so this patch can only succeed once per database, which the
                // version counter arranges. The ALTER statements need habits_glucose and
                // habits_medication, which earlier patches create.
                @Override
                public void apply(SQLiteDatabase db) {
                    // Here unique_id is the primary key and _id is a plain integer column, the
                    // reverse of the user-keyed tables.
                    String SQL = "CREATE TABLE habits_user_location ( unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,_id integer " +
                            ", longitude real" +
                            ",latitude real" +
                            ",date_recorded datetime NOT NULL" +
                            " ,sync_status numeric(10,4) " +
                            ") ";
                    db.execSQL(SQL);
                    db.execSQL("ALTER TABLE habits_glucose " +
                            "ADD COLUMN meta_data varchar(255)");

                    // DEFAULT 0 gives existing medication rows is_deleted = 0. getMedicationList
                    // reads this column unconditionally.
                    db.execSQL("ALTER TABLE " +
                            "habits_medication ADD COLUMN is_deleted numeric(10,4) DEFAULT 0");

                    // server_id is declared integer, but getMedicationList reads it with getString
                    // and passes it to setServerId as text.
                    String alterGlucose = "ALTER TABLE habits_glucose"
                            + " ADD COLUMN "
                            + "server_id"
                            + " integer";
                    db.execSQL(alterGlucose);
                    String alterMedication = "ALTER TABLE habits_medication"
                            + " ADD COLUMN "
                            + "server_id"
                            + " integer";
                    db.execSQL(alterMedication);
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_user_location");
                }
            },
            new Patch(17) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Every column except sync_status, latitude and longitude carries a habits_
                    // prefix, and getAinaLogList reads them by those exact names. latitude and
                    // longitude are stored as text here, whereas habits_user_location stores them
                    // as real.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_aina_log ( habits_unique_id varchar(255) NOT NULL PRIMARY KEY UNIQUE" +
                            " ,habits_test_type varchar(255)" +
                            ",habits_reading real" +
                            ",habits_alt_unit integer" +
                            ",habits_api_version varchar(255)" +
                            ",habits_code_entered varchar(255)" +
                            ",habits_device_id integer" +
                            ",habits_ui_states_list varchar(255)" +
                            ",habits_ui_states_data varchar(255)" +
                            ",habits_source varchar(255)" +
                            ",sync_status varchar(255)" +
                            ",habits_date_deleted datetime" +
                            ",habits_date_created datetime" +
                            ",habits_aina_start_time datetime" +
                            ",habits_aina_end_time datetime" +
                            ",latitude varchar(255)" +
                            ",longitude varchar(255)" +
                            " )");

                }

                @Override
                public void revert(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS habits_aina_log");
                }
            },
            new Patch(18) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Adds reminder_times beside the older reminder_timings. getMedicationList
                    // passes both on: reminder_timings split into a list, reminder_times as raw
                    // text.
                    db.execSQL("ALTER TABLE habits_medication"
                            + " ADD COLUMN "
                            + "reminder_times"
                            + " varchar(255)");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            },
            new Patch(19) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // DEFAULT 0 backfills a sync status code of 0 for every weight row that exists
                    // when the patch runs.
                    db.execSQL("ALTER TABLE habits_weight ADD COLUMN sync_status numeric(10,4) DEFAULT 0");
                }

                @Override
                public void revert(SQLiteDatabase db) {

                }
            },
            new Patch(20) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // glucose_source is nullable, so rows stored before this patch read back with
                    // a null source.
                    db.execSQL("ALTER TABLE habits_glucose ADD COLUMN glucose_source varchar(255)");
                }

                @Override
                public void revert(SQLiteDatabase db) {

                }
            }, new Patch(21) {
        @Override
        public void apply(SQLiteDatabase db) {
            // Each medication log row has its own integer logger_id as primary key. unique_id is
            // not unique here, so many log rows can point at one medication.
            String SQL = "CREATE TABLE IF NOT EXISTS habits_medication_logger (logger_id integer NOT NULL PRIMARY KEY UNIQUE" +
                    " ,unique_id varchar(255) NOT NULL" +
                    " ,date_taken datetime NOT NULL" +
                    " ,medication_name varchar(255) NOT NULL" +
                    " ,is_taken integer NOT NULL" +
                    " ,date_created datetime NOT NULL" +
                    " ,date_updated datetime " +
                    " ,content_uri varchar(255)" +
                    ",meta_data varchar(255)" +
                    ",sync_status numeric(10,4) " +
                    ",notification_id integer " +
                    " )";
            db.execSQL(SQL);
            Log.d(TAG, "apply: ");
        }

        @Override
        public void revert(SQLiteDatabase db) {
        }

    }, new Patch(22) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Both macro columns are nullable and have no default, so older food rows hold
                    // NULL in them.
                    db.execSQL("ALTER TABLE habits_foodinfo ADD COLUMN carbohydrates numeric(10,4)");
                    db.execSQL("ALTER TABLE habits_foodinfo ADD COLUMN proteins numeric(10,4)");
                }
            },
            new Patch(23) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Ketone rows follow the habits_hba1c layout, including a numeric value read
                    // back with getDouble.
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_ketone ( _id integer NOT NULL PRIMARY KEY UNIQUE" +
                            " ,date_created datetime NOT NULL" +
                            " ,date_recorded datetime NOT NULL" +
                            " ,date_updated datetime NOT NULL" +
                            " ,user_id integer NOT NULL" +
                            " ,value numeric(10,4) NOT NULL" +
                            " ,unique_id varchar(255)" +
                            " ,sync_status numeric(10,4)" +
                            " ,is_deleted numeric(10,4)" +
                            ", FOREIGN KEY ( user_id )  REFERENCES habits_user ( _id ) )");

                }
            }};

    /**
     * On a brand-new database, applies every patch in array order, empty ones included. A fresh
     * install therefore reaches its schema by the same steps an upgrade takes. The log line runs
     * once per patch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Patch patch;
        for (int i = 0; i < PATCHES.length; i++) {
            Log.v("Habits", "Applying create patches");
            patch = PATCHES[i];
            patch.apply(db);
        }
    }

    /**
     * Applies only the patches the stored version lacks. Example: from version 20 to 23, i runs
     * 20, 21 and 22, which apply patches 21, 22 and 23.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Patch patch;
        for (int i = oldVersion; i < newVersion; i++) {
            patch = PATCHES[i];
            patch.apply(db);
        }
    }

    /**
     * Reverts from the newest patch downward. Example: from 23 to 20, i runs 23, 22 and 21,
     * reverting PATCHES[22], [21] and [20], that is patches 23, 22 and 21. All three reverts are
     * empty, so the schema stays as it was while the version drops to 20.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Patch patch;

        for (int i = oldVersion; i > newVersion; i--) {
            patch = PATCHES[i - 1];
            patch.revert(db);
        }
    }

    /**
     * Removes the database file through the Context and returns whether that succeeded. The
     * singleton field is not touched.
     */
    public static boolean deleteDatabase(Context context) {
        return context.deleteDatabase(HabitsContract.DATABASE_NAME);
    }

    /**
     * Builds CompletedTask objects from unique_id and date_completed. Dates are parsed in the
     * device's default time zone, since this parser sets none. The first unparseable date is
     * logged and rethrown, so the caller gets no partial list.
     */
    public List<CompletedTask> getCompletedTaskList(Cursor cursor)
            throws ParseException {

        List<CompletedTask> completedTaskList = new ArrayList<CompletedTask>();

        // Rewinding to before the first row lets callers pass a cursor at any position; the loop
        // then visits the rows from the start.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
            String dateCompleted = cursor.getString(cursor
                    .getColumnIndex("date_completed"));
            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date completed = parser.parse(dateCompleted);
                CompletedTask completedTask = new CompletedTask(uniqueId, completed);
                completedTaskList.add(completedTask);
            } catch (ParseException e) {
                // Rethrowing after logging means one bad row discards every row already converted.
                Log.e(TAG,
                        "Error parsing dates. Cannot create Completed Task object");
                throw e;
            }
        }
        return completedTaskList;
    }

    /**
     * Static, so it can be called without the singleton; getMostRecentGlucose calls it through the
     * class name.
     */
    public static List<Glucose> getGlucoseList(Cursor cursor)
            throws ParseException {

        List<Glucose> glucoseList = new ArrayList<Glucose>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            float value = cursor.getInt(cursor
                    .getColumnIndex("value"));
            int glucoseType = cursor.getInt(cursor
                    .getColumnIndex("type"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            String glucoseSource = cursor.getString(cursor
                    .getColumnIndex("glucose_source"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            // Stored times are read as UTC. getGlucoseInRange formats its bounds in the same zone,
            // so the rows it selects and the Dates built here agree.
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            // sync_status and unique_id are read inside a catch-all. If the sync_status read
            // throws, unique_id is never read, and both stay null for this row.
            try {
                syncStatus = cursor.getInt(cursor
                                .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                                .getColumnIndex("unique_id"));
            } catch (Exception e) {
            }
            // All three timestamps must parse. A failure on any of them is logged and rethrown, as
            // in the other converters.
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                Glucose glucose = new Glucose(recorded, value,
                        user_id, id, created, updated,
                        HabitsContract.Glucose.GlucoseType.getType(glucoseType), syncStatusType,
                        uniqueId, glucoseSource);
                Log.v(TAG, String.valueOf(glucose.getValue()) +
                        " Date rec :" + glucose.getDateRecorded());
                glucoseList.add(glucose);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Glucose object");
                throw e;
            }
        }
        return glucoseList;
    }

    /**
     * Same row shape as glucose, but value is read with getDouble and there is no type column.
     */
    public List<HbA1c> getHbA1cList(Cursor cursor) throws ParseException {

        List<HbA1c> hba1cList = new ArrayList<HbA1c>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor.getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor.getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor.getColumnIndex("date_recorded"));
            // getDouble keeps the fractional part of the numeric(10,4) value.
            double value = cursor.getDouble(cursor.getColumnIndex("value"));
            int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));

            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            try {
                syncStatus = cursor.getInt(cursor
                                .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                                .getColumnIndex("unique_id"));
            } catch (Exception e) {
            }
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                HbA1c hbA1c = new HbA1c(recorded, value, user_id,
                        id, created, updated, syncStatusType, uniqueId);
                hba1cList.add(hbA1c);
            } catch (ParseException e) {
                Log.e(TAG, "Error parsing dates. Cannot create Glucose object");
                throw e;
            }
        }
        return hba1cList;
    }

    /**
     * Static like getGlucoseList. It mirrors getHbA1cList against the ketone table's identical
     * columns.
     */
    public static List<Ketone> getKetoneList(Cursor cursor)
            throws ParseException {

        List<Ketone> ketoneList = new ArrayList<Ketone>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            double value = cursor.getDouble(cursor
                    .getColumnIndex("value"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            try {
                syncStatus = cursor.getInt(cursor
                                .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                                .getColumnIndex("unique_id"));
            } catch (Exception e) {
            }
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                Ketone ketone = new Ketone(recorded, value,
                        user_id, id, created, updated, syncStatusType, uniqueId);
                ketoneList.add(ketone);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Glucose object");
                throw e;
            }
        }
        return ketoneList;
    }

    /**
     * Reads the habits_-prefixed columns of habits_aina_log and parses three timestamps: created,
     * start and end. The row has no date_updated. All three timestamps are read as UTC.
     */
    public List<AinaLog> getAinaLogList(Cursor cursor) throws ParseException {

        List<AinaLog> ainaLogList = new ArrayList<AinaLog>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String testType = cursor.getString(cursor.getColumnIndex(
                    "habits_test_type"));
            double reading = cursor.getDouble(cursor.getColumnIndex(
                    "habits_reading"));
            int unit = cursor.getInt(cursor.getColumnIndex(
                    "habits_alt_unit"));
            String apiVersion = cursor.getString(cursor.getColumnIndex(
                    "habits_api_version"));
            String codeEntered = cursor.getString(cursor.getColumnIndex(
                    "habits_code_entered"));
            int deviceId = cursor.getInt(cursor.getColumnIndex(
                    "habits_device_id"));
            String uiStatesList = cursor.getString(cursor.getColumnIndex(
                    "habits_ui_states_list"));
            String uiStatesData = cursor.getString(cursor.getColumnIndex(
                    "habits_ui_states_data"));
            String source = cursor.getString(cursor.getColumnIndex(
                    "habits_source"));
            String dateCreated = cursor.getString(cursor.getColumnIndex(
                    "habits_date_created"));
            String ainaStartTime = cursor.getString(cursor.getColumnIndex(
                    "habits_aina_start_time"));
            String ainaEndTime = cursor.getString(cursor.getColumnIndex(
                    "habits_aina_end_time"));
            String latitude = cursor.getString(cursor.getColumnIndex(
                    "latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex(
                    "longitude"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            // The unique id lives in habits_unique_id in this table, not in unique_id as in the
            // measurement tables.
            try {
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                        .getColumnIndex("habits_unique_id"));
            } catch (Exception e) {
            }
            // A row is kept only if created, start and end all parse; otherwise the ParseException
            // is rethrown.
            try {
                Date created = parser.parse(dateCreated);
                Date startAina = parser.parse(ainaStartTime);
                Date endAina = parser.parse(ainaEndTime);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                AinaLog ainaLog = new AinaLog(testType, reading,
                        unit, apiVersion, codeEntered, deviceId, uiStatesList,
                        uiStatesData, source, startAina, endAina, latitude, longitude,
                        uniqueId, syncStatusType, created);
                ainaLogList.add(ainaLog);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create AinaLog object");
                throw e;
            }
        }
        return ainaLogList;
    }

    /**
     * Builds Insulin objects carrying both codes of the row, type and insulin_type, mapped through
     * the HabitsContract.Insulin enums.
     */
    public List<Insulin> getInsulinList(Cursor cursor)
            throws ParseException {

        List<Insulin> insulinList = new ArrayList<Insulin>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            double value = cursor.getDouble(cursor
                    .getColumnIndex("value"));
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            // insulin_type is stored as numeric(10,4) and read here with getInt.
            int insulinType = cursor.getInt(cursor
                    .getColumnIndex("insulin_type"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            try {
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                        .getColumnIndex("unique_id"));
            } catch (Exception e) {
            }
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                Insulin insulin = new Insulin(recorded, value,
                        user_id, id, created, updated, HabitsContract.Insulin.Type.getType(type),
                        HabitsContract.Insulin.InsulinType.getType(insulinType), syncStatusType, uniqueId);
                Log.v(TAG, String.valueOf(insulin.getValue()) +
                        " Date rec :" + insulin.getDateRecorded());
                insulinList.add(insulin);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Insulin object");
                throw e;
            }
        }
        return insulinList;
    }

    /**
     * Builds Lipids objects. The lipid type code is mapped through
     * HabitsContract.Lipids.LipidType, and value is read with getFloat.
     */
    public List<Lipids> getLipidsList(Cursor cursor)
            throws ParseException {

        List<Lipids> lipidsList = new ArrayList<Lipids>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            float value = cursor.getFloat(cursor
                    .getColumnIndex("value"));
            int lipidType = cursor.getInt(cursor
                    .getColumnIndex("type"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            // Only a stored 1 counts as fasting; 0, NULL and any other number become false when
            // the flag is passed on.
            int isFasting = cursor.getInt(cursor
                    .getColumnIndex("is_fasting"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            String uniqueId = null;
            try {
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                        .getColumnIndex("unique_id"));
            } catch (Exception e) {
            }
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

                Lipids lipids = new Lipids(recorded, value,
                        user_id, HabitsContract.Lipids.LipidType.getType(lipidType), isFasting == 1,
                        id, created, updated, syncStatusType, uniqueId);
                Log.v(TAG, String.valueOf(lipids.getValue()) +
                        " Date rec :" + lipids.getDateRecorded());
                lipidsList.add(lipids);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Lipids object");
                throw e;
            }
        }
        return lipidsList;
    }

    /**
     * Step rows become PhysicalActivity objects. value is passed as the total step count, and the
     * type code is resolved through PhysicalActivityType with mContext.
     */
    public List<PhysicalActivity> getPhysicalActivityList(Cursor cursor)
            throws ParseException {

        List<PhysicalActivity> physicalActivityList = new ArrayList<PhysicalActivity>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            int totalSteps = cursor.getInt(cursor
                    .getColumnIndex("value"));
            int activityType = cursor.getInt(cursor
                    .getColumnIndex("type"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));

            // This parser sets no time zone, so activity timestamps are read in the device's
            // default zone, unlike the UTC converters.
            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);
                Log.d(TAG, "total steps" + totalSteps);
                PhysicalActivity physicalActivity = new PhysicalActivity(recorded, totalSteps,
                        user_id, id, created, updated,
                        PhysicalActivityType.getType(activityType, mContext));
                physicalActivityList.add(physicalActivity);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Physical Activity object");
                throw e;
            }
        }
        return physicalActivityList;
    }

    /**
     * Unlike its siblings, this converter does not throw. A row whose date fails to parse is
     * logged and skipped, so the list can be shorter than the cursor's row count.
     */
    public List<CompletedLesson> getCompletedLessons(Cursor cursor) {

        List<CompletedLesson> completedLessons = new ArrayList<CompletedLesson>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            int contentId = cursor.getInt(cursor.getColumnIndex("content_id"));
            int sessionId = cursor.getInt(cursor.getColumnIndex("session_id"));
            String dateCompleted = cursor.getString(cursor
                    .getColumnIndex("date_completed"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date completed = parser.parse(dateCompleted);
                CompletedLesson lesson = new CompletedLesson(contentId, sessionId, completed);
                completedLessons.add(lesson);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Completed Task object");
            }
        }
        return completedLessons;
    }

    /**
     * Static. Reads sync_status directly with no fallback and parses dates in the device's default
     * time zone.
     */
    public static List<Weight> getWeightList(Cursor cursor) throws ParseException {

        List<Weight> weightList = new ArrayList<Weight>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            float value = cursor.getFloat(cursor
                    .getColumnIndex("value"));
            int user_id = cursor.getInt(cursor
                    .getColumnIndex("user_id"));
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            // Unguarded read: habits_weight gains this column in patch 19, so the cursor must come
            // from a database at version 19 or later.
            int syncStatus = cursor.getInt(cursor
                    .getColumnIndex("sync_status"));
            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);
                Date recorded = parser.parse(dateRecored);

                Weight weight = new Weight(recorded, value,
                        user_id, id, created, updated, SyncStatus.getSyncStatus(syncStatus));
                weightList.add(weight);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Weight object");
                throw e;
            }
        }
        return weightList;
    }

    /**
     * Builds User objects from _id, username and date_created, parsed in the default zone. A bad
     * date is rethrown.
     */
    public List<User> getUserList(Cursor cursor) throws ParseException {

        List<User> userList = new ArrayList<User>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            String userName = cursor.getString(cursor
                    .getColumnIndex("username"));
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = parser.parse(dateCreated);
                User user = new User(id, userName, created);
                userList.add(user);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Weight object");
                throw e;
            }
        }
        return userList;
    }

    /**
     * Activity rows whose recording day falls between the day of `from` and the day of `to`, both
     * ends included. Both bounds are first replaced by the DateUtils start-of-date and end-of-date
     * results and then formatted in the device's default zone.
     */
    public List<PhysicalActivity> getPhysicalActivityInRange(Calendar from, Calendar to)
            throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getEndOfDate(to);

        SimpleDateFormat parser = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);

        String fromDate = parser.format(from.getTime());
        String toDate = parser.format(to.getTime());


        // strftime('%Y%m%d', …) reduces both sides to fixed-width eight-digit day strings, so the
        // BETWEEN compares whole days. A row stored at 23:10 on the `to` day still matches.
        String queryString = " strftime('%Y%m%d', date_recorded) BETWEEN " +
                "strftime('%Y%m%d', ?) AND strftime('%Y%m%d', ?)";

        String strings[] = new String[]{fromDate, toDate};

        // The string works out to 'date_recorded ASC , value DESC': oldest day first, and within
        // equal timestamps the larger step count first.
        String sortOrder = "date_recorded"
                + " " +
                "" + "ASC" + " " + " " + ", " + "value" + " " +
                "" + "DESC" + " ";

        // A null projection asks the provider for all columns, which getPhysicalActivityList needs
        // because it reads each one by name.
        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.PHYSICAL_ACTIVITY_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<PhysicalActivity> physicalActivityList = getPhysicalActivityList(cursor);

        if (cursor != null)
            cursor.close();

        return physicalActivityList;
    }

    /**
     * Weights of one user, matched by recording day against the two bounds. Because only the day
     * digits are compared, the time of day in either bound does not change which rows match.
     */
    public List<Weight> getWeightInRange(User user, Calendar from, Calendar to) throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getStartOfDate(to);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String fromDate = sdf.format(from.getTime());
        String toDate = sdf.format(to.getTime());

        // user_id is bound as the first argument, so the three selection arguments must stay in
        // the order user id, from, to.
        String queryString = "user_id = ? AND strftime('%Y%m%d', date_recorded) BETWEEN " +
                "strftime('%Y%m%d', ?) AND strftime('%Y%m%d', ?)";

        String strings[] = new String[]{String.valueOf(user.getId()), fromDate, toDate};

        String sortOrder = "date_recorded" + " " +
                "" + "ASC" + " " + " " + ", " + "value" + " " +
                "" + "DESC" + " ";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.WEIGHT_CONTENT_URI,
                null, queryString,
                strings,
                sortOrder);

        List<Weight> weightList = getWeightList(cursor);

        if (cursor != null)
            cursor.close();

        return weightList;
    }

    /**
     * Newest glucose row across all users. date() drops the time, so among several readings on the
     * latest day the ORDER BY does not fix which one comes back. A parse failure yields null.
     */
    public Glucose getMostRecentGlucose() {
        Glucose mostRecentGlucose = null;
        // LIMIT 1 caps the list at one element, so the loop below only logs that single row.
        final String SQL =  "select * from habits_glucose order by date( "
                + "date_recorded" + ") desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<Glucose> glucoseList = null;
        try {
            glucoseList = DBHelper.getGlucoseList(cursor);
            for(Glucose glucose : glucoseList){
                Log.d(TAG, "getMostRecentGlucose: "+String.valueOf(glucose.getValue())+glucose.getDateRecorded().toString()+
                        " id "+glucose.getId());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null){
            cursor.close();
        }

        // An empty table and a parse failure both end here with null.
        if(glucoseList != null && glucoseList.size() > 0){
            mostRecentGlucose = glucoseList.get(0);
        }
        return mostRecentGlucose;
    }

    /**
     * Newest A1C of one user, by day. Within the latest day the lowest _id wins: rows 7 and 9 on
     * that day return row 7. Returns null for a null user, an empty result or a parse failure.
     */
    public HbA1c getMostRecentA1C(User user) {
        if (user == null)
            return null;

        HbA1c mostRecentA1C = null;
        // The user id is an int spliced straight into the SQL text, so no bind argument is used.
        final String SQL =  "select * from habits_hba1c where " +
                "user_id" + " = " +
                String.valueOf(user.getId()) + " order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " asc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<HbA1c> a1cList = null;
        try {
            a1cList = getHbA1cList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(a1cList != null && a1cList.size() > 0){
            mostRecentA1C = a1cList.get(0);
        }
        return mostRecentA1C;
    }

    /**
     * Same pattern as the A1C query, but the tie on the latest day goes to the highest _id: rows 7
     * and 9 return row 9.
     */
    public Ketone getMostRecentKetone(User user) {
        if (user == null)
            return null;

        Ketone mostRecentKetone = null;
        final String SQL = "select * from habits_ketone where " +
                "user_id" + " = " +
                String.valueOf(user.getId()) + " order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<Ketone> ketoneList = null;
        try {
            ketoneList = getKetoneList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if (ketoneList != null && ketoneList.size() > 0) {
            mostRecentKetone = ketoneList.get(0);
        }
        return mostRecentKetone;
    }

    /**
     * datetime() keeps the time of day, so this picks the latest reading to the second.
     * habits_blood_pressure has no user column, so the result can belong to any user.
     */
    public BloodPressure getMostRecentBloodPressure() {
        BloodPressure mostRecentBP = null;

        final String SQL =  "select * from habits_blood_pressure order by datetime( "
                + "date_recorded" + ") desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<BloodPressure> bloodPressureList = null;
        try {
            bloodPressureList = getBloodPressureList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(bloodPressureList != null && bloodPressureList.size() > 0){
            mostRecentBP = bloodPressureList.get(0);
        }
        return mostRecentBP;
    }

    /**
     * Newest insulin entry of one user by day, with ties on that day broken by ascending _id, as
     * in the A1C query.
     */
    public Insulin getMostRecentInsulin(User user) {
        if (user == null)
            return null;

        Insulin mostRecentInsulin = null;

        final String SQL =  "select * from habits_insulin where " +
                "user_id" + " = " +
                String.valueOf(user.getId()) + " order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " asc limit 1";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<Insulin> insulinList = null;
        try {
            insulinList = getInsulinList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(insulinList != null && insulinList.size() > 0){
            mostRecentInsulin = insulinList.get(0);
        }
        return mostRecentInsulin;
    }

    /**
     * Restricts the rows to one lipid type by splicing type.getCode() into the SQL. The latest day
     * wins, then the lowest _id: rows 4 and 6 of that type on the same day return row 4.
     */
    public Lipids getMostRecentLipid(User user, HabitsContract.Lipids.LipidType type) {
        if (user == null)
            return null;

        Lipids mostRecentLipid = null;

        final String SQL =  "select * from habits_lipids where " +
                "user_id" + " = " +
                String.valueOf(user.getId()) +
                " and " + "type" + " = "
                + type.getCode() + " order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " asc limit 1";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<Lipids> lipidsList = null;
        try {
            lipidsList = getLipidsList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(lipidsList != null && lipidsList.size() > 0){
            mostRecentLipid = lipidsList.get(0);
        }
        return mostRecentLipid;
    }

    /**
     * Like the typed overload, but any lipid type qualifies, so the result is the newest lipid row
     * of the user whatever its kind.
     */
    public Lipids getMostRecentLipid(User user) {
        if (user == null)
            return null;

        Lipids mostRecentLipid = null;

        final String SQL =  "select * from habits_lipids where " +
                "user_id" + " = " +
                String.valueOf(user.getId()) + " order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " asc limit 1";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);
        List<Lipids> lipidsList = null;
        try {
            lipidsList = getLipidsList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(lipidsList != null && lipidsList.size() > 0){
            mostRecentLipid = lipidsList.get(0);
        }
        return mostRecentLipid;
    }

    /**
     * Insulin readings of all users, newest first, counted by rows as described below, and
     * converted with getInsulinList.
     */
    public List<Insulin> getLastNDaysInsulinValues(Date to, int lastNDays) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(to);
        String toDate = sdf.format(toCal.getTime());
        // Every row at or before `to` qualifies. The LIMIT in the sort order then keeps only the
        // newest lastNDays rows, so the cap counts readings, not days: with lastNDays = 7 and
        // three readings on one day, those three use up three of the seven. `to` is formatted in
        // UTC, the zone getInsulinList parses in.
        String queryString =
                "strftime('%Y%m%d%H:%M:%S', date_recorded) <= strftime('%Y%m%d%H:%M:%S', ?)";

        String[] whereArgs = new String[]{toDate};

        // lastNDays is spliced in as ' LIMIT n' after the DESC key, with datetime() keeping the
        // full time of day in the ordering.
        String sortOrder = "datetime(date_recorded)" + " " +
                "" + "DESC" + " " + " LIMIT " + lastNDays;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.INSULIN_CONTENT_URI,
                null,
                queryString,
                whereArgs,
                sortOrder);

        List<Insulin> insulivalList = getInsulinList(cursor);

        if (cursor != null)
            cursor.close();

        return insulivalList;
    }

    /**
     * One user's glucose readings between the DateUtils start of `from`'s day and end of `to`'s
     * day, oldest first. Both bounds are formatted in UTC to match how getGlucoseList parses the
     * rows.
     */
    public List<Glucose> getGlucoseInRange(User user, Calendar from, Calendar to) throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getEndOfDate(to);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String fromDate = sdf.format(from.getTime());
        String toDate = sdf.format(to.getTime());
        // The '%Y%m%d%H:%M:%S' pattern yields eight date digits followed by HH:MM:SS with no
        // separator. Every part is fixed width, so comparing the strings orders times the same way
        // as comparing the instants.
        String queryString = "user_id = ? AND strftime('%Y%m%d%H:%M:%S', date_recorded) BETWEEN " +
                "strftime('%Y%m%d%H:%M:%S', ?) AND strftime('%Y%m%d%H:%M:%S', ?)";

        String strings[] = new String[]{String.valueOf(user.getId()), fromDate, toDate};

        String sortOrder = "datetime(" + "date_recorded"
	   + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.GLUCOSE_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<Glucose> glucoses = getGlucoseList(cursor);

        if (cursor != null)
            cursor.close();

        return glucoses;
    }

    /**
     * Lipid rows of all users, at or before `to`, newest first and capped at lastNDays rows.
     * Unlike the insulin variant, `to` is formatted in the device's default time zone.
     */
    public List<Lipids> getLastNDaysLipidsValues(Date to, int lastNDays) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(to);
        String toDate = sdf.format(toCal.getTime());
        String queryString =
                "strftime('%Y%m%d%H:%M:%S', date_recorded) <= strftime('%Y%m%d%H:%M:%S', ?)";

        String[] whereArgs = new String[]{toDate};

        String sortOrder = "datetime(date_recorded)" + " " +
                "" + "DESC" + " " + " LIMIT " + lastNDays;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.LIPIDS_CONTENT_URI,
                null,
                queryString,
                whereArgs,
                sortOrder);

        List<Lipids> lipidsList = getLipidsList(cursor);

        if (cursor != null)
            cursor.close();

        return lipidsList;
    }

    /**
     * The A1C version of the last-N-rows query: no user filter, bound formatted in the default
     * zone, cap spliced into the sort order.
     */
    public List<HbA1c> getLastNDaysA1CValues(Date to, int lastNDays) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(to);
        String toDate = sdf.format(toCal.getTime());
        String queryString = "strftime('%Y%m%d%H:%M:%S', date_recorded) <= strftime('%Y%m%d%H:%M:%S', ?)";

        String strings[] = new String[]{toDate};

        String sortOrder = "datetime(date_recorded)" + " " +
                "" + "DESC" + " " + " LIMIT " + lastNDays;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.HBA1C_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<HbA1c> a1CList = getHbA1cList(cursor);

        if (cursor != null)
            cursor.close();

        return a1CList;
    }

    /**
     * Applies no selection. It returns the newest howMany A1C rows by the raw text of
     * date_recorded, which sorts chronologically because the stored format is fixed-width and
     * year-first. The query uses the passed Context rather than mContext.
     */
    public List<HbA1c> getLastNHbA1cInRange(Context context, int howMany) throws ParseException {

        String sortOrder = "date_recorded" + " " +
                "DESC" + " LIMIT " + howMany;

        Cursor cursor = context.getContentResolver().query(
                HabitsContentProvider.HBA1C_CONTENT_URI,
                null,
                null,
                null,
                sortOrder);

        List<HbA1c> a1CList = getHbA1cList(cursor);

        if (cursor != null)
            cursor.close();

        return a1CList;
    }

    /**
     * Same as getLastNHbA1cInRange, for the lipids URI.
     */
    public List<Lipids> getLastNLipidsInRange(Context context, int howMany) throws ParseException {

        String sortOrder = "date_recorded" + " " +
                "DESC" + " LIMIT " + howMany;

        Cursor cursor = context.getContentResolver().query(
                HabitsContentProvider.LIPIDS_CONTENT_URI,
                null, null,
                null,
                sortOrder);

        List<Lipids> lipidsList = getLipidsList(cursor);

        if (cursor != null)
            cursor.close();

        return lipidsList;
    }

    /**
     * Ketone rows at or before `to`, newest first, capped at lastNDays rows, with `to` formatted
     * in the default zone.
     */
    public List<Ketone> getLastNDaysKetoneValues(Date to, int lastNDays)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(to);

        String toDate = sdf.format(toCal.getTime());
        String queryString = "strftime('%Y%m%d%H:%M:%S', date_recorded) <= strftime('%Y%m%d%H:%M:%S', ?)";
        String strings[] = new String[]{toDate};

        String sortOrder = "datetime(date_recorded)" + " " +
                "" + "DESC" + " " + " LIMIT " + lastNDays;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.KETONE_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);
        List<Ketone> ketonesList = getKetoneList(cursor);

        if (cursor != null)
            cursor.close();

        return ketonesList;
    }

    /**
     * The newest howMany ketone rows by raw date_recorded text, with no selection, through the
     * passed Context.
     */
    public List<Ketone> getLastNKetoneInRange(Context context, int howMany)
            throws ParseException {
        String sortOrder = "date_recorded" + " " +
                "DESC" + " LIMIT " + howMany;

        Cursor cursor = context.getContentResolver().query(
                HabitsContentProvider.KETONE_CONTENT_URI,
                null, null,
                null,
                sortOrder);

        List<Ketone> ketonesList = getKetoneList(cursor);

        if (cursor != null)
            cursor.close();

        return ketonesList;
    }

    /**
     * The newest howMany insulin rows of any user, by raw date_recorded text.
     */
    public List<Insulin> getLastNInsulin(Context context, int howMany)
            throws ParseException {
        String sortOrder = "date_recorded" + " " +
                "DESC" + " LIMIT " + howMany;

        Cursor cursor = context.getContentResolver().query(
                HabitsContentProvider.INSULIN_CONTENT_URI,
                null, null,
                null,
                sortOrder);

        List<Insulin> insulinList = getInsulinList(cursor);

        if (cursor != null)
            cursor.close();

        return insulinList;
    }

    /**
     * One user's A1C rows inside the day-widened range, oldest first. The bounds are formatted in
     * UTC and compared to the second, as in getGlucoseInRange.
     */
    public List<HbA1c> getHbA1cInRange(User user, Calendar from, Calendar to) throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getEndOfDate(to);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String fromDate = sdf.format(from.getTime());
        String toDate = sdf.format(to.getTime());

        String queryString = "user_id = ? AND strftime('%Y%m%d%H:%M:%S', date_recorded) BETWEEN " +
                "strftime('%Y%m%d%H:%M:%S', ?) AND strftime('%Y%m%d%H:%M:%S', ?)";

        String strings[] = new String[]{String.valueOf(user.getId()), fromDate, toDate};

        String sortOrder = "datetime(" + "date_recorded" + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.HBA1C_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<HbA1c> a1CList = getHbA1cList(cursor);

        if (cursor != null)
            cursor.close();

        return a1CList;
    }

    /**
     * Blood pressure readings at or before `to`, newest to the second first, capped at lastNDays
     * rows. The bound is formatted in the default zone.
     */
    public List<BloodPressure> getLastNDaysBloodPressureValues(Date to, int lastNDays) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(to);
        String toDate = sdf.format(toCal.getTime());

        String queryString = "strftime('%Y%m%d%H:%M:%S', date_recorded) <= strftime('%Y%m%d%H:%M:%S', ?)";

        String[] whereArgs = new String[]{toDate};

        String sortOrder = "datetime(" + "date_recorded" + ") DESC " +
                " LIMIT " + lastNDays;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                null,
                queryString,
                whereArgs,
                sortOrder);

        List<BloodPressure> bpList = getBloodPressureList(cursor);

        if (cursor != null)
            cursor.close();

        return bpList;
    }

    /**
     * The newest howMany blood pressure rows by raw date_recorded text, through the passed
     * Context.
     */
    public List<BloodPressure> getLastNBloodPressureInRange(Context context, int howMany) throws ParseException {

        String sortOrder = "date_recorded" + " " +
                "DESC" + " LIMIT " + howMany;

        Cursor cursor = context.getContentResolver().query(
                HabitsContentProvider.BLOODPRESSURE_CONTENT_URI,
                null, null,
                null,
                sortOrder);

        List<BloodPressure> bpValuess = getBloodPressureList(cursor);

        if (cursor != null)
            cursor.close();

        return bpValuess;
    }

    /**
     * Insulin rows of all users between the widened bounds, formatted in UTC, oldest first.
     */
    public List<Insulin> getInsulinInRange(Calendar from, Calendar to) throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getEndOfDate(to);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String fromDate = sdf.format(from.getTime());
        String toDate = sdf.format(to.getTime());

        String queryString = "strftime('%Y%m%d%H:%M:%S', date_recorded) BETWEEN " +
                "strftime('%Y%m%d%H:%M:%S', ?) AND strftime('%Y%m%d%H:%M:%S', ?)";

        String strings[] = new String[]{fromDate, toDate};

        String sortOrder = "datetime(" + "date_recorded"
                + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.INSULIN_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<Insulin> insulins = getInsulinList(cursor);

        if (cursor != null)
            cursor.close();

        return insulins;
    }

    /**
     * Food entries of all users between the widened bounds. The bounds are formatted in UTC and
     * logged before the query.
     */
    public List<FoodInfo> getFoodInfoInRange(Calendar from, Calendar to) throws ParseException {

        from = DateUtils.getStartOfDate(from);
        to = DateUtils.getEndOfDate(to);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Log.v(TAG, "From date " + sdf.format(from.getTime()));
        Log.v(TAG, "To date " + sdf.format(to.getTime()));
        String fromDate = sdf.format(from.getTime());
        String toDate = sdf.format(to.getTime());

        String queryString = " strftime('%Y%m%d%H:%M:%S', date_recorded) BETWEEN " +
                "strftime('%Y%m%d%H:%M:%S', ?) AND strftime('%Y%m%d%H:%M:%S', ?)";

        String strings[] = new String[]{fromDate, toDate};

        // A null sort order leaves the row order to the provider's default.
        String sortOrder = null;

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.FOODINFO_CONTENT_URI,
                null,
                queryString,
                strings,
                sortOrder);

        List<FoodInfo> foodInfos = getFoodInfoList(cursor);

        if (cursor != null)
            cursor.close();

        return foodInfos;
    }


    /**
     * Rebuilds FoodInfo objects from habits_foodinfo rows, reconstructing a one-item FoodItem from
     * the stored nutrition columns. Parse errors propagate to the caller; failures while
     * constructing the objects only skip the row.
     */
    public List<FoodInfo> getFoodInfoList(Cursor cursor)
            throws ParseException {

        List<FoodInfo> foodInfoList = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            // Boxed into an Integer because the FoodInfo constructor used below takes the id in
            // that form.
            Integer id = cursor.getInt(cursor.getColumnIndex(
                    "_id"
            ));
            int userId = cursor.getInt(cursor
                    .getColumnIndex("user_id"));

            String dateRecorded = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));

            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));

            String foodName = cursor.getString(cursor
                    .getColumnIndex("food_name"));

            double baseUnit = cursor.getDouble(cursor
                    .getColumnIndex("base_unit"));

            double portionSize = cursor.getDouble(cursor
                    .getColumnIndex("portion_size"));

            String portionLabel = cursor.getString(cursor
                    .getColumnIndex("portion_label"));

            double calories = cursor.getDouble(cursor
                    .getColumnIndex("calories"));

            double fats = cursor.getDouble(cursor
                    .getColumnIndex("fats"));

            double carbohydrates = cursor.getDouble(cursor
                    .getColumnIndex("carbohydrates"));

            double proteins = cursor.getDouble(cursor
                    .getColumnIndex("proteins"));

            // meal_type arrives through patch 15; getInt turns a NULL there into whatever code the
            // cursor yields for NULL, which MealType then maps.
            int mealType = cursor.getInt(cursor
                    .getColumnIndex("meal_type"));
            
            // Guarded read. If the column cannot be read, dateUpdated becomes null, and the next
            // step falls back to the creation time.
            String dateUpdated;
            try {
                dateUpdated = cursor.getString(cursor
                        .getColumnIndex("date_updated"));
            } catch (Exception e) {
                dateUpdated = null;
            }

            // A missing or NULL update time is replaced by date_created, so the parse below always
            // has a string to parse whenever date_created is present.
            if (dateUpdated == null)
                dateUpdated = dateCreated;

            // metadata is optional; a failed read leaves it null.
            String metaData;
            try {
                metaData = cursor.getString(cursor
                        .getColumnIndex("metadata"));
            } catch (Exception e) {
                metaData = null;
            }

            // As in the measurement converters, both optional fields are null if either read
            // throws.
            Integer syncStatus;
            String uniqueId;
            try {
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
                uniqueId = cursor.getString(cursor
                        .getColumnIndex("unique_id"));
            } catch (Exception e) {
                syncStatus = null;
                uniqueId = null;
            }

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));

            // These parses sit outside any try, so a ParseException ends the whole conversion and
            // reaches the caller, as the method signature declares.
            Date created = parser.parse(dateCreated);
            Date recorded = parser.parse(dateRecorded);
            Date updated = parser.parse(dateUpdated);

            SyncStatus syncStatusType = SyncStatus.getSyncStatus(syncStatus);

            // The nested try covers only object construction. A failing constructor is logged and
            // its row skipped, while the rows before and after it are still returned.
            try {
                NutritionItem nutritionItem = new NutritionItem(null, baseUnit, portionLabel,
                        carbohydrates, proteins, fats, calories);
                List<NutritionItem> list = new ArrayList<NutritionItem>();
                list.add(nutritionItem);
                // The rebuilt FoodItem always gets id 1 and a single NutritionItem made from the
                // stored base unit, portion label and macros. It does not refer back to a
                // catalogue entry.
                FoodItem item = new FoodItem(1, foodName, list);
                FoodInfo foodInfo = new FoodInfo(id, userId, item, portionSize,
                        recorded, created, updated, uniqueId, syncStatusType, metaData,
                        MealType.getMealTypeByCode(mealType));
                foodInfoList.add(foodInfo);
            } catch (Exception e) {
                Log.e(TAG, "Error creating foodinfo object" +
                        " possibly from parsing dates created, updated :" + created + ", "
                        + dateRecorded);
                e.printStackTrace();
            }


        }
        return foodInfoList;
    }

    /**
     * Checks whether any activity session in the range recorded steps. If so, it stores the name
     * and step count of the session with the most steps in the "Habits" preferences and returns
     * true; otherwise it returns false and writes nothing.
     */
    public boolean isActivityTrackedInDateRange(Calendar fromCal, Calendar toCal) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Habits",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        List<ActivitySession> activitySessionList = ActivitySession
                .getActivitySessionInRange(mContext, fromCal, toCal);

        String name = "";
        int steps = 0;

        // An empty or null session list returns false without touching preferences.
        if (activitySessionList != null && activitySessionList.size() > 0) {

            for (ActivitySession activitySession : activitySessionList) {
                // Strict greater-than means the first session reaching the maximum wins. Sessions
                // A with 1200 steps, B with 3400 and C with 3400 leave B's name and 3400.
                if (activitySession.getSteps() > steps) {
                    steps = activitySession.getSteps();
                    name = activitySession.getType().getPhysicalActivityName();
                    Log.d(TAG, "isPhysicalActivityEntered: name = " + name + " steps = " + steps);
                }
            }

            // A maximum of 0 means no session recorded steps, so the range counts as untracked.
            if (steps == 0) {
                return false;
            } else {
                // The step count is saved as a String, so readers of "steps" must call getString,
                // not getInt. apply() writes asynchronously.
                editor.putString("activity_name", name);
                editor.putString("steps", Integer.toString(steps));
                editor.apply();
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Sums every step value of one user. Returns 0 for a null user.
     */
    public int getTotalSteps(User user) {

        if (user == null)
            return 0;

        final String SQL = "select sum(value) "
                + " from habits_activity where user_id = " + String.valueOf(user.getId());
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);

        int totalSteps = 0;

        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
        // even when the user has no activity rows.
        if (cursor.moveToFirst()) {
            totalSteps = cursor.getInt(0);
        }

        if (cursor != null){
            cursor.close();
        }
        return totalSteps;
    }

    /**
     * Newest weight of one user by day, ties on that day going to the highest _id. The user id is
     * bound as an argument rather than spliced in.
     */
    public Weight getMostRecentWeight(User user) {
        if (user == null)
            return null;
        final String SQL = "select * from habits_weight where user_id = ? order by date( "
                + "date_recorded" + ") desc, " +
                "_id" + " desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, new String[]{String.valueOf(user.getId())});
        List<Weight> weightList = null;
        try {
            weightList = getWeightList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if (weightList != null && weightList.size() > 0) {
            return weightList.get(0);
        } else
            return null;
    }

    /**
     * Oldest weight of one user: earliest day first, and within that day the highest _id.
     */
    public Weight getMostAncientWeight(User user) {
        if (user == null)
            return null;
        final String SQL = "select * from habits_weight where user_id = ? order by date( "
                + "date_recorded" + ") asc, " +
                "_id" + " desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, new String[]{String.valueOf(user.getId())});
        List<Weight> weightList = null;
        try {
            weightList = getWeightList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if (weightList != null && weightList.size() > 0) {
            return weightList.get(0);
        } else
            return null;
    }

    /**
     * Exact-name lookup in the static food catalogue. It turns the first match into a new FoodInfo
     * for the user, using the default nutrition item's portion unit as the portion, the current
     * time, and DINNER as the meal. Returns null for a null user or when nothing matches.
     */
    public FoodInfo getFoodInfoFromFoodItem(User user, String foodItem) {

        if (user == null)
            return null;

        String queryString = "food_name" + " = ?";
        String[] selectionArgs = new String[]{foodItem};

        String sortOrder = null;

        Cursor foodItemCursor = mContext.getContentResolver().query(
                StaticContentProvider.FOODITEM_CONTENT_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);

        List<FoodItem> foodItems = null;

        // Any exception from the catalogue conversion is swallowed, leaving foodItems null, so the
        // method returns null just as it would for no match.
        try {
            foodItems = ContentDBHelper.getInstance(mContext)
                    .getFoodItems(foodItemCursor, true);
        } catch (Exception e) {
        }

        if (foodItems != null && foodItems.size() > 0) {
            FoodItem item = foodItems.get(0);
            // getDefaultNutritionItem() and getPortionUnit() are dereferenced without checks, so a
            // matched catalogue item must provide both.
            return new FoodInfo(user.getId(), item, item.getDefaultNutritionItem()
                    .getPortionUnit().doubleValue(), new Date(), MealType.DINNER);
        }
        return null;
    }

    /**
     * Substring search in the static catalogue. The first item returned becomes a FoodInfo built
     * the same way as in getFoodInfoFromFoodItem.
     */
    public FoodInfo getSimilarFoodInfoFromFoodItem(User user, String foodItem) {

        if (user == null)
            return null;

        // The name is wrapped in % wildcards, so any % or _ inside it also acts as a LIKE
        // wildcard. SQLite's LIKE ignores case for ASCII letters by default.
        String queryString = "food_name" + " LIKE ?";
        String[] selectionArgs = new String[]{"%" + foodItem + "%"};

        String sortOrder = null;

        Cursor foodItemCursor = mContext.getContentResolver().query(
                StaticContentProvider.FOODITEM_CONTENT_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);

        List<FoodItem> foodItems = null;

        try {
            foodItems = ContentDBHelper.getInstance(mContext)
                    .getFoodItems(foodItemCursor, true);
        } catch (Exception e) {
        }

        if (foodItems != null && foodItems.size() > 0) {
            FoodItem item = foodItems.get(0);

            return new FoodInfo(user.getId(), item, item.getDefaultNutritionItem()
                    .getPortionUnit().doubleValue(), new Date(), MealType.DINNER);
        }
        return null;
    }

    /**
     * Latest logged entry with exactly this food name, across every user and meal type. Returns
     * null on no match or a parse failure.
     */
    private FoodInfo findFoodInfoByName(String foodName) {
        final String SQL = "select * from habits_foodinfo  where "
                + "food_name" + " = ? order by date_recorded desc limit 1";
        SQLiteDatabase db = getReadableDatabase();


        Cursor cursor = db.rawQuery(SQL, new String[]{foodName});
        cursor.moveToPosition(-1);
        List<FoodInfo> foodInfoList = null;
        try {
            foodInfoList = getFoodInfoList(cursor);
        } catch (ParseException e) {
            Log.e(TAG, "Error while parsing food");
        }

        if (cursor != null)
            cursor.close();

        if (foodInfoList == null || foodInfoList.size() == 0) {
            return null;
        }
        return foodInfoList.get(0);
    }

    /**
     * Builds up to howMany meal suggestions. It first takes the food names logged most often for
     * this meal, then falls back to region presets when none are found. The count is not filtered
     * by user; `user` matters only in the preset fallback.
     */
    public List<FoodInfo> getMostFrequentlyTrackedFood(User user, int howMany, MealType mealType) {

        List<FoodInfo> frequentlyTrackedFoods = new ArrayList<>();

        // Yields one row per food name with its count in column 0 and the name in column 1,
        // highest count first. Example: lunch entries of rice x5 and dal x3 give (5, rice), (3,
        // dal).
        final String SQL = "select count(*), " +
                "food_name"
                + " from habits_foodinfo" +
                " where " + "meal_type" + " = " +
                mealType.getCode() + " group by "
                + "food_name"
                + " order by count(*) DESC ";

        Log.v(TAG, "queryFrequentlyTrackedFood " + SQL);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        cursor.moveToPosition(-1);

        // LinkedHashMap keeps the count-descending order of the query. GROUP BY guarantees that no
        // name repeats, so nothing is overwritten.
        Map<String, Integer> foodName_frequency = new LinkedHashMap<>();

        while (cursor.moveToNext()) {
            Integer frequency = cursor.getInt(0);
            String foodName = cursor.getString(1);
            foodName_frequency.put(foodName, frequency);
        }

        if (cursor != null)
            cursor.close();

        FoodInfo mostFrequentlyTrackedFood = null;

        // Each name is replaced by its latest logged entry, which may come from a different meal
        // type than the one counted. Names whose lookup fails or returns nothing are dropped.
        for (Map.Entry<String, Integer> entry : foodName_frequency.entrySet()) {
            String foodName = entry.getKey();

            try {
                mostFrequentlyTrackedFood = findFoodInfoByName(foodName);
            } catch (SQLiteException exception) {
                mostFrequentlyTrackedFood = null;
            }
            if (mostFrequentlyTrackedFood != null) {
                frequentlyTrackedFoods.add(mostFrequentlyTrackedFood);
            }
        }

        // Nothing tracked yet for this meal: fall back to preset suggestions
        if (frequentlyTrackedFoods.size() == 0) {

            // The preset list depends on the "region_name" preference, which defaults to "India
            // (English)", and on a boolean flag in the same preferences. Every other combination
            // leaves the array empty, and an empty list is returned.
            String[] foodNameArray;

            SharedPreferences sharedPreferences = mContext
                    .getSharedPreferences("Habits", Context.MODE_PRIVATE);

            String regionName = sharedPreferences.getString(
                    "region_name", "India (English)");

            Region region = Region.getRegionFromName(regionName);

            switch (region) {
                case INDIA_ENGLISH:
                    boolean isKestrel = sharedPreferences.getBoolean("is_kestrel", false);
                    if (isKestrel) {
                        foodNameArray = new String[]
                                {
                                        "Keto Naan (1 no)",
                                        "Keto Almond Dosa",
                                        "Coconut milk (no sugar)",
                                        "keto protein Powder",
                                        "Paleo Roti (1 no)",
                                        "Tuna salad",
                                        "Classic ceasser salad",
                                        "Mulligutawani soup",
                                        "Khoa Laddoo",
                                        "keto protein pancakes(1 no)"};
                    } else {
                        foodNameArray = new String[0];
                    }
                    break;
                default:
                    foodNameArray = new String[0];
                    break;
            }

            // Each preset is looked up by exact catalogue name; presets missing from the catalogue
            // are skipped.
            for (String foodName : foodNameArray) {
                FoodInfo foodInfo = getFoodInfoFromFoodItem(user, foodName);
                if (foodInfo != null) {
                    frequentlyTrackedFoods.add(foodInfo);
                }
            }
        }

        // Clamps the cut to the number of foods found. With howMany = 5 and 3 foods the end is 3;
        // with howMany = 2 it is 2. A negative howMany makes subList throw.
        int endIndex = howMany > frequentlyTrackedFoods.size() ?
                frequentlyTrackedFoods.size() : howMany;

        // subList returns a view backed by frequentlyTrackedFoods, not a separate copy.
        return frequentlyTrackedFoods.subList(0, endIndex);
    }

    /**
     * Largest single step value across all users. The aggregate row always exists, so moveToFirst
     * succeeds on an empty table too.
     */
    public int getHighestSteps() {
        int highestSteps = 0;

        final String SQL =  "select max(value) "
                + " from habits_activity";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);
        if (cursor.moveToFirst()) {
            highestSteps = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return highestSteps;
    }

    /**
     * Converts coach notification rows, parsing in UTC. type is mapped through
     * ChatMessageType.getNotificationType, and a bad date is rethrown.
     */
    public List<Notification> getNotificationList(Cursor cursor) throws ParseException {

        List<Notification> notificationList = new ArrayList<Notification>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
           String dateRead = cursor.getString(cursor
                    .getColumnIndex("date_read"));
            String title = cursor.getString(cursor
                    .getColumnIndex("title"));
            String description = cursor.getString(cursor
                    .getColumnIndex("description"));
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            String contentUri = cursor.getString(cursor
                    .getColumnIndex("content_uri"));
            String metadata = cursor.getString(cursor
                    .getColumnIndex("metadata"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date created = parser.parse(dateCreated);
                Date read = null;
                // date_read is optional; a NULL there yields a null read date, meaning unread.
                if(dateRead!=null){
                    read = parser.parse(dateRead);
                }
                Notification notification = new Notification(title, description, created, read, ChatMessageType.getNotificationType(type), contentUri, metadata);
                notificationList.add(notification);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Physical Activity object");
                throw e;
            }
        }
        return notificationList;
    }

    /**
     * Creation time of the newest coach or user chat message, or null when there is none.
     */
    public Date getMostRecentMessageNotificationDate() {
        Notification lastMessageNotification = getMostRecentMessageNotification();
        if(lastMessageNotification != null){
            return lastMessageNotification.getDateCreated();
        }
        return null;
    }

    public Notification getMostRecentMessageNotification() {
        // Only the two message types qualify. datetime() keeps seconds, so the latest message to
        // the second comes first.
        final String DB_SQL =  "select * from habits_virtualcoachnotification where " +
                "type" + " IN ( "
                + String.valueOf(ChatMessageType.MESSAGE_COACH.getId()) + ", "
                + String.valueOf(ChatMessageType.MESSAGE_USER.getId())
                + " )  order by datetime( "
                + "date_created" + ") desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL, null);

        List<Notification> notificationList = null;
        try {
            notificationList = getNotificationList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(notificationList != null && notificationList.size() > 0){
            Log.v(TAG, "getMostRecentMessageNotificationDate " +
                    notificationList.get(0).getDateCreated());
            return notificationList.get(0);
        }
        else
            return null;
    }

    /**
     * Stamps the given time, formatted in UTC, onto every coach notification that has no read time
     * yet. Entries already read keep their original time.
     */
    public void markAllNotificationsAsRead(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String toDate = sdf.format(date);

        // ifnull(length(date_read), 0) = 0 matches both NULL and the empty string. The formatted
        // date contains only digits, dashes, a space and colons, so splicing it between quotes
        // keeps the statement intact.
        final String SQL = "update habits_virtualcoachnotification" +
                " set " + "date_read"
                + " = \""
                + toDate + "\" where ifnull(length("
                + "date_read"
                + "), 0) = 0";

        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(SQL);
    }

    /**
     * Unread medication push notifications, newest _id first. Returns null rather than an empty
     * list when none exist or when parsing fails.
     */
    public List<PushNotification> getUnreadPushNotification(){
        final String DB_SQL =  "select * from habits_pushnotificationqueue where " +
                "type" + " = "
                + String.valueOf(PushNotificationType.MEDICATION.getCode())
                + " and " + "date_read" +
                " is null " +
                " order by " +
                "_id" + " desc ";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL, null);
        List<PushNotification> notificationList = new ArrayList<>();
        try {
            notificationList = getPushNotificationList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.v(TAG,"getUnreadPushNotification " + notificationList.size());
        if (cursor != null)
            cursor.close();

        if(notificationList != null && notificationList.size() > 0){
            return notificationList;
        }
        else
            return null;
    }

    /**
     * Converts queue rows, parsing dates in the device's default time zone. The integer _id is
     * read as text and passed as the notification's uid.
     */
    public List<PushNotification> getPushNotificationList(Cursor cursor) throws ParseException {

        List<PushNotification> notificationList = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor
                    .getColumnIndex("_id"));
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateRead = cursor.getString(cursor
                    .getColumnIndex("date_read"));
            String title = cursor.getString(cursor
                    .getColumnIndex("notification_title"));
            String description = cursor.getString(cursor
                    .getColumnIndex("notification_description"));
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));

            // No time zone is set here, unlike getNotificationList, so queue timestamps are
            // interpreted in the default zone.
            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = parser.parse(dateCreated);
                Date read = null;
                if(dateRead!=null){
                    read = parser.parse(dateRead);
                }
                PushNotification notification = new PushNotification(title, description,
                        PushNotificationType.getPushNotificationType(type), created, read,uid);
                notificationList.add(notification);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Physical Activity object");
                throw e;
            }
        }
        return notificationList;
    }

    /**
     * Marks every unread push notification as read except medication ones, which
     * getUnreadPushNotification keeps returning until something else sets their date_read. The
     * time is formatted in the default zone.
     */
    public void markAllPushNotificationsAsRead(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String toDate = sdf.format(date);

        final String SQL = "update habits_pushnotificationqueue" +
                " set " + "date_read"
                + " = \""
                + toDate + "\" where ifnull(length("
                + "date_read"
                + "), 0) = 0"+ " and " + "type" +
                " != " +String.valueOf(PushNotificationType.MEDICATION.getCode());

        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(SQL);
    }

    /**
     * Newest queue entry by creation time, of any type and read or not. Returns null on an empty
     * queue or a parse failure.
     */
    public PushNotification getMostRecentPushNotification() {
        final String SQL =  "select * from habits_pushnotificationqueue order by datetime( "
                + "date_created" + ") desc limit 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);

        List<PushNotification> pushNotificationList = null;
        try {
            pushNotificationList = getPushNotificationList(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        if(pushNotificationList != null && pushNotificationList.size() > 0){
            return pushNotificationList.get(0);
        }
        else
            return null;
    }

    /**
     * Builds BloodPressure objects. unique_id must be UUID text, and the sync_status read must
     * succeed, since its value is unboxed with intValue() when the object is built. Dates are read
     * as UTC.
     */
    public List<BloodPressure> getBloodPressureList(Cursor cursor)
            throws ParseException {

        List<BloodPressure> bpList = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateRecored = cursor.getString(cursor
                    .getColumnIndex("date_recorded"));
            int systolicPressure = cursor.getInt(cursor
                    .getColumnIndex("systolic_bp"));
            int diastolicPressure = cursor.getInt(cursor
                    .getColumnIndex("diastolic_bp"));
            String unique_string = cursor.getString(cursor
                    .getColumnIndex("unique_id"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            try{
            syncStatus = cursor.getInt(cursor
                    .getColumnIndex("sync_status"));
            }catch (Exception e){
            }
            try {
                Date created = parser.parse(dateCreated);
                Date recorded = parser.parse(dateRecored);

                BloodPressure bp = new BloodPressure(systolicPressure, diastolicPressure,
                        UUID.fromString(unique_string), recorded, created,
                        SyncStatus.getSyncStatus(syncStatus.intValue()));
                bpList.add(bp);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create BP object");
                throw e;
            }
        }
        return bpList;
    }

    /**
     * Builds ActivitySession objects from start_time, end_time and date_created, all read as UTC.
     * type is resolved through PhysicalActivityType with mContext, and unique_id is parsed as a
     * UUID.
     */
    public List<ActivitySession> getActivitySessionList(Cursor cursor)
            throws ParseException {

        List<ActivitySession> activitySessionList = new ArrayList<>();

        cursor.moveToPosition(-1);

        if(cursor != null) {
            Log.d(TAG, "getActivitySessionList: cursor count " + cursor.getCount());
        }

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String startTime = cursor.getString(cursor
                    .getColumnIndex("start_time"));
            String endTime = cursor.getString(cursor
                    .getColumnIndex("end_time"));
            String description = cursor.getString(cursor
                    .getColumnIndex("description"));
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            String unique_string = cursor.getString(cursor
                    .getColumnIndex("unique_id"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            try{
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
            }catch (Exception e){
            }
            try {
                Date created = parser.parse(dateCreated);
                Date starttime = parser.parse(startTime);
                Date endtime = parser.parse(endTime);

                ActivitySession activitySession = new ActivitySession(starttime, endtime,
                        PhysicalActivityType.getType(type, mContext), description,
                        UUID.fromString(unique_string), created,
                        SyncStatus.getSyncStatus(syncStatus.intValue()));

                activitySessionList.add(activitySession);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Activity Session object");
                throw e;
            }
        }
        return activitySessionList;
    }

    /**
     * Coach progress entries for one day, oldest update first. A parse failure is swallowed and
     * yields an empty list.
     */
    public List<VirtualCoachProgress> getVirtualCoachProgressForDay(int day){
        String queryString = "day" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(day)};

        String sortOrder = "datetime(" + "date_updated"
                + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.VIRTUALCOACH_PROGRESS_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);

        List<VirtualCoachProgress> progressList = new ArrayList<>();

        // progressList starts as an empty list and is replaced only on success, so callers get an
        // empty list rather than null on errors.
        try {
            progressList = getVirtualCoachProgressList(cursor);
        } catch (ParseException e) {
        }

        if (cursor != null)
            cursor.close();

        return progressList;
    }

    /**
     * Converts progress rows. The text id is parsed with UUID.fromString, and the created and
     * updated times are read as UTC.
     */
    public List<VirtualCoachProgress> getVirtualCoachProgressList(Cursor cursor)
            throws ParseException {

        List<VirtualCoachProgress> virtualCoachProgresses = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String contentId = cursor.getString(cursor
                    .getColumnIndex("content_id"));
            String id = cursor.getString(cursor
                    .getColumnIndex("id"));
            int day = cursor.getInt(cursor
                    .getColumnIndex("day"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date created = parser.parse(dateCreated);
                Date updated = parser.parse(dateUpdated);

                VirtualCoachProgress progress = new VirtualCoachProgress(day, contentId,
                        created, updated, UUID.fromString(id));

                virtualCoachProgresses.add(progress);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Virtual Coach progress object");
                throw e;
            }
        }
        return virtualCoachProgresses;
    }

    /**
     * Looks up task progress by the UUID's string form and returns the first row or null. A null
     * id becomes the text "null" through String.valueOf and matches only a row stored with that
     * text.
     */
    public VirtualCoachTaskProgress getVirtualCoachTaskProgress(UUID id){
        String queryString = "id" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        String sortOrder = "datetime(" + "date_created"
                + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.VIRTUALCOACHTASK_PROGRESS_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);

        List<VirtualCoachTaskProgress> progressList = new ArrayList<>();
        VirtualCoachTaskProgress progress = null;

        try {
            progressList = getVirtualCoachTaskProgressList(cursor);
            if(progressList !=null && progressList.size() > 0){
                progress = progressList.get(0);
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing virtualCoachTaskProgress");
        }

        if (cursor != null)
            cursor.close();

        return progress;
    }

    /**
     * Converts task progress rows into (UUID, created) pairs, parsing in UTC and rethrowing on a
     * bad date.
     */
    public List<VirtualCoachTaskProgress> getVirtualCoachTaskProgressList(Cursor cursor)
            throws ParseException {

        List<VirtualCoachTaskProgress> virtualCoachTaskProgresses = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String id = cursor.getString(cursor
                    .getColumnIndex("id"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date created = parser.parse(dateCreated);
                VirtualCoachTaskProgress progress = new VirtualCoachTaskProgress(
                    UUID.fromString(id), created);
                virtualCoachTaskProgresses.add(progress);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Virtual Coach progress object");
                throw e;
            }
        }
        return virtualCoachTaskProgresses;
    }

    /**
     * Section inputs for one ref_id, oldest first. Returns an empty list when no rows match but
     * null when parsing fails. A null refId is bound as the text "null".
     */
    public List<SectionInputStore> getSectionInputStoreListForRefId(String refId){
        String queryString = "ref_id" +" = ?";
        String[] selectionArgs = new String[]{String.valueOf(refId)};
        List<SectionInputStore> sectionInputStoreList = null;
        String sortOrder = "datetime(" + "date_created"
                + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.SECTION_INPUT_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);
        try {
            sectionInputStoreList = getSectionInputStoreList(cursor);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing virtualCoachTaskProgress");
        }

        if (cursor != null)
            cursor.close();

        return sectionInputStoreList;
    }

    /**
     * Deletes every section input with this ref_id through the provider and returns the count of
     * rows the provider reports as deleted.
     */
    public int deleteSectionInputStoreListForRefId(String refId){
        String queryString = "ref_id" +" = ?";
        String[] selectionArgs = new String[]{String.valueOf(refId)};

        String sortOrder = "datetime(" + "date_created"
                + ") ASC";

        Cursor cursor = mContext.getContentResolver().query(
                HabitsContentProvider.SECTION_INPUT_URI,
                null,
                queryString,
                selectionArgs,
                sortOrder);
        if (cursor != null)
            cursor.close();
        return mContext.getContentResolver().delete(HabitsContentProvider.SECTION_INPUT_URI,
                queryString, selectionArgs);
    }

    /**
     * Converts section input rows. Section.SectionType.getType maps the section_type text, and
     * created is read as UTC. sync_status must be readable, because it is unboxed when the store
     * object is built.
     */
    public List<SectionInputStore> getSectionInputStoreList(Cursor cursor)
            throws ParseException {

        List<SectionInputStore> sectionInputStoreList = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            cursor.getString(cursor
                    .getColumnIndex("id"));
            String refId = cursor.getString(cursor
                    .getColumnIndex("ref_id"));
            String sectionType = cursor.getString(cursor
                    .getColumnIndex("section_type"));
            String key = cursor.getString(cursor
                    .getColumnIndex("key"));
            String value = cursor.getString(cursor
                    .getColumnIndex("value"));

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer syncStatus = null;
            try{
                syncStatus = cursor.getInt(cursor
                        .getColumnIndex("sync_status"));
            }catch (Exception e){
            }
            try {
                Date created = parser.parse(dateCreated);

                SectionInputStore inputStore = new SectionInputStore(refId, Section.SectionType.
                        getType(sectionType), key, value, created, SyncStatus.getSyncStatus(syncStatus.intValue()));

                sectionInputStoreList.add(inputStore);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create Section Input Store object");
                throw e;
            }
        }
        return sectionInputStoreList;
    }

    public Set<String> checkColumnExistence(final SQLiteDatabase db, Set<String> cols, String tableName) {

        Set<String> unknownCols = new HashSet<>();
        Set<String> existingCols = new HashSet<>();
        int columnNameIndex = -1;
        final String colNameCheck =  "name";

        Cursor cursor = db.rawQuery(getColumns(tableName), null);
        // The loop only rewinds the cursor, once per result column; its net effect is that the
        // cursor sits before the first row.
        for(int colIndex = 0; colIndex < cursor.getColumnCount(); colIndex++){
            cursor.moveToPosition(-1);
        }

        // index marks the first row, where the position of the "name" column is looked up once. If
        // that column cannot be found, the method returns an empty set and skips the check.
        int index = 1;
        while (cursor.moveToNext()) {
            if (index == 1) {
                try {
                    columnNameIndex = cursor.getColumnIndexOrThrow(colNameCheck);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Name column does not exist in PRAGMA of table, skipping existence check");
                    return unknownCols;
                }
            }
            index = 0;
            String columnName = cursor.getString(columnNameIndex);
            Log.v(TAG, "Column Index of name " + columnName + " number "
                    + columnNameIndex);
            if (!cols.contains(columnName)) {
                unknownCols.add(columnName);
            }
            existingCols.add(columnName);
        }
        // Leaves only the requested columns that the table does not have
        cols.removeAll(existingCols);
        if (cursor != null)
            cursor.close();
        return cols;
    }

    public static final String getColumns(String tableName) {
        return "pragma table_info (" + tableName + ")";
    }

    /**
     * Converts medication log rows, parsing the created, updated and taken times in the default
     * zone. A row whose date fails to parse is printed and skipped, so the returned list may hold
     * fewer entries than the cursor.
     */
    public static List<MedicationLogger> getMedicationLogs(Cursor cursor) {

        List<MedicationLogger> loggerList = new ArrayList<>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            int logger_id = cursor.getInt(cursor
                    .getColumnIndex("logger_id"));
            String unique_id = cursor.getString(cursor
                    .getColumnIndex("unique_id"));
            String medication_name = cursor.getString(cursor
                    .getColumnIndex("medication_name"));
            String date_taken = cursor.getString(cursor
                    .getColumnIndex("date_taken"));
            int is_taken = cursor.getInt(cursor
                    .getColumnIndex("is_taken"));
            int syncStatusCode = cursor.getInt(cursor
                    .getColumnIndex("sync_status"));
            String dateCreated = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String dateUpdated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String contentUri = cursor.getString(cursor
                    .getColumnIndex("content_uri"));
            SyncStatus syncStatus = SyncStatus.getSyncStatus(syncStatusCode);
            String metaData = cursor.getString(cursor
                    .getColumnIndex("meta_data"));

            // A new formatter per row, with no time zone set, as in the other default-zone
            // converters.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = formatter.parse(dateCreated);
                Date updated = formatter.parse(dateUpdated);
                Date taken = formatter.parse(date_taken);
                MedicationLogger medicationLogger = new MedicationLogger(logger_id, unique_id, medication_name,
                        taken, is_taken, updated, created, syncStatus, metaData, contentUri);
                loggerList.add(medicationLogger);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getMedicationLogs: ");
        return loggerList;
    }

    /**
     * Builds MedicationReminder objects from habits_medication rows, including the columns added
     * by later patches (is_deleted, server_id, reminder_times). A bad created, updated or start
     * date is logged and rethrown.
     */
    public static List<MedicationReminder> getMedicationList(Cursor cursor) throws ParseException {

        List<MedicationReminder> medicationReminderList = new ArrayList<MedicationReminder>();

        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            String unique_id = cursor.getString(cursor
                    .getColumnIndex("unique_id"));
            String medication_name = cursor.getString(cursor
                    .getColumnIndex("medication_name"));
            cursor.getInt(cursor
                    .getColumnIndex("medication_type"));
            String reminder_timings = cursor.getString(cursor
                    .getColumnIndex("reminder_timings"));
            String schedule_start_date = cursor.getString(cursor
                    .getColumnIndex("schedule_start_date"));
            String schedule_end_date = cursor.getString(cursor
                    .getColumnIndex("schedule_end_date"));
            int scheduleType = cursor.getInt(cursor
                    .getColumnIndex("schedule_days"));
            String specific_days = cursor.getString(cursor
                    .getColumnIndex("specific_days"));
            int schedule_interval = cursor.getInt(cursor
                    .getColumnIndex("days_interval"));
            int dosage_unit = cursor.getInt(cursor
                    .getColumnIndex("dosage_unit"));
            int dosage_value = cursor.getInt(cursor
                    .getColumnIndex("dosage_value"));
            // refill_reminder and medication_reminder count as on for any value above zero; 0 or a
            // negative stored value means off.
            boolean refill_reminder = cursor.getInt(cursor
                    .getColumnIndex("refill_reminder")) > 0;
            boolean medication_reminder = cursor.getInt(cursor
                    .getColumnIndex("medication_reminder")) > 0;
            int instruction_type = cursor.getInt(cursor
                    .getColumnIndex("instructions"));
            int repeating_days_to_refill = cursor.getInt(cursor
                    .getColumnIndex("repeating_days_to_refill"));
            int repeating_days_initial = cursor.getInt(cursor
                    .getColumnIndex("days_to_refill_intial"));
            int sync_status = cursor.getInt(cursor
                    .getColumnIndex("sync_status"));
            int is_deleted = cursor.getInt(cursor
                    .getColumnIndex("is_deleted"));
            String date_created = cursor.getString(cursor
                    .getColumnIndex("date_created"));
            String date_updated = cursor.getString(cursor
                    .getColumnIndex("date_updated"));
            String serverId = cursor.getString(cursor
                    .getColumnIndex("server_id"));
            String reminderTimesText = cursor.getString(cursor
                    .getColumnIndex("reminder_times"));
            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date created = parser.parse(date_created);
                Date updated = parser.parse(date_updated);
                Date start = parser.parse(schedule_start_date);
                // The end date is optional: null or an empty string gives a null end, while any
                // other text must parse.
                Date end = (schedule_end_date != null &&
                        !schedule_end_date.isEmpty()) ? parser.parse(schedule_end_date)
                        : null;
                // Splits on commas with surrounding whitespace removed: "08:00 , 20:00" gives
                // ["08:00", "20:00"]. Arrays.asList returns a fixed-size list, so adding to it
                // later throws. reminder_timings must not be NULL here.
                List<String> reminderTimings = Arrays
                        .asList(reminder_timings.split("\\s*,\\s*"));
                List<String> specificDays = null;
                // specific_days is optional and stays a null list when the column is NULL.
                if (specific_days != null) {
                    specificDays = Arrays.asList(specific_days.split("\\s*,\\s*"));
                }
                ScheduleDaysType scheduleType1 = ScheduleDaysType
                        .getScheduleDaysType(scheduleType);
                DosageUnitType unitType = DosageUnitType
                        .getDosageUnitType(dosage_unit);
                SyncStatus syncStatus = SyncStatus.getSyncStatus(sync_status);
                InstructionsType instructionsType = InstructionsType.getType(instruction_type);
                MedicationReminder medicationReminder = new MedicationReminder(UUID.fromString(unique_id),
                                medication_name, reminderTimings,
                                start, end, scheduleType1,
                                specificDays, schedule_interval, unitType, dosage_value, refill_reminder,
                                medication_reminder, instructionsType, repeating_days_to_refill,
                                repeating_days_initial, created, updated, syncStatus, reminderTimesText,
                                is_deleted);
                // server_id is not a constructor argument, so it is set afterwards on the built
                // reminder.
                medicationReminder.setServerId(serverId);
                medicationReminderList.add(medicationReminder);
            } catch (ParseException e) {
                Log.e(TAG,
                        "Error parsing dates. Cannot create MedicationReminder object");
                throw e;
            }
        }
        Log.v("medication list size", "" + medicationReminderList.size());
        return medicationReminderList;
    }
}
