/*
 * Defines the names and SQL text of a local SQLite schema: nested holder classes carry table and
 * column name constants, and the string constants at the end splice those names together with
 * shared type keywords into CREATE, DROP, CREATE INDEX and ALTER statements. The holders are where
 * each name is set, so renaming a constant changes the generated DDL as well, and the new DDL then
 * no longer matches tables already stored on a device. Several columns exist only through the
 * ALTER statements, so a schema built from the CREATE strings alone lacks them until those run, at
 * most once each per database. Nested enums translate stored integer codes, web codes, therapy
 * codes and display labels into lipid, insulin and glucose reading kinds, and each lookup falls
 * back to a fixed default on unknown input.
 */
package com.alveren.habits.persistence;

import android.provider.BaseColumns;
import android.util.Log;

public class HabitsContract {

    /**
     * Log tag used by the String-based enum lookups; each loop pass writes a verbose entry before
     * comparing, so a miss over the eight meal constants logs eight lines.
     */
    private static final String TAG = HabitsContract.class.getSimpleName();
    /**
     * Two database file names; nothing in this class ties any table to one file or the other, so
     * the statements below carry no hint of which file they belong in.
     */
    public static final String DATABASE_NAME = "habits.db";
    public static final String CONTENT_DATABASE_NAME = "habits_content.db";

    /**
     * Type keywords spliced into every statement. SQLite picks a column affinity from the declared
     * type by substring: integer gives INTEGER, real gives REAL, varchar(255) and longtext give
     * TEXT because they contain CHAR and TEXT, and numeric(10,4) and datetime fall to NUMERIC.
     */
    private static final String INTEGER = "integer";
    /**
     * SQLite parses the precision and scale but does not enforce them, so 5.123456 is stored as
     * written rather than rounded to four decimals, and values wider than ten digits are kept too.
     */
    private static final String NUMERIC = "numeric(10,4)";
    private static final String REAL = "real";
    /**
     * Because datetime has NUMERIC affinity, a value that parses as a number, such as epoch
     * milliseconds, is stored as INTEGER, while text that does not look numeric stays TEXT; in
     * comparisons SQLite orders every number before every text value, so mixing both forms in one
     * column breaks date ordering.
     */
    private static final String DATETIME = "datetime";
    /**
     * The 255 limit is not enforced by SQLite; longer strings are stored whole.
     */
    private static final String VARCHAR = "varchar(255)";
    private static final String LONGTEXT = "longtext";
    /**
     * Goes between column definitions only; the last column of each list is followed directly by
     * the closing parenthesis, and before a FOREIGN KEY clause it separates the columns from the
     * table constraint.
     */
    private static final String COMMA_SEP = ",";

    /**
     * Private constructor: the class holds only static constants and nested holders, and nothing
     * here creates an instance.
     */
    private HabitsContract() {

    }

    /**
     * Holder for the habits_aina_log columns. It does not implement BaseColumns, so it has no _ID
     * constant; the text unique id is the key, and its sync status, latitude and longitude names
     * lack the habits_ prefix that the other columns here carry.
     */
    public static abstract class AinaLog {
        public static final String TABLE_NAME = "habits_aina_log";

        public static final String COLUMN_NAME_UNIQUE_ID ="habits_unique_id";
        public static final String COLUMN_NAME_TEST_TYPE ="habits_test_type";
        public static final String COLUMN_NAME_READING ="habits_reading";
        public static final String COLUMN_NAME_ALT_UNIT ="habits_alt_unit";
        public static final String COLUMN_NAME_API_VERSION ="habits_api_version";
        public static final String COLUMN_NAME_CODE_ENTERED ="habits_code_entered";
        public static final String COLUMN_NAME_DEVICE_ID ="habits_device_id";
        public static final String COLUMN_NAME_UI_STATES_LIST ="habits_ui_states_list";
        public static final String COLUMN_NAME_UI_STATES_DATA ="habits_ui_states_data";
        public static final String COLUMN_NAME_SOURCE ="habits_source";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_DATE_DELETED ="habits_date_deleted";
        public static final String COLUMN_NAME_DATE_CREATED ="habits_date_created";
        public static final String COLUMN_NAME_AINA_START_TIME = "habits_aina_start_time";
        public static final String COLUMN_NAME_AINA_END_TIME = "habits_aina_end_time";
        /**
         * In this table's DDL the coordinates are varchar, so a float bound here is stored as
         * TEXT, whereas habits_user_location declares the same column names real and stores
         * numbers.
         */
        public static final String COLUMN_NAME_LATITUDE ="latitude";
        public static final String COLUMN_NAME_LONGITUDE ="longitude";
    }

    /**
     * Implements BaseColumns to get the _id name, but its DDL makes _id a plain integer column;
     * the primary key is the text unique_id, so _id values can repeat or be null.
     */
    public static abstract class UserLocation implements BaseColumns {
        public static final String TABLE_NAME = "habits_user_location";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DATE_RECORDED = "date_recorded";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
    }

    /**
     * Every caregiver column except sync_status is NOT NULL in the DDL, so an insert must supply
     * name, email, phone number, relationship, the stay flag and both timestamps or the constraint
     * fails.
     */
    public static abstract class UserCareGiver {
        public static final String TABLE_NAME = "habits_care_giver";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_NAME_RELATIONSHIP = "relationship";
        public static final String COLUMN_NAME_STAY_WITH_USER = "stay_with_user";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
    }

    /**
     * The integer logger_id is the key and unique_id is only NOT NULL, not unique, so several
     * logger rows can share one unique_id.
     */
    public static abstract class MedicationLogger {
        public static final String TABLE_NAME = "habits_medication_logger";
        public static final String COLUMN_NAME_LOGGER_ID = "logger_id";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_DATE_TAKEN = "date_taken";
        public static final String COLUMN_NAME_MEDICATION_NAME = "medication_name";
        public static final String COLUMN_NAME_IS_TAKEN = "is_taken";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_CONTENT_URI = "content_uri";
        public static final String COLUMN_NAME_METADATA = "meta_data";
        /**
         * Referenced under this exact Java name by the logger DDL; the stored column is
         * notification_id, a nullable integer placed last in the table.
         */
        public static final String COULMN_NOTIFICAITON_ID = "notification_id";
    }

    /**
     * Medication schedule columns. The last three constants name columns that the CREATE statement
     * leaves out; they come from the SQL_ALTER_TABLE_MEDICATION_* statements, and only is_deleted
     * gets a default of 0 there.
     */
    public static abstract class Medication {
        public static final String TABLE_NAME = "habits_medication";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_MEDCATION_NAME = "medication_name";
        public static final String COLUMN_NAME_MEDICATION_TYPE = "medication_type";
        public static final String COLUMN_NAME_REMINDER_TIMINGS = "reminder_timings";
        public static final String COLUMN_NAME_SCHEDULE_START_DATE = "schedule_start_date";
        public static final String COLUMN_NAME_SCHEDULE_END_DATE = "schedule_end_date";
        public static final String COLUMN_NAME_SCHEDULE_DAYS = "schedule_days";
        public static final String COLUMN_NAME_SPECIFIC_DAYS = "specific_days";
        public static final String COLUMN_NAME_DAYS_INTERVAL = "days_interval";
        public static final String COLUMN_NAME_DOSAGE_UNIT = "dosage_unit";
        public static final String COLUMN_NAME_DOSAGE_VALUE = "dosage_value";
        public static final String COLUMN_NAME_REFILL_REMINDER = "refill_reminder";
        public static final String COLUMN_NAME_MEDICATION_REMINDER = "medication_reminder";
        public static final String COLUMN_NAME_INSTRUCTIONS = "instructions";
        public static final String COLUMN_NAME_REPEATING_DAYS_TO_REFILL = "repeating_days_to_refill";
        public static final String COLUMN_NAME_DAYS_TO_REFILL_INITIAL = "days_to_refill_intial";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        /**
         * The Java name and the stored name differ here: this constant resolves to reminder_times,
         * and queries must use the constant rather than a name rebuilt from the Java identifier.
         */
        public static final String COLUMN_NAME_REMINDER_TIMES_DATA_SELECTED_TIME = "reminder_times";
        public static final String COLUMN_NAME_SERVER_ID = "server_id";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";

    }

    /**
     * Key/value rows grouped by ref_id and section_type. Its unique id constant resolves to the
     * column name id rather than unique_id, so code written against other holders' unique_id will
     * not match this table.
     */
    public static abstract class SectionInputStore {
        public static final String TABLE_NAME = "habits_sectioninputstore";
        public static final String COLUMN_NAME_REF_ID = "ref_id";
        public static final String COLUMN_NAME_SECTION_TYPE = "section_type";
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_UNIQUE_ID = "id";
    }

    /**
     * Only two columns, the text id key and a required creation time, so a row records that an id
     * was stored and when; a second insert of the same id violates the key.
     */
    public static abstract class VirtualCoachTaskProgress {
        public static final String TABLE_NAME = "habits_virtualcoachtaskprogress";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_UNIQUE_ID = "id";
    }

    /**
     * All five columns are NOT NULL in the DDL, date_updated included, so an insert has to set the
     * update time along with the creation time.
     */
    public static abstract class VirtualCoachProgress {
        public static final String TABLE_NAME = "habits_virtualcoachprogress";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
        public static final String COLUMN_NAME_UNIQUE_ID = "id";
        public static final String COLUMN_NAME_CONTENT_ID = "content_id";
        public static final String COLUMN_NAME_DAY = "day";
    }

    /**
     * Keyed by the integer _id from BaseColumns, which the DDL declares integer PRIMARY KEY,
     * making it an alias of SQLite's rowid; description and type are required, while title,
     * date_read, content_uri and metadata may be null.
     */
    public static abstract class VirtualCoachNotification implements BaseColumns {
        public static final String TABLE_NAME = "habits_virtualcoachnotification";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_READ = "date_read";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_CONTENT_URI = "content_uri";
        public static final String COLUMN_NAME_METADATA = "metadata";
    }

    /**
     * content_id is declared NOT NULL UNIQUE, so the table holds at most one completion row per
     * content id; a second insert for the same id violates the constraint, and how that surfaces
     * depends on the conflict mode of the insert call.
     */
    public static abstract class CompletedLesson implements BaseColumns {
        public static final String TABLE_NAME = "habits_completedlesson";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_CONTENT_ID = "content_id";
        public static final String COLUMN_NAME_DATE_COMPLETED = "date_completed";
    }

    /**
     * Keyed by the text unique_id, so each id has one completion time; recording an id again needs
     * an update or a replace, since a plain insert hits the primary key.
     */
    public static abstract class CompletedTask {
        public static final String TABLE_NAME = "habits_completedtask";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_DATE_COMPLETED = "date_completed";
    }

    /**
     * Both pressure readings are required integer columns, while is_deleted is a nullable NUMERIC
     * column with no default, so a row inserted without the flag reads back null rather than 0.
     */
    public static abstract class BloodPressure {
        public static final String TABLE_NAME = "habits_blood_pressure";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYSTOLIC_BP = "systolic_bp";
        public static final String COLUMN_NAME_DIASTOLIC_BP = "diastolic_bp";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_RECORDED = "date_recorded";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }

    /**
     * type, start_time, end_time and date_created are required in the DDL; description,
     * sync_status and is_deleted may be null.
     */
    public static abstract class ActivitySession {
        public static final String TABLE_NAME = "habits_activity_session";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_START_TIME = "start_time";
        public static final String COLUMN_NAME_END_TIME = "end_time";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }

    /**
     * Gets _ID, user_id, value and the three date names from Parameter; sync_status is not in the
     * CREATE statement and is added by SQL_ALTER_TABLE_WEIGHT_SYNC_STATUS, whose DEFAULT 0 also
     * fills rows that existed before the alter.
     */
    public static abstract class Weight extends Parameter {
        public static final String TABLE_NAME = "habits_weight";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
    }

    /**
     * Adds a type column, a fasting flag, a text unique id, sync status and a delete flag to the
     * Parameter columns; the type column is named plain type, the same stored name Glucose and
     * Insulin use in their own tables.
     */
    public static abstract class Lipids extends Parameter {
        /**
         * Each constant pairs a stored code with a concept id. Codes step by 4 (0, 4, 8, 12, 16),
         * so an integer between them, such as 5, matches no constant and getType returns TDL.
         */
        public enum LipidType {
            TDL(0 , 8),
            HDL(4 , 9),
            LDL(8 , 10),
            TRIGLYCERIDES(12 , 11),
            APOB(16 , 12);
            private int mCode;
            private int conceptId;
            private LipidType(int code, int conceptId) {
                mCode = code;
                this.conceptId = conceptId;
            }

            public int getCode() {
                return mCode;
            }

            public int getConceptId() {
                return conceptId;
            }

            /**
             * mg/dL in one unit of the user's mmol/L setting: 38.67 for the cholesterols, 88.57
             * for triglycerides and 100 for ApoB (g/L). A glucose factor of 1 means mg/dL.
             */
            public float getMmolToMgdl(float glucoseFactor) {
                // Exact float comparison: only a factor of precisely 1.0 takes this branch; any
                // other value, say 2f, falls through, and the factor itself never enters the
                // result, so HDL with 2f returns 38.67, the same as with any other non-1 factor.
                if (glucoseFactor == 1) return 1;
                // TRIGLYCERIDES and APOB are tested by identity and every other constant (TDL,
                // HDL, LDL) reaches the last branch, so a constant added to the enum would get
                // 38.67 unless it is listed here.
                return this == TRIGLYCERIDES ? 88.57f : this == APOB ? 100f : 38.67f;
            }

            /**
             * Linear scan over values(), which returns a fresh array on each call. getType(12)
             * returns TRIGLYCERIDES, while getType(-1) or getType(3) return TDL, so an unknown
             * stored code reads back the same as a real TDL code of 0.
             */
            public static LipidType getType(int code) {
                for (LipidType type: LipidType.values()) {
                    if (type.getCode() == code) {
                        return type;
                    }
                }

                // Fallback and return TDL
                return LipidType.TDL;
            }
        }
        public static final String TABLE_NAME = "habits_lipids";
        public static final String COLUMN_NAME_LIPID_TYPE = "type";
        public static final String COLUMN_NAME_IS_FASTING = "is_fasting";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }

    /**
     * Same shape as HbA1c: Parameter columns plus unique id, sync status and delete flag; its DDL
     * gives value NUMERIC affinity, so fractional readings keep their decimals.
     */
    public static abstract class Ketone extends Parameter {
        public static final String TABLE_NAME = "habits_ketone";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }


    /**
     * Identical column set and DDL layout to Ketone; only the table name differs.
     */
    public static abstract class HbA1c  extends Parameter {
        public static final String TABLE_NAME = "habits_hba1c";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }

    /**
     * Holds two independent enums, InsulinType and Type, whose integer codes overlap: 10 is BASAL
     * in one and BEFORE_BREAKFAST in the other, so a stored code has meaning only with the enum
     * that produced it.
     */
    public static abstract class Insulin extends Parameter {
        /**
         * Codes 10 and 20 with lowercase web codes; both lookups below default to BASAL, so a
         * failed match cannot be told apart from a real basal value.
         */
        public enum InsulinType {
            BASAL(10,"basal"),
            BOLUS(20,"bolus");

            private int mCode;
            private String webCode;
            private InsulinType(int code, String webCode) {
                mCode = code;
                this.webCode = webCode;
            }
            public int getCode() {
                return mCode;
            }

            public String getWebCode() {
                return webCode;
            }
            /**
             * Any code other than 10 or 20, including 0, returns BASAL.
             */
            public static InsulinType getType(int code) {
                for (InsulinType type: InsulinType.values()) {
                    if (type.getCode() == code) {
                        return type;
                    }
                }

                // Fallback and return BASAL
                return InsulinType.BASAL;
            }

            /**
             * Case-sensitive: "basal" matches BASAL, but "Bolus" misses and returns BASAL. A null
             * argument never matches, because equals is called on the constant's own code, and it
             * also yields BASAL.
             */
            public static InsulinType getType(String webCode) {
                for (InsulinType type: InsulinType.values()) {
                    // Runs before the comparison on each pass, so a match on the first constant
                    // logs once and a miss logs once per constant.
                    Log.v(TAG, "Enum Type " + type + " webcode " + webCode);
                    if (type.getWebCode().equals(webCode)) {
                        return type;
                    }
                }

                // Fallback and return BASAL
                return InsulinType.BASAL;
            }

        }
        public static final String TABLE_NAME = "habits_insulin";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_INSULIN_TYPE = "insulin_type";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
        /**
         * Group markers for Type: every constant passes one of these as its third argument, and
         * BEFORE_MEAL and AFTER_MEAL also use them as their web code.
         */
        private static final String BM ="BM";
        private static final String AM ="AM";

        /**
         * Constructor order is code, webCode, type, displayString, therapyCode, so the BM/AM group
         * comes before the label. Codes are 0 and 4 for the generic meal kinds and 10 to 15 for
         * the meal-specific ones.
         */
        public enum Type {
            /**
             * Only the two generic constants have "BM" or "AM" as web code; the others use
             * title-case phrases such as "Before Lunch", which differ from their sentence-case
             * display labels.
             */
            BEFORE_MEAL(0, BM,BM,"Before meal","before_meal"),
            AFTER_MEAL(4,AM,AM,"After meal","after_meal"),
            BEFORE_BREAKFAST(10, "Before Breakfast",BM,"Before breakfast","before_breakfast"),
            AFTER_BREAKFAST(11, "After Breakfast",AM,"After breakfast","after_breakfast"),
            BEFORE_LUNCH(12, "Before Lunch",BM,"Before lunch","before_lunch"),
            AFTER_LUNCH(13, "After Lunch",AM,"After lunch","after_lunch"),
            BEFORE_DINNER(14, "Before Dinner",BM,"Before dinner", "before_dinner"),
            AFTER_DINNER(15, "After Dinner",AM,"After dinner","after_dinner");

            private int mCode;
            private String webCode;
            private String displayString;
            private String type;
            private String therapyCode;

            /**
             * The field assignments run in a different order from the parameters, so when adding a
             * constant, the strings must follow this parameter order or the label and group values
             * end up swapped.
             */
            private Type(int code, String webCode, String type, String displayString, String therapyCode) {
                mCode = code;
                this.webCode = webCode;
                this.displayString = displayString;
                this.type = type;
                this.therapyCode = therapyCode;
            }

            public int getCode() {
                return mCode;
            }

            public String getWebCode() {
                return webCode;
            }

            /**
             * The instance getType() returns the BM/AM group string, while the static getType(int)
             * and getType(String) return a constant; Java picks the method by argument list, so
             * type.getType() and Type.getType(0) do unrelated things.
             */
            public String getType(){
                return type;
            }
            public String getTherapyCode() {
                return therapyCode;
            }
            public String getDisplayString(){
                return displayString;
            }
            /**
             * Code 4 gives AFTER_MEAL and 13 gives AFTER_LUNCH; codes outside 0, 4 and 10 to 15,
             * for example 5 or 20, give BEFORE_MEAL, the same as a real 0.
             */
            public static Type getType(int code) {
                for (Type type: Type.values()) {
                    if (type.getCode() == code) {
                        return type;
                    }
                }

                // Fallback and return BEFORE_MEAL
                return Type.BEFORE_MEAL;
            }

            /**
             * Exact match on web code: "BM" gives BEFORE_MEAL and "After Lunch" gives AFTER_LUNCH,
             * but "after lunch" or null fall back to BEFORE_MEAL.
             */
            public static Type getType(String webCode) {
                for (Type type: Type.values()) {
                    Log.v(TAG, "Enum Type " + type + " webcode " + webCode);
                    if (type.getWebCode().equals(webCode)) {
                        return type;
                    }
                }

                // Fallback and return BEFORE_MEAL
                return Type.BEFORE_MEAL;
            }

            /**
             * Case-insensitive match against the snake_case codes, so "AFTER_DINNER" and
             * "after_dinner" both give AFTER_DINNER. Unlike the other lookups the fallback is
             * BEFORE_BREAKFAST; a null argument matches nothing and lands there.
             */
            public static Type getTypeFromTherapyCode(String therapyCode){
                for(Type type : Type.values()){
                    Log.v(TAG, "Enum Type " + type + " therapyCode " + therapyCode);
                    if(type.getTherapyCode().equalsIgnoreCase(therapyCode)){
                        return type;
                    }
                }
                return Type.BEFORE_BREAKFAST;
            }
            /**
             * Exact, case-sensitive match on the sentence-case label: "Before lunch" gives
             * BEFORE_LUNCH, while "Before Lunch", which is that constant's web code rather than
             * its label, falls back to BEFORE_MEAL.
             */
            public static Type getTypeByDisplayString(String displayString){
                for(Type type: Type.values()){
                    Log.v(TAG, "Enum Type " + type + " displayString " + displayString);
                    if(type.getDisplayString().equals(displayString)){
                        return type;
                    }
                }
                return Type.BEFORE_MEAL;
            }
            /**
             * True for exactly the four constants whose group string is BM, and false for null. It
             * lists constants instead of comparing getType() with BM, so a new before-meal
             * constant has to be added here as well.
             */
            public static boolean isBeforeMeal(Type type) {
                return type == Type.BEFORE_MEAL
                        || type == Type.BEFORE_BREAKFAST
                        || type == Type.BEFORE_LUNCH
                        || type == Type.BEFORE_DINNER;
            }
        }
    }

    /**
     * Parameter columns plus a type column, unique id, sync status and delete flag. meta_data,
     * glucose_source and server_id are missing from the CREATE statement and arrive only through
     * the SQL_ALTER_TABLE_GLUCOSE* statements.
     */
    public static abstract class Glucose extends Parameter {
        /**
         * Matches Insulin.Type constant for constant (same codes, web codes, groups, labels and
         * therapy codes) and uses the same fallback in each lookup. Being a separate type, a value
         * of one cannot stand in for the other; converting by code, as in
         * GlucoseType.getType(t.getCode()), maps each constant to its twin.
         */
        public enum GlucoseType {
            /**
             * BM and AM here are Glucose's own private constants declared further down, holding
             * the same strings as Insulin's; the nested enum can read them because they belong to
             * the enclosing class.
             */
            BEFORE_MEAL(0, BM,BM,"Before meal","before_meal"),
            AFTER_MEAL(4,AM,AM,"After meal","after_meal"),
            BEFORE_BREAKFAST(10, "Before Breakfast",BM,"Before breakfast","before_breakfast"),
            AFTER_BREAKFAST(11, "After Breakfast",AM,"After breakfast","after_breakfast"),
            BEFORE_LUNCH(12, "Before Lunch",BM,"Before lunch","before_lunch"),
            AFTER_LUNCH(13, "After Lunch",AM,"After lunch","after_lunch"),
            BEFORE_DINNER(14, "Before Dinner",BM,"Before dinner", "before_dinner"),
            AFTER_DINNER(15, "After Dinner",AM,"After dinner","after_dinner");
            private int mCode;
            private String webCode;
            private String displayString;
            private String type;
            private String therapyCode;

            /**
             * Same parameter order as Insulin.Type, with the group string third and the display
             * label fourth.
             */
            private GlucoseType(int code, String webCode, String type, String displayString,String therapyCode) {
                mCode = code;
                this.webCode = webCode;
                this.displayString = displayString;
                this.type = type;
                this.therapyCode = therapyCode;
            }

            public int getCode() {
                return mCode;
            }
            public String getWebCode() {
                return webCode;
            }
            public String getType(){
                return type;
            }
            public String getTherapyCode() {
                return therapyCode;
            }
            public String getDisplayString(){
                return displayString;
            }
            /**
             * Same scan as Insulin.Type: 11 gives AFTER_BREAKFAST, and unmatched codes such as 20,
             * which is BOLUS in InsulinType, give BEFORE_MEAL.
             */
            public static GlucoseType getType(int code) {
                for (GlucoseType type: GlucoseType.values()) {
                    if (type.getCode() == code) {
                        return type;
                    }
                }
                // Fallback and return BEFORE_MEAL
                return GlucoseType.BEFORE_MEAL;
            }
            /**
             * Exact web code match: "Before Dinner" gives BEFORE_DINNER, while "before_dinner", a
             * therapy code, does not match and yields BEFORE_MEAL.
             */
            public static GlucoseType getType(String webCode) {
                for (GlucoseType type: GlucoseType.values()) {
                    Log.v(TAG, "Enum Type " + type + " webcode " + webCode);
                    if (type.getWebCode().equals(webCode)) {
                        return type;
                    }
                }
                // Fallback and return BEFORE_MEAL
                return GlucoseType.BEFORE_MEAL;
            }
            /**
             * Case-insensitive therapy code match; an unknown or null code returns
             * BEFORE_BREAKFAST, so a failed lookup reads as a specific meal rather than the
             * generic BEFORE_MEAL used by the other lookups.
             */
            public static GlucoseType getTypeFromTherapyCode(String therapyCode){
                for(GlucoseType type : GlucoseType.values()){
                    Log.v(TAG, "Enum Type " + type + " therapyCode " + therapyCode);
                    if(type.getTherapyCode().equalsIgnoreCase(therapyCode)){
                        return type;
                    }
                }
                return GlucoseType.BEFORE_BREAKFAST;
            }
            /**
             * Case-sensitive comparison with the sentence-case labels; any other string, null
             * included, returns BEFORE_MEAL.
             */
            public static GlucoseType getTypeByDisplayString(String displayString){
                for(GlucoseType type: GlucoseType.values()){
                    Log.v(TAG, "Enum Type " + type + " displayString " + displayString);
                    if(type.getDisplayString().equals(displayString)){
                        return type;
                    }
                }
                return GlucoseType.BEFORE_MEAL;
            }
            /**
             * True for exactly BEFORE_MEAL, BEFORE_BREAKFAST, BEFORE_LUNCH and BEFORE_DINNER, the
             * constants whose group is BM; null gives false.
             */
            public static boolean isBeforeMeal(GlucoseType type) {
                return type == GlucoseType.BEFORE_MEAL
                        || type == GlucoseType.BEFORE_BREAKFAST
                        || type == GlucoseType.BEFORE_LUNCH
                        || type == GlucoseType.BEFORE_DINNER;
            }
        }
        public static final String TABLE_NAME = "habits_glucose";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
        /**
         * Stored as meta_data, the same name as MedicationLogger's column, whereas FoodInfo and
         * VirtualCoachNotification use metadata without the underscore.
         */
        public static final String COLUMN_NAME_METADATA = "meta_data";
        public static final String COLUMN_NAME_SOURCE = "glucose_source";
        /**
         * Declared after the enum, but as static final String literals they are compile-time
         * constants inlined into the enum constants, so those constants never see them as null.
         */
        private static final String BM ="BM";
        private static final String AM ="AM";
        /**
         * Integer column added by SQL_ALTER_TABLE_GLUCOSE_SERVER_ID without a default, so rows
         * that existed before the alter hold null.
         */
        public static final String COLUMN_NAME_SERVER_ID = "server_id";
    }

    /**
     * Only the Parameter columns plus an integer type; it has no unique id, sync or delete column,
     * unlike most other reading holders.
     */
    public static abstract class PhysicalActivity extends Parameter {
        public static final String TABLE_NAME = "habits_activity";
        public static final String COLUMN_NAME_TYPE = "type";
    }

    /**
     * Shared column names inherited by the seven reading holders Weight, Lipids, Ketone, HbA1c,
     * Insulin, Glucose and PhysicalActivity, which get _ID through this BaseColumns
     * implementation. Because constants are inherited, Weight.COLUMN_NAME_VALUE and
     * Glucose.COLUMN_NAME_VALUE are the same string.
     */
    public static abstract class Parameter implements BaseColumns {
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_RECORDED = "date_recorded";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
    }

    /**
     * food_name is required and indexed by SQL_CREATE_INDEX_FOODMETADATA_FOODNAME; group tags and
     * alternatives are longtext, so they take TEXT affinity with no length limit.
     */
    public static abstract class FoodMetadata implements BaseColumns {
        public static final String TABLE_NAME = "habits_foodmetadata";
        public static final String COLUMN_NAME_FOOD_NAME = "food_name";
        public static final String COLUMN_NAME_FOOD_GROUP_TAGS= "food_group_tags";
        public static final String COLUMN_NAME_FOOD_ALTERNATIVE = "food_alternative";
    }

    /**
     * Title, description and creation time are required; date_read and type may be null, so a null
     * date_read and a missing type are both possible on an inserted row.
     */
    public static abstract class PushNotificationQueue implements BaseColumns {
        public static final String TABLE_NAME = "habits_pushnotificationqueue";
        public static final String COLUMN_NAME_NOTIFICATION_TITLE = "notification_title";
        public static final String COLUMN_NAME_NOTIFICATION_DESCRIPTION = "notification_description";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_READ = "date_read";
        public static final String COLUMN_NAME_NOTIFICATION_TYPE = "type";
    }

    /**
     * user_id is NOT NULL and references habits_user._id, so with foreign keys enforced each
     * notification needs an existing user row.
     */
    public static abstract class Notification implements BaseColumns {
        public static final String TABLE_NAME = "habits_notification";
        public static final String COLUMN_NAME_NOTIFICATION_TEXT = "notification_text";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_READ = "date_read";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_CONTENT_URI = "content_uri";

    }

    /**
     * The tip text is required; date_read is nullable.
     */
    public static abstract class Tip implements BaseColumns {
        public static final String TABLE_NAME = "habits_tip";
        public static final String COLUMN_NAME_TIP = "tip";
        public static final String COLUMN_NAME_DATE_READ = "date_read";
    }

    /**
     * Parent table for every FOREIGN KEY clause here except NutritionItem's; its integer _id
     * primary key is a rowid alias.
     */
    public static abstract class User implements BaseColumns {
        public static final String TABLE_NAME = "habits_user";
        public static final String COLUMN_NAME_USERNAME = "username";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
    }

    /**
     * Fats and calories are part of the CREATE statement, while carbohydrates, proteins and
     * meal_type exist only after their ALTER statements run, so those three read null for rows
     * that existed before the alters.
     */
    public static abstract class FoodInfo implements BaseColumns {
        public static final String TABLE_NAME = "habits_foodinfo";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_FOOD_NAME = "food_name";
        public static final String COLUMN_NAME_BASE_UNIT = "base_unit";
        public static final String COLUMN_NAME_PORTION_SIZE = "portion_size";
        public static final String COLUMN_NAME_PORTION_LABEL = "portion_label";
        public static final String COLUMN_NAME_FATS_IN_BASE = "fats";
        public static final String COLUMN_NAME_CALORIES_IN_BASE = "calories";
        public static final String COLUMN_NAME_CARBS_IN_BASE = "carbohydrates";
        public static final String COLUMN_NAME_PROTEINS_IN_BASE = "proteins";
        public static final String COLUMN_NAME_METADATA = "metadata";
        public static final String COLUMN_NAME_DATE_CREATED = "date_created";
        public static final String COLUMN_NAME_DATE_RECORDED = "date_recorded";
        public static final String COLUMN_NAME_MEALTYPE = "meal_type";
        public static final String COLUMN_NAME_UNIQUE_ID = "unique_id";
        public static final String COLUMN_NAME_SYNC_STATUS = "sync_status";
        public static final String COLUMN_NAME_DATE_UPDATED = "date_updated";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
    }

    /**
     * food_id references habits_fooditem.food_id rather than that table's _id.
     */
    public static abstract class NutritionItem implements BaseColumns {
        public static final String TABLE_NAME = "habits_nutritionitem";
        public static final String COLUMN_NAME_FOOD_REFERENCE_ID = "food_id";
        public static final String COLUMN_NAME_PORTION_UNIT= "portion_unit";
        public static final String COLUMN_NAME_PORTION_LABEL = "portion_label";
        public static final String COLUMN_NAME_FATS = "fats";
        public static final String COLUMN_NAME_CALORIES = "calories";
        public static final String COLUMN_NAME_CARBOHYDRATES = "carbohydrates";
        public static final String COLUMN_NAME_PROTEINS = "proteins";
    }

    /**
     * Besides its own _id key it stores a separate integer food_id, the column NutritionItem
     * points at; food_name is indexed by SQL_CREATE_INDEX_FOOD_ITEM_NAME.
     */
    public static abstract class FoodItem implements BaseColumns {
        public static final String TABLE_NAME = "habits_fooditem";
        public static final String COLUMN_NAME_FOOD_ID = "food_id";
        public static final String COLUMN_NAME_FOOD_NAME= "food_name";
    }

    /*
     * Create table queries
     */
    public static final String SQL_CREATE_TABLE_AINALOG =
            "CREATE TABLE IF NOT EXISTS " + AinaLog.TABLE_NAME + " ( " +
                    AinaLog.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP +
                    AinaLog.COLUMN_NAME_TEST_TYPE + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_READING + " " + REAL + COMMA_SEP +
                    AinaLog.COLUMN_NAME_ALT_UNIT + " " + INTEGER + COMMA_SEP +
                    AinaLog.COLUMN_NAME_API_VERSION + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_CODE_ENTERED + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_DEVICE_ID + " " + INTEGER + COMMA_SEP +
                    AinaLog.COLUMN_NAME_UI_STATES_LIST + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_UI_STATES_DATA + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_SOURCE + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_SYNC_STATUS + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_DATE_DELETED + " " + DATETIME + COMMA_SEP +
                    AinaLog.COLUMN_NAME_DATE_CREATED + " " + DATETIME + COMMA_SEP +
                    AinaLog.COLUMN_NAME_AINA_START_TIME + " " + DATETIME + COMMA_SEP +
                    AinaLog.COLUMN_NAME_AINA_END_TIME + " " + DATETIME + COMMA_SEP +
                    AinaLog.COLUMN_NAME_LATITUDE + " " + VARCHAR + COMMA_SEP +
                    AinaLog.COLUMN_NAME_LONGITUDE + " " + VARCHAR + " )";

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so running it on a database that already has this
     * table raises an error; it fits only where the table is known to be absent, for example right
     * after SQL_DROP_TABLE_USERLOCATION.
     */
    public static final String SQL_CREATE_TABLE_USERLOCATION = "CREATE TABLE "
            + UserLocation.TABLE_NAME + " ( "
            + UserLocation.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + UserLocation._ID + " " + INTEGER + " " + COMMA_SEP
            + " "+ UserLocation.COLUMN_NAME_LONGITUDE + " "+ REAL + COMMA_SEP
            + UserLocation.COLUMN_NAME_LATITUDE + " "+ REAL + COMMA_SEP
            + UserLocation.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + UserLocation.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC
            + " ) ";

    /**
     * IF NOT EXISTS makes this a no-op when the table is already present, so column changes made
     * here never reach existing databases; those need an ALTER or a drop and re-create.
     */
    public static final String SQL_CREATE_TABLE_USER_CARE_GIVER = "CREATE TABLE IF NOT EXISTS "
            + UserCareGiver.TABLE_NAME + " ("
            + UserCareGiver.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_NAME + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_EMAIL + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_PHONE_NUMBER + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_RELATIONSHIP + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_STAY_WITH_USER + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + UserCareGiver.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC
            + "  )";

    /**
     * logger_id declared integer PRIMARY KEY becomes the rowid alias, so an insert that leaves it
     * out gets the next rowid; date_updated, content_uri, metadata, sync_status and
     * notification_id may be null.
     */
    public static final String SQL_CREATE_TABLE_MEDICATION_LOGGER = "CREATE TABLE IF NOT EXISTS "
            + MedicationLogger.TABLE_NAME + " ("
            + MedicationLogger.COLUMN_NAME_LOGGER_ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_DATE_TAKEN + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_MEDICATION_NAME + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_IS_TAKEN + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + "  " + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_CONTENT_URI + " " + VARCHAR + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_METADATA + " " + VARCHAR + COMMA_SEP
            + MedicationLogger.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + MedicationLogger.COULMN_NOTIFICAITON_ID + " " + INTEGER
            + "  )";

    /**
     * Builds the schedule table without reminder_times, server_id or is_deleted, so a database
     * created from this statement needs the three SQL_ALTER_TABLE_MEDICATION_* statements before
     * those columns can be written. instructions is NUMERIC, so free text that does not parse as a
     * number stays TEXT.
     */
    public static final String SQL_CREATE_TABLE_MEDICATION = "CREATE TABLE IF NOT EXISTS "
            + Medication.TABLE_NAME + " ( "
            + Medication.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Medication.COLUMN_NAME_MEDCATION_NAME + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + Medication.COLUMN_NAME_MEDICATION_TYPE + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_REMINDER_TIMINGS + " " + VARCHAR + " " + COMMA_SEP
            + Medication.COLUMN_NAME_SCHEDULE_START_DATE + " " + DATETIME + " " + COMMA_SEP
            + Medication.COLUMN_NAME_SCHEDULE_END_DATE + " " + DATETIME + " " + COMMA_SEP
            + Medication.COLUMN_NAME_SCHEDULE_DAYS + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_SPECIFIC_DAYS + " " + VARCHAR + " " + COMMA_SEP
            + Medication.COLUMN_NAME_DAYS_INTERVAL + " " + INTEGER + " " + COMMA_SEP
            + Medication.COLUMN_NAME_DOSAGE_UNIT + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_DOSAGE_VALUE + " " + INTEGER + " " + COMMA_SEP
            + Medication.COLUMN_NAME_REFILL_REMINDER + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_MEDICATION_REMINDER + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_INSTRUCTIONS + " " + NUMERIC + " " + COMMA_SEP
            + Medication.COLUMN_NAME_REPEATING_DAYS_TO_REFILL + " " + INTEGER + " " + COMMA_SEP
            + Medication.COLUMN_NAME_DAYS_TO_REFILL_INITIAL + " " + INTEGER + " " + COMMA_SEP
            + Medication.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Medication.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Medication.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC
            + "  )";

    /**
     * The text id is the key; ref_id, section_type, key and value are all nullable text, and only
     * date_created is required besides the key.
     */
    public static final String SQL_CREATE_TABLE_SECTIONINPUTSTORE = "CREATE TABLE IF NOT EXISTS "
            + SectionInputStore.TABLE_NAME + " ( " + SectionInputStore.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_REF_ID + " " + VARCHAR
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_SECTION_TYPE + " " + VARCHAR
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_KEY + " " + VARCHAR
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_VALUE + " " + VARCHAR
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC
            + COMMA_SEP + SectionInputStore.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + " )";

    /**
     * Every column is required, and the text id key means one progress row per id.
     */
    public static final String SQL_CREATE_TABLE_VIRTUALCOACHPROGRESS = "CREATE TABLE IF NOT EXISTS "
            + VirtualCoachProgress.TABLE_NAME + " ( " + VirtualCoachProgress.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + VirtualCoachProgress.COLUMN_NAME_DAY + " " + INTEGER + " NOT NULL "
            + COMMA_SEP + VirtualCoachProgress.COLUMN_NAME_CONTENT_ID + " " + VARCHAR + " NOT NULL "
            + COMMA_SEP + VirtualCoachProgress.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL "
            + COMMA_SEP + VirtualCoachProgress.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + " )";

    /**
     * A required creation time per text id; nothing else is stored.
     */
    public static final String SQL_CREATE_TABLE_VIRTUALCOACHTASKPROGRESS = "CREATE TABLE IF NOT EXISTS "
            + VirtualCoachTaskProgress.TABLE_NAME + " ( " + VirtualCoachTaskProgress.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + VirtualCoachTaskProgress.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + " )";

    /**
     * _id is the rowid alias; description, date_created and type are NOT NULL, and type is integer
     * while content_uri and metadata are text.
     */
    public static final String SQL_CREATE_TABLE_VIRTUALCOACHNOTIFICATION = "CREATE TABLE IF NOT EXISTS "
            + VirtualCoachNotification.TABLE_NAME + " ( " + VirtualCoachNotification._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_TITLE + " " + VARCHAR
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_DESCRIPTION + " " + VARCHAR + " NOT NULL "
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL "
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_DATE_READ + " " + DATETIME
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_TYPE + " " + INTEGER + " NOT NULL "
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_CONTENT_URI + " " + VARCHAR
            + COMMA_SEP + VirtualCoachNotification.COLUMN_NAME_METADATA + " " + VARCHAR + " )";

    /**
     * The UNIQUE on content_id creates an implicit index and rejects a second row for the same
     * content, even with a different session_id.
     */
    public static final String SQL_CREATE_TABLE_COMPLETEDLESSON = "CREATE TABLE IF NOT EXISTS "
            + CompletedLesson.TABLE_NAME + " ( " + CompletedLesson._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + CompletedLesson.COLUMN_NAME_SESSION_ID + " " + INTEGER + " NOT NULL "
            + COMMA_SEP + CompletedLesson.COLUMN_NAME_CONTENT_ID + " " + INTEGER + " NOT NULL UNIQUE "
            + COMMA_SEP + CompletedLesson.COLUMN_NAME_DATE_COMPLETED + " " + DATETIME + " NOT NULL " + " )";

    /**
     * One row per text unique_id, with a required completion time.
     */
    public static final String SQL_CREATE_TABLE_COMPLETEDTASK = "CREATE TABLE IF NOT EXISTS "
            + CompletedTask.TABLE_NAME + " ( " + CompletedTask.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE "
            + COMMA_SEP + CompletedTask.COLUMN_NAME_DATE_COMPLETED + " " + DATETIME + " NOT NULL " + " )";

    /**
     * Systolic, diastolic, date_created and date_recorded must all be set; sync_status and
     * is_deleted have no default and start null.
     */
    public static final String SQL_CREATE_TABLE_BLOODPRESSURE =  "CREATE TABLE IF NOT EXISTS "
            + BloodPressure.TABLE_NAME + " ( "
            + BloodPressure.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_SYSTOLIC_BP + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_DIASTOLIC_BP + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + BloodPressure.COLUMN_NAME_IS_DELETED + " " + NUMERIC
            + " )";

    /**
     * type, both session times and date_created are required; the text unique_id is the key.
     */
    public static final String SQL_CREATE_TABLE_ACTIVITYSESSION =  "CREATE TABLE IF NOT EXISTS "
            + ActivitySession.TABLE_NAME + " ( "
            + ActivitySession.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_TYPE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_DESCRIPTION + " " + VARCHAR + COMMA_SEP
            + ActivitySession.COLUMN_NAME_START_TIME + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_END_TIME + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + ActivitySession.COLUMN_NAME_IS_DELETED + " " + NUMERIC
            + " )";

    /**
     * value is integer: INTEGER affinity stores 72.0 as the integer 72 but keeps 72.5 as REAL, so
     * fractions are not cut off. The FOREIGN KEY is checked only when foreign-key enforcement is
     * on for the connection.
     */
    public static final String SQL_CREATE_TABLE_WEIGHT =  "CREATE TABLE IF NOT EXISTS "
            + Weight.TABLE_NAME + " ( "
            + Weight._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Weight.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Weight.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Weight.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Weight.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Weight.COLUMN_NAME_VALUE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + " FOREIGN KEY ( " + Weight.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * Adds nullable integer type and fasting columns and a text unique_id that is not a key here;
     * _id stays the primary key, so unique_id values are not forced to be distinct.
     */
    public static final String SQL_CREATE_TABLE_LIPIDS =  "CREATE TABLE IF NOT EXISTS "
            + Lipids.TABLE_NAME + " ( "
            + Lipids._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Lipids.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Lipids.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Lipids.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Lipids.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Lipids.COLUMN_NAME_VALUE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Lipids.COLUMN_NAME_LIPID_TYPE + " " + INTEGER + COMMA_SEP
            + Lipids.COLUMN_NAME_IS_FASTING + " " + INTEGER + COMMA_SEP
            + Lipids.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + Lipids.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + Lipids.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + Lipids.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * value is declared numeric(10,4) rather than integer, so a reading such as 0.6 is stored as
     * REAL; unique_id is an ordinary nullable column.
     */
    public static final String SQL_CREATE_TABLE_KETONE =  "CREATE TABLE IF NOT EXISTS "
            + Ketone.TABLE_NAME + " ( "
            + Ketone._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Ketone.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Ketone.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Ketone.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Ketone.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Ketone.COLUMN_NAME_VALUE + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + Ketone.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + Ketone.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + Ketone.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + Ketone.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * Same layout as the ketone table: NUMERIC value, nullable unique id, sync status and delete
     * flag, and a FOREIGN KEY to habits_user.
     */
    public static final String SQL_CREATE_TABLE_HBA1C =  "CREATE TABLE IF NOT EXISTS "
            + HbA1c.TABLE_NAME + " ( "
            + HbA1c._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + HbA1c.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + HbA1c.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + HbA1c.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + HbA1c.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + HbA1c.COLUMN_NAME_VALUE + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + HbA1c.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + HbA1c.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + HbA1c.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + HbA1c.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * type is integer while insulin_type is NUMERIC; both are nullable, so a row can be stored
     * with either one unset.
     */
    public static final String SQL_CREATE_TABLE_INSULIN =  "CREATE TABLE IF NOT EXISTS "
            + Insulin.TABLE_NAME + " ( "
            + Insulin._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Insulin.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Insulin.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Insulin.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Insulin.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Insulin.COLUMN_NAME_VALUE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Insulin.COLUMN_NAME_TYPE + " " + INTEGER + COMMA_SEP
            + Insulin.COLUMN_NAME_INSULIN_TYPE + " " + NUMERIC + COMMA_SEP
            + Insulin.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + Insulin.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + Insulin.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + Insulin.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * The integer value column keeps fractional readings as REAL under INTEGER affinity;
     * meta_data, server_id and glucose_source are added later by ALTER statements.
     */
    public static final String SQL_CREATE_TABLE_GLUCOSE =  "CREATE TABLE IF NOT EXISTS "
            + Glucose.TABLE_NAME + " ( "
            + Glucose._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Glucose.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Glucose.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Glucose.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Glucose.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Glucose.COLUMN_NAME_VALUE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + Glucose.COLUMN_NAME_TYPE + " " + INTEGER + COMMA_SEP
            + Glucose.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + Glucose.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + Glucose.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + Glucose.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * The FOREIGN KEY names Glucose.COLUMN_NAME_USER_ID, which is Parameter's user_id, the same
     * string as PhysicalActivity.COLUMN_NAME_USER_ID, so the constraint applies to this table's
     * own column.
     */
    public static final String SQL_CREATE_TABLE_PHYSICAL_ACTIVITY =  "CREATE TABLE IF NOT EXISTS "
            + PhysicalActivity.TABLE_NAME + " ( "
            + PhysicalActivity._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_VALUE + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + PhysicalActivity.COLUMN_NAME_TYPE + " " + INTEGER + COMMA_SEP
            + " FOREIGN KEY ( " + Glucose.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * _id is the rowid alias and food_name is required; the name index is created by a separate
     * statement, which must run after this one.
     */
    public static final String SQL_CREATE_TABLE_FOODMETADATA = "CREATE TABLE IF NOT EXISTS " + FoodMetadata.TABLE_NAME + " ( "
            + FoodMetadata._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + FoodMetadata.COLUMN_NAME_FOOD_NAME + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + FoodMetadata.COLUMN_NAME_FOOD_GROUP_TAGS + " " + LONGTEXT + COMMA_SEP
            + FoodMetadata.COLUMN_NAME_FOOD_ALTERNATIVE + " " + LONGTEXT + " )";

    /**
     * Title and description are longtext and required; the type column is a nullable integer.
     */
    public static final String SQL_CREATE_TABLE_PUSHNOTIFICATION = "CREATE TABLE IF NOT EXISTS "
            + PushNotificationQueue.TABLE_NAME + " ( "
            + PushNotificationQueue._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + PushNotificationQueue.COLUMN_NAME_NOTIFICATION_TITLE + " " + LONGTEXT + " NOT NULL " + COMMA_SEP
            + PushNotificationQueue.COLUMN_NAME_NOTIFICATION_DESCRIPTION + " " + LONGTEXT + " NOT NULL " + COMMA_SEP
            + PushNotificationQueue.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + PushNotificationQueue.COLUMN_NAME_DATE_READ + " " + DATETIME + COMMA_SEP
            + PushNotificationQueue.COLUMN_NAME_NOTIFICATION_TYPE + " " + INTEGER + " )";

    /**
     * Creation time, text and user_id are required; content_uri, date_read and type may be null.
     */
    public static final String SQL_CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS "
            + Notification.TABLE_NAME + " ( "
            + Notification._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Notification.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + Notification.COLUMN_NAME_NOTIFICATION_TEXT + " " + LONGTEXT + " NOT NULL " + COMMA_SEP
            + Notification.COLUMN_NAME_CONTENT_URI + " " + LONGTEXT + COMMA_SEP
            + Notification.COLUMN_NAME_DATE_READ + " " + DATETIME + COMMA_SEP
            + Notification.COLUMN_NAME_TYPE + " " + NUMERIC + COMMA_SEP
            + Notification.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + " FOREIGN KEY ( " + Notification.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * Two-column body: required tip text and a nullable read time.
     */
    public static final String SQL_CREATE_TABLE_TIP = "CREATE TABLE IF NOT EXISTS " + Tip.TABLE_NAME + " ( "
            + Tip._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + Tip.COLUMN_NAME_TIP + " " + LONGTEXT + " NOT NULL " + COMMA_SEP
            + Tip.COLUMN_NAME_DATE_READ + " " + DATETIME + " )";

    /**
     * With foreign keys enforced, a user row with the matching _id has to exist before rows that
     * reference it are inserted into the reading, notification and food info tables.
     */
    public static final String SQL_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
            + User.TABLE_NAME + " ( " + User._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + User.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + User.COLUMN_NAME_USERNAME + " " + VARCHAR + " NOT NULL " + " )";

    /**
     * Plain CREATE TABLE, so it fails if the table exists. Base unit, portion size, portion label,
     * fats, calories and date_updated are required, while carbohydrates, proteins and meal_type
     * come from ALTER statements.
     */
    public static final String SQL_CREATE_TABLE_FOODINFO = "CREATE TABLE " + FoodInfo.TABLE_NAME + " ( "
            + FoodInfo._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_USER_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_DATE_CREATED + " " + DATETIME + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_DATE_RECORDED + " " + DATETIME + " NOT NULL" + COMMA_SEP
            + FoodInfo.COLUMN_NAME_FOOD_NAME  + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_BASE_UNIT + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_PORTION_SIZE + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_PORTION_LABEL + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_FATS_IN_BASE + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_CALORIES_IN_BASE + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_METADATA + " " + LONGTEXT + COMMA_SEP
            + FoodInfo.COLUMN_NAME_UNIQUE_ID + " " + VARCHAR + " " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_DATE_UPDATED + " " + DATETIME + " NOT NULL " + " " + COMMA_SEP
            + FoodInfo.COLUMN_NAME_IS_DELETED + " " + NUMERIC + COMMA_SEP
            + " FOREIGN KEY ( " + FoodInfo.COLUMN_NAME_USER_ID + " ) "
            + " REFERENCES " + User.TABLE_NAME + " ( " + User._ID + " ) )";

    /**
     * Plain CREATE TABLE that fails if the table exists. fats and calories are declared varchar,
     * so numbers bound to them are stored as TEXT and compare as text, where "9" sorts after "10".
     */
    public static final String SQL_CREATE_TABLE_NUTRITIONITEM = "CREATE TABLE " + NutritionItem.TABLE_NAME + " ( "
            + NutritionItem._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_FOOD_REFERENCE_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_PORTION_UNIT + " " + NUMERIC + " NOT NULL " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_PORTION_LABEL + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_FATS + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_CALORIES + " " + VARCHAR + " NOT NULL " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_CARBOHYDRATES + " " + VARCHAR + " " + COMMA_SEP
            + NutritionItem.COLUMN_NAME_PROTEINS + " " + VARCHAR + COMMA_SEP
            + " FOREIGN KEY ( " + NutritionItem.COLUMN_NAME_FOOD_REFERENCE_ID + " ) "
            + " REFERENCES " + FoodItem.TABLE_NAME + " ( " + FoodItem.COLUMN_NAME_FOOD_ID + " ) )";

    /**
     * Plain CREATE TABLE that fails if the table exists; food_id carries no UNIQUE constraint
     * here.
     */
    public static final String SQL_CREATE_TABLE_FOODITEM = "CREATE TABLE " + FoodItem.TABLE_NAME + " ( "
            + FoodItem._ID + " " + INTEGER + " NOT NULL PRIMARY KEY UNIQUE" + COMMA_SEP
            + FoodItem.COLUMN_NAME_FOOD_ID + " " + INTEGER + " NOT NULL " + COMMA_SEP
            + FoodItem.COLUMN_NAME_FOOD_NAME + " " + VARCHAR + " NOT NULL " + " )";

    /*
     * Drop table queries
     */
    public static final String SQL_DROP_TABLE_AINALOG = "DROP TABLE IF EXISTS " + AinaLog.TABLE_NAME;
    /**
     * DROP TABLE IF EXISTS succeeds whether or not the table is present, and dropping a table also
     * removes its indexes and any rows it held.
     */
    public static final String SQL_DROP_TABLE_USERLOCATION = "DROP TABLE IF EXISTS " + UserLocation.TABLE_NAME;
    public static final String SQL_DROP_TABLE_USER_CARE_GIVER = "DROP TABLE IF EXISTS " + UserCareGiver.TABLE_NAME;
    public static final String SQL_DROP_TABLE_MEDICATION_LOGGER = "DROP TABLE IF EXISTS " + MedicationLogger.TABLE_NAME;
    public static final String SQL_DROP_TABLE_MEDICATION = "DROP TABLE IF EXISTS " + Medication.TABLE_NAME;
    public static final String SQL_DROP_TABLE_SECTIONINPUTSTORE = "DROP TABLE IF EXISTS " + SectionInputStore.TABLE_NAME;
    public static final String SQL_DROP_TABLE_VIRTUALCOACHPROGRESS = "DROP TABLE IF EXISTS " + VirtualCoachProgress.TABLE_NAME;
    public static final String SQL_DROP_TABLE_VIRTUALCOACHTASKPROGRESS = "DROP TABLE IF EXISTS " + VirtualCoachTaskProgress.TABLE_NAME;
    public static final String SQL_DROP_TABLE_VIRTUALCOACHNOTIFICATION = "DROP TABLE IF EXISTS " + VirtualCoachNotification.TABLE_NAME;
    public static final String SQL_DROP_TABLE_COMPLETEDLESSON = "DROP TABLE IF EXISTS " + CompletedLesson.TABLE_NAME;
    public static final String SQL_DROP_TABLE_COMPLETEDTASK = "DROP TABLE IF EXISTS " + CompletedTask.TABLE_NAME;
    public static final String SQL_DROP_TABLE_BLOODPRESSURE = "DROP TABLE IF EXISTS " + BloodPressure.TABLE_NAME;
    public static final String SQL_DROP_TABLE_ACTIVITYSESSION = "DROP TABLE IF EXISTS " + ActivitySession.TABLE_NAME;
    public static final String SQL_DROP_TABLE_WEIGHT = "DROP TABLE IF EXISTS " + Weight.TABLE_NAME;
    public static final String SQL_DROP_TABLE_LIPIDS = "DROP TABLE IF EXISTS " + Lipids.TABLE_NAME;
    public static final String SQL_DROP_TABLE_Ketone = "DROP TABLE IF EXISTS " + Ketone.TABLE_NAME;
    public static final String SQL_DROP_TABLE_HBA1C = "DROP TABLE IF EXISTS " + HbA1c.TABLE_NAME;
    public static final String SQL_DROP_TABLE_INSULIN = "DROP TABLE IF EXISTS " + Insulin.TABLE_NAME;
    public static final String SQL_DROP_TABLE_GLUCOSE = "DROP TABLE IF EXISTS " + Glucose.TABLE_NAME;
    public static final String SQL_DROP_TABLE_PHYSICAL_ACTIVITY = "DROP TABLE IF EXISTS " + PhysicalActivity.TABLE_NAME;
    public static final String SQL_DROP_TABLE_FOODMETADATA = "DROP TABLE IF EXISTS " + FoodMetadata.TABLE_NAME;
    public static final String SQL_DROP_TABLE_PUSHNOTIFICATION = "DROP TABLE IF EXISTS " + PushNotificationQueue.TABLE_NAME;
    public static final String SQL_DROP_TABLE_NOTIFICATION = "DROP TABLE IF EXISTS " + Notification.TABLE_NAME;
    public static final String SQL_DROP_TABLE_TIP = "DROP TABLE IF EXISTS " + Tip.TABLE_NAME;
    /**
     * With foreign-key enforcement on, dropping habits_user performs an implicit delete that can
     * fail while child tables still hold rows pointing at it, so the child tables should be
     * dropped first.
     */
    public static final String SQL_DROP_TABLE_USER = "DROP TABLE IF EXISTS " + User.TABLE_NAME;
    public static final String SQL_DROP_TABLE_FOODINFO = "DROP TABLE IF EXISTS " + FoodInfo.TABLE_NAME;
    public static final String SQL_DROP_TABLE_NUTRITIONITEM = "DROP TABLE IF EXISTS " + NutritionItem.TABLE_NAME;
    /**
     * Likewise, with enforcement on, NutritionItem rows point at this table, so dropping it before
     * habits_nutritionitem can fail.
     */
    public static final String SQL_DROP_TABLE_FOODITEM = "DROP TABLE IF EXISTS " + FoodItem.TABLE_NAME;

    /*
     * Create index queries
     */
    public static final String SQL_CREATE_INDEX_FOODMETADATA_FOODNAME = "CREATE INDEX "
            + "habits_foodmetadata_403f60f ON " + FoodMetadata.TABLE_NAME + " ("
            + FoodMetadata.COLUMN_NAME_FOOD_NAME + ")";

    /**
     * Plain CREATE INDEX under a fixed name: it fails if an index with that name already exists
     * and must run after habits_fooditem is created. The index covers only food_name, so lookups
     * by food_id get no help from it.
     */
    public static final String SQL_CREATE_INDEX_FOOD_ITEM_NAME = "CREATE INDEX "
            + "habits_fooditem_403f60f ON " + FoodItem.TABLE_NAME + " ("
            + FoodItem.COLUMN_NAME_FOOD_NAME + ")";


    /*
     * Alter table queries
     */
    public static final String SQL_ALTER_TABLE_FOODINFO = "ALTER TABLE " + FoodInfo.TABLE_NAME + " ADD COLUMN "
            + FoodInfo.COLUMN_NAME_MEALTYPE + " " + INTEGER;

    /**
     * ALTER TABLE ADD COLUMN fails when the column already exists, so each alter statement here
     * may run only once per database; with no DEFAULT, existing rows hold null in the new column.
     */
    public static final String SQL_ALTER_TABLE_FOODINFO_PROTEINS = "ALTER TABLE " + FoodInfo.TABLE_NAME + " ADD COLUMN "
            + FoodInfo.COLUMN_NAME_PROTEINS_IN_BASE + " " + NUMERIC;

    public static final String SQL_ALTER_TABLE_FOODINFO_CARBS = "ALTER TABLE " + FoodInfo.TABLE_NAME + " ADD COLUMN "
            + FoodInfo.COLUMN_NAME_CARBS_IN_BASE + " " + NUMERIC;

    /**
     * DEFAULT 0 gives every existing weight row a sync status of 0 at once, and new inserts that
     * omit the column get 0 too.
     */
    public static final String SQL_ALTER_TABLE_WEIGHT_SYNC_STATUS = "ALTER TABLE " + Weight.TABLE_NAME + " ADD COLUMN "
            + Weight.COLUMN_NAME_SYNC_STATUS + " " + NUMERIC + " DEFAULT " + 0;

    /**
     * Adds meta_data as text with no default, so older glucose rows read null.
     */
    public static final String SQL_ALTER_TABLE_GLUCOSE = "ALTER TABLE " + Glucose.TABLE_NAME + " ADD COLUMN "
            + Glucose.COLUMN_NAME_METADATA + " " + VARCHAR;

    /**
     * Adds reminder_times as text with no default; older medication rows hold null.
     */
    public static final String SQL_ALTER_TABLE_MEDICATION_REMINDER_TIMES_DATA = "ALTER TABLE " + Medication.TABLE_NAME + " ADD COLUMN "
            + Medication.COLUMN_NAME_REMINDER_TIMES_DATA_SELECTED_TIME + " " + VARCHAR;

    /**
     * Adds server_id as an integer column; older glucose rows hold null until they are written
     * again.
     */
    public static final String SQL_ALTER_TABLE_GLUCOSE_SERVER_ID = "ALTER TABLE " + Glucose.TABLE_NAME + " ADD COLUMN "
            + Glucose.COLUMN_NAME_SERVER_ID + " " + INTEGER;

    /**
     * Adds the medication server_id with no default, so older rows hold null.
     */
    public static final String SQL_ALTER_TABLE_MEDICATION_REMINDER_SERVER_ID = "ALTER TABLE " + Medication.TABLE_NAME + " ADD COLUMN "
            + Medication.COLUMN_NAME_SERVER_ID + " " + INTEGER;

    /**
     * DEFAULT 0 fills every existing medication row with is_deleted 0, so filters on is_deleted =
     * 0 include old rows, unlike tables where the flag starts null.
     */
    public static final String SQL_ALTER_TABLE_MEDICATION_REMINDER = "ALTER TABLE " + Medication.TABLE_NAME + " ADD COLUMN "
            + Medication.COLUMN_NAME_IS_DELETED + " " + NUMERIC + " DEFAULT " + 0;

    /**
     * Adds glucose_source as text with no default; rows written before this alter read null.
     */
    public static final String SQL_ALTER_TABLE_GLUCOSE_ADDING_SOURCE = "ALTER TABLE " + Glucose.TABLE_NAME + " ADD COLUMN "
            + Glucose.COLUMN_NAME_SOURCE + " " + VARCHAR;
}
