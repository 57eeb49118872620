/*
 * Exposes read-only access to four tables of the app's content database under one authority. The
 * static UriMatcher maps each path, with or without a trailing numeric id, to one of eight codes.
 * query turns that code into a table name, a selection and a default order, then runs them through
 * SQLiteQueryBuilder on the helper's readable database. The helper is only set in onCreate, so
 * query depends on onCreate having run. Insert, update, delete and getType do no work and return 0
 * or null.
 */
package com.alveren.habits.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alveren.habits.persistence.ContentDBHelper;

public class StaticContentProvider extends ContentProvider {

    public static final String TAG = StaticContentProvider.class.getName();
    public static final String AUTHORITY = "com.alveren.habits.content";
    /**
     * Shared helper set in onCreate; each query asks it for the readable database.
     */
    private ContentDBHelper dbHelper;

    /**
     * Match codes returned by sURIMatcher; each list code has an _ID partner for the single-row
     * form, and query switches on them.
     */
    private static final int FOODITEM = 90;
    private static final int FOODITEM_ID = 100;
    private static final int NUTRITIONITEM = 110;
    private static final int NUTRITIONITEM_ID = 120;
    private static final int FOODMETA = 150;
    private static final int FOODMETA_ID = 160;
    private static final int TIP = 170;
    private static final int TIP_ID = 180;
    private static final String BASE_PATH = "habits";
    private static final String FOODITEM_PATH = "fooditem";
    private static final String NUTRITIONITEM_PATH = "nutritionitem";
    private static final String FOODMETA_PATH = "foodmeta";
    private static final String TIP_PATH = "tip";

    /**
     * Public URIs for the list form of each table; a numeric id appended as one more segment
     * selects one row, e.g. TIP_CONTENT_URI plus "/7" matches TIP_ID.
     */
    public static final Uri FOODITEM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + FOODITEM_PATH + "/");
    public static final Uri NUTRITIONITEM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + NUTRITIONITEM_PATH + "/");
    public static final Uri FOODMETA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + FOODMETA_PATH);
    public static final Uri TIP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH + "/" + TIP_PATH);


    /**
     * NO_MATCH makes unknown paths return -1, which lands in the default branch of query.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODITEM_PATH, FOODITEM);
        // The # wildcard matches only a numeric segment, so the id that query appends to the
        // selection is always digits.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODITEM_PATH + "/#", FOODITEM_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + NUTRITIONITEM_PATH, NUTRITIONITEM);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + NUTRITIONITEM_PATH + "/#", NUTRITIONITEM_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODMETA_PATH, FOODMETA);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + FOODMETA_PATH + "/#", FOODMETA_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + TIP_PATH, TIP);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + TIP_PATH + "/#", TIP_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only stores the helper here; the database is requested from it on each query.
        dbHelper = ContentDBHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Start from the caller's values; the branches below only set a sort when none was given
        // and add the id condition on single-row paths.
        String sorted = sortOrder;
        String selected = selection;
        String table = null;

        // Set the table
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {

            case TIP:
                table = "habits_tip";
                selected = selection;
                if (TextUtils.isEmpty(sortOrder)) {
                    sorted = "_ID ASC";
                }
                break;
            case TIP_ID:
                table = "habits_tip";

                // Restrict the selection to the row id from the URI
                selected = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "_ID = " + uri.getLastPathSegment();
                break;
            // Unlike the other list paths, food items get no default order, so an empty sortOrder
            // leaves the row order to SQLite.
            case FOODITEM:
                table = "habits_fooditem";
                selected = selection;
                break;
            case NUTRITIONITEM:
                table = "habits_nutritionitem";
                selected = selection;
                if (TextUtils.isEmpty(sortOrder)) {
                    sorted = "_ID ASC";
                }
                break;
            case FOODMETA:
                table = "habits_foodmetadata";
                selected = selection;
                if (TextUtils.isEmpty(sortOrder)) {
                    sorted = "_ID ASC";
                }
                break;
            case FOODITEM_ID:
                table = "habits_fooditem";
                selected = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "_ID = " + uri.getLastPathSegment();
                break;
            case NUTRITIONITEM_ID:
                table = "habits_nutritionitem";
                selected = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "_ID = " + uri.getLastPathSegment();
                break;
            case FOODMETA_ID:
                table = "habits_foodmetadata";
                selected = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "_ID = " + uri.getLastPathSegment();
                break;
            // Unmatched URIs are only logged; table stays null and the caller's selection and sort
            // pass through unchanged.
            default:
                Log.d(getClass().getSimpleName(), "Default of content provider reached");
                Log.d(getClass().getSimpleName(), "URI is " + uri);
                break;
        }

        queryBuilder.setTables(table);


        Log.d(getClass().getSimpleName(), "Query is on table " + table + " projection " + projection + ", selection " + selected + ", args " + selectionArgs + ", sortOrder " + sorted);

        // groupBy and having are null; projection and selectionArgs come from the caller
        // unchanged.
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(),
                projection, selected, selectionArgs, null, null, sorted);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
