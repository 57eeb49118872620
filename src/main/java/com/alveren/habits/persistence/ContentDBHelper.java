/*
 * Opens the app's bundled content database, a singleton SQLite helper holding food items,
 * nutrition rows, food metadata and tips, and reads rows from it back into model objects. On first
 * open, every Patch builds the schema, then SQL scripts from the app assets are run line by line,
 * one of them decrypted on the fly, and indexes are added. On an upgrade the content tables are
 * dropped, rebuilt and refilled from the same scripts, while a downgrade only runs the patches'
 * revert steps. Outside the Singapore region, nutrition values are kept as Base64 ciphertext and
 * decrypted field by field when read.
 */
package com.alveren.habits.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.alveren.habits.DataUtil;
import com.alveren.habits.models.FoodInfo;
import com.alveren.habits.models.FoodItem;
import com.alveren.habits.models.NutritionItem;
import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.MealType;
import com.alveren.habits.models.enums.Region;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;

/**
 * Helper for managing the SQLite content DB
 */
public class ContentDBHelper extends SQLiteOpenHelper {

    public static final String TIPS_FILE = "tips.sql";
    private static final String TAG = ContentDBHelper.class.getName();
    private static final String FOOD_DATA = "food.sql";
    /**
     * Not final: getInstance overwrites it on every call from the "foodMetaData" preference, and
     * onCreate and onUpgrade read whatever value was set last.
     */
    public static String FOODMETA_FILE = "foodmeta.sql";
    /**
     * The number of patches is the DB version
     */
    private static final Patch PATCHES[] = {
            new Patch(1) {
                @Override
                public void apply(SQLiteDatabase db) {
                    // Patch 1 is the only patch with SQL, so on a fresh install it alone defines
                    // the whole content schema.
                    db.execSQL("CREATE TABLE habits_fooditem ( _id integer NOT NULL PRIMARY KEY UNIQUE,food_id integer NOT NULL ,food_name varchar(255) NOT NULL  )");
                    db.execSQL("CREATE TABLE habits_nutritionitem ( _id integer NOT NULL PRIMARY KEY UNIQUE ,food_id integer NOT NULL ,portion_unit numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats varchar(255) NOT NULL ,calories varchar(255) NOT NULL ,carbohydrates varchar(255) ,proteins varchar(255), FOREIGN KEY ( food_id )  REFERENCES habits_fooditem ( food_id ) )");
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_foodmetadata ( _id integer NOT NULL PRIMARY KEY UNIQUE ,food_name varchar(255) NOT NULL ,food_group_tags longtext,food_alternative longtext )");
                    db.execSQL("CREATE TABLE IF NOT EXISTS habits_tip ( _id integer NOT NULL PRIMARY KEY UNIQUE ,tip longtext NOT NULL ,date_read datetime )");
                }

                @Override
                public void revert(SQLiteDatabase db) {
                    // Tables are dropped in the reverse order of creation, so
                    // habits_nutritionitem, which references habits_fooditem, goes before it.
                    db.execSQL("DROP TABLE IF EXISTS habits_tip");
                    db.execSQL("DROP TABLE IF EXISTS habits_foodmetadata");
                    db.execSQL("DROP TABLE IF EXISTS habits_nutritionitem");
                    db.execSQL("DROP TABLE IF EXISTS habits_fooditem");
                }
            },
            new Patch(2) {
                // Patches 2 to 5 run no SQL, yet each one still adds one to PATCHES.length and so
                // to the DB version, which makes onUpgrade rebuild the content tables when an
                // installed database is older.
                @Override
                public void apply(SQLiteDatabase db) {}

                @Override
                public void revert(SQLiteDatabase db) {}
            },
            new Patch(3) {
                @Override
                public void apply(SQLiteDatabase db) {

                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            },
            new Patch(4) {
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
                }

                @Override
                public void revert(SQLiteDatabase db) {
                }
            }
    };
    /**
     * Shared helper; it is created lazily on the first getInstance call and kept for the life of
     * the process.
     */
    private static ContentDBHelper mInstance = null;
    private Context mContext;

    private ContentDBHelper(Context context, String dbName) {
        // The schema version is the patch count, 5 here, so adding a Patch raises the version and
        // triggers onUpgrade on installed databases.
        super(context, dbName, null, PATCHES.length);
        mContext = context;
    }

    public static ContentDBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            // Only the context from the first call is kept; later calls reuse this instance
            // whatever context they pass.
            mInstance = new ContentDBHelper(ctx, "habits_content.db");
        }

        //The metadata file name can be overridden in preferences
        SharedPreferences prefs = ctx.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        FOODMETA_FILE = prefs.getString("foodMetaData", "foodmeta.sql");

        return mInstance;
    }

    /**
     * Runs an asset script one line per statement, so each line must be a complete SQL statement.
     */
    private void executeUnencryptedSql(String file, SQLiteDatabase db) {
        BufferedReader inputReader = null;
        try {
            InputStream inputStream = mContext.getAssets().open(file);
            inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = inputReader.readLine()) != null) {
                Log.d(TAG, line);
                // A failing statement ends the loop, but statements already run stay in the
                // database.
                db.execSQL(line);
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so onCreate and onUpgrade go on to build indexes
            // even when the script stopped partway.
            Log.d(TAG, "Exception unencrypted SQL");
            e.printStackTrace();
        } finally {
            closeQuietly(inputReader);
        }
    }

    /**
     * Runs a script whose bytes are decrypted as they are read, line by line like
     * executeUnencryptedSql, using the key and cipher from DataUtil.
     */
    private void executeEncryptedSQL(String file, SQLiteDatabase db) {
        BufferedReader inputReader = null;
        try {
            SecretKey key = DataUtil.getKey(mContext);
            SharedPreferences prefs = mContext.getSharedPreferences("Habits",
                    Context.MODE_PRIVATE);
            Cipher cipher = DataUtil.getDecryptCipher(key);

            //The encrypted script is read from the asset named in preferences
            CipherInputStream inputStream = new CipherInputStream(mContext.getAssets().open(
                    prefs.getString("foodDatabaseFilename", "libsqlcipher_android.so")), cipher);
            inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = inputReader.readLine()) != null) {
                // Each decrypted line is executed as one statement.
                db.execSQL(line);
                Log.d(TAG, line);
            }

            Log.d(TAG, "Ran script to insert food items");
        } catch (Exception e) {
            // A key, cipher, asset or SQL failure is logged and swallowed here, which can leave
            // the food tables partly filled or empty.
            Log.d(TAG, "Exception executing insert food items");
            e.printStackTrace();
        } finally {
            closeQuietly(inputReader);
        }
    }

    /**
     * Close failures are only logged, so cleanup in a finally block never throws.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            Log.d(TAG, "Exception closing reader");
        }
    }

    /*
     * Create all tables at the start for versioning/ upgrades
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Applying every patch in order brings a new database straight to the latest schema
        // without going through onUpgrade.
        for (int i = 0; i < PATCHES.length; i++) {
            PATCHES[i].apply(db);
        }

        // The tables exist by this point, since the patches above created them.
        executeEncryptedSQL(FOOD_DATA, db);
        executeUnencryptedSql(FOODMETA_FILE, db);

        //Indexes added after data insert
        db.execSQL("CREATE INDEX habits_fooditem_403f60f ON habits_fooditem (food_name)");
        db.execSQL("CREATE INDEX habits_foodmetadata_403f60f ON habits_foodmetadata (food_name)");
        Log.d(TAG, "Food Metadata inserted");
    }

    /**
     * Applies the patches from the old version up to the new version, then recreates and
     * refills the content tables
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Patch ids start at 1, so index i holds Patch(i + 1); going from version 3 to 5 applies
        // PATCHES[3] and PATCHES[4], that is Patch 4 and Patch 5.
        for (int i = oldVersion; i < newVersion; i++) {
            PATCHES[i].apply(db);
        }

        //Clear previously inserted values
        db.execSQL("DROP TABLE IF EXISTS habits_nutritionitem");
        // habits_nutritionitem is dropped first because it references habits_fooditem.
        db.execSQL("DROP TABLE IF EXISTS habits_fooditem");
        db.execSQL("DROP TABLE IF EXISTS habits_foodmetadata");

        //Recreate tables
        db.execSQL("CREATE TABLE habits_fooditem ( _id integer NOT NULL PRIMARY KEY UNIQUE,food_id integer NOT NULL ,food_name varchar(255) NOT NULL  )");
        db.execSQL("CREATE TABLE habits_nutritionitem ( _id integer NOT NULL PRIMARY KEY UNIQUE ,food_id integer NOT NULL ,portion_unit numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats varchar(255) NOT NULL ,calories varchar(255) NOT NULL ,carbohydrates varchar(255) ,proteins varchar(255), FOREIGN KEY ( food_id )  REFERENCES habits_fooditem ( food_id ) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS habits_foodmetadata ( _id integer NOT NULL PRIMARY KEY UNIQUE ,food_name varchar(255) NOT NULL ,food_group_tags longtext,food_alternative longtext )");

        // Refills the rebuilt tables from the same two scripts that onCreate runs.
        executeEncryptedSQL(FOOD_DATA, db);
        executeUnencryptedSql(FOODMETA_FILE, db);

        //Add tips table
        db.execSQL("DROP TABLE IF EXISTS habits_tip");
        // Dropping the table first means any date_read values stored before the upgrade are lost.
        db.execSQL("CREATE TABLE IF NOT EXISTS habits_tip ( _id integer NOT NULL PRIMARY KEY UNIQUE ,tip longtext NOT NULL ,date_read datetime )");

        //Indexes run after tables creation
        db.execSQL("CREATE INDEX habits_fooditem_403f60f ON habits_fooditem (food_name)");
        // Dropping the tables also dropped their indexes, so these index names are free to create
        // again.
        db.execSQL("CREATE INDEX habits_foodmetadata_403f60f ON habits_foodmetadata (food_name)");
    }

    /**
     * Reverts the patches from the old version down to the new version
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Walks down one version at a time; from 5 to 3 it reverts PATCHES[4] and then PATCHES[3],
        // that is Patch 5 and then Patch 4.
        for (int i = oldVersion; i > newVersion; i--) {
            PATCHES[i - 1].revert(db);
        }
    }

    /**
     * A rudimentary Patch class. An array of Patch objects keeps the DB and app version
     * in sync. Each update is driven by customising the apply and revert methods.
     * Here are the rules that these two methods should follow,
     * -- apply:  Apply all the calls required for the update
     * -- revert: Undo all the changes in apply, so that you are back to the state when previous
     * patch in array was installed
     */
    private static class Patch {
        private int mPatchId;

        Patch(int patchId) {
            this.mPatchId = patchId;
        }

        /**
         * Both methods do nothing by default; each patch in PATCHES overrides them.
         */
        public void apply(SQLiteDatabase db) {
        }

        public void revert(SQLiteDatabase db) {
        }

    }

    public static boolean deleteDatabase(Context ctx) {
        // Takes the same file name the constructor passes.
        return ctx.deleteDatabase("habits_content.db");
    }

    /**
     * Reads from the cursor's current position to its end, so the caller must leave it before the
     * first row wanted; with populateWithNutrition false the items carry a null nutrition list.
     */
    public List<FoodItem> getFoodItems(Cursor cursor, boolean populateWithNutrition) throws Exception {
        List<FoodItem> foodItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            int fid = cursor.getInt(cursor.getColumnIndex("food_id"));
            String fname = cursor.getString(cursor.getColumnIndex("food_name"));

            List<NutritionItem> nutritionItems = null;
            if (populateWithNutrition) {
                // Runs one more nutrition lookup for each food row.
                nutritionItems = NutritionItem.getNutritionItemsForFood(fid, mContext);
            }
            foodItems.add(new FoodItem(fid, fname, nutritionItems));
        }
        return foodItems;
    }

    public List<FoodInfo> getFoodInfoLists(Cursor cursor, boolean populateWithNutrition) throws Exception {
        List<FoodInfo> foodInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            int fid = cursor.getInt(cursor.getColumnIndex("food_id"));
            String fname = cursor.getString(cursor.getColumnIndex("food_name"));

            List<NutritionItem> nutritionItems = null;
            if (populateWithNutrition) {
                nutritionItems = NutritionItem.getNutritionItemsForFood(fid, mContext);
            }

            // Each entry is filled with fixed defaults: the default user's id, an amount of 0.0,
            // the current time and the DINNER meal type.
            foodInfos.add(new FoodInfo(User.getDefaultUser(mContext).getId(),
                    new FoodItem(fid, fname, nutritionItems), 0.0, new Date(), MealType.DINNER));
        }
        return foodInfos;
    }

    public FoodItem getFoodItem(Cursor cursor, boolean populateWithNutrition) throws Exception {
        // Reads only the row the cursor is on now; the caller must have moved it onto a valid row.
        int fid = cursor.getInt(cursor.getColumnIndex("food_id"));
        String fname = cursor.getString(cursor.getColumnIndex("food_name"));

        List<NutritionItem> nutritionItems = null;
        if (populateWithNutrition) {
            nutritionItems = NutritionItem.getNutritionItemsForFood(fid, mContext);
        }
        return new FoodItem(fid, fname, nutritionItems);
    }

    public List<NutritionItem> getNutritionItems(Cursor cursor) throws Exception {
        List<NutritionItem> nutritionItems = new ArrayList<>();

        // Key and cipher are fetched once and shared by every field decrypted below; a failure is
        // logged and thrown again to the caller.
        Cipher cipher = null;
        try {
            SecretKey key = DataUtil.getKey(mContext);
            cipher = DataUtil.getDecryptCipher(key);
        } catch (Exception e) {
            Log.e(TAG, "Error fetching key/cipher" + e);
            e.printStackTrace();
            throw e;
        }

        //Only the first row is read
        cursor.moveToPosition(-1);
        // Returns an empty list when the cursor has no rows, and at most one item otherwise.
        if (cursor.moveToNext()) {
            int fid = cursor.getInt(cursor.getColumnIndex("food_id"));
            double portionUnit = cursor.getDouble(cursor.getColumnIndex("portion_unit"));
            String portionLabel = cursor.getString(cursor.getColumnIndex("portion_label"));

            String fats = cursor.getString(cursor.getColumnIndex("fats"));
            String calories = cursor.getString(cursor.getColumnIndex("calories"));
            String carbohydrates = cursor.getString(cursor.getColumnIndex("carbohydrates"));
            String proteins = cursor.getString(cursor.getColumnIndex("proteins"));

            double fatVal, calVal, carbVal, proVal;
            //Singapore values are stored in plain text, all others are encrypted
            SharedPreferences prefs = mContext.getSharedPreferences("Habits",
                    Context.MODE_PRIVATE);
            if (prefs.getString("region_id", Region.US.getRegionId())
                    .equals(Region.SINGAPORE.getRegionId())) {
                // Plain-text values are parsed directly, and a null carbohydrate or protein value
                // becomes 0.
                fatVal = Double.parseDouble(fats);
                calVal = Double.parseDouble(calories);
                carbVal = carbohydrates != null ? Double.parseDouble(carbohydrates) : 0;
                proVal = proteins != null ? Double.parseDouble(proteins) : 0;
            } else {
                // Empty arrays are the default for nullable fields, but they are only decrypted
                // when the column value is not null.
                byte[] fatByte = new byte[]{}, calByte = new byte[]{}, carbByte = new byte[]{}, proByte = new byte[]{};
                fatByte = Base64.decode(fats, Base64.DEFAULT);
                calByte = Base64.decode(calories, Base64.DEFAULT);

                if (carbohydrates != null)
                    carbByte = Base64.decode(carbohydrates, Base64.DEFAULT);

                if (proteins != null)
                    proByte = Base64.decode(proteins, Base64.DEFAULT);
                String fatText;
                String calText;
                try {
                    // Each doFinal call resets the cipher, so the same instance can decrypt the
                    // four fields one after another.
                    byte[] fatPlain = cipher.doFinal(fatByte);
                    byte[] calPlain = cipher.doFinal(calByte);
                    if (carbohydrates != null) {
                        byte[] carbPlain = cipher.doFinal(carbByte);
                        carbVal = Double.parseDouble(new String(carbPlain, "UTF-8"));
                    } else {
                        carbVal = 0;
                    }
                    if (proteins != null) {
                        byte[] proPlain = cipher.doFinal(proByte);
                        proVal = Double.parseDouble(new String(proPlain, "UTF-8"));
                    } else {
                        proVal = 0;
                    }

                    fatText = new String(fatPlain, "UTF-8");
                    calText = new String(calPlain, "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, "Exception parsing encrypted values " + e);
                    e.printStackTrace();
                    throw e;
                }
                // Parsing happens outside the try, so a malformed decrypted number throws
                // NumberFormatException without the log line above.
                fatVal = Double.parseDouble(fatText);
                calVal = Double.parseDouble(calText);
            }
            // The argument order here is carbohydrates, proteins, fats, calories, which differs
            // from the order the columns are read in.
            nutritionItems.add(new NutritionItem(fid, portionUnit, portionLabel, carbVal, proVal,
                    fatVal, calVal));
        }
        return nutritionItems;
    }

    public Cursor getFoodSearch(User user, String lastQuery) {
        // With no user there is no search at all, and callers get null rather than an empty
        // cursor.
        if (user == null) {
            return null;
        }
        //Names starting with the same letter as the query come first
        String mQueryFood = "select * from habits_fooditem where food_name LIKE '%' || ? || '%' ORDER BY (CASE WHEN SUBSTR(food_name,1,1) LIKE SUBSTR(?,1,1) THEN 0 ELSE 1 END), food_name limit 50";
        // The same value binds both placeholders; for the query "ap", names containing "ap" are
        // returned, those starting with "a" first, then sorted by name, 50 at most.
        String queryArg = String.valueOf(lastQuery);
        Log.d(TAG, "getFoodSearch: queryFood " + mQueryFood);
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(mQueryFood, new String[]{queryArg, queryArg});
    }
}
