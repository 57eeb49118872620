/*
 * Stores location fixes as new rows through the app's content provider, each with a random unique
 * id and marked never synced. fetchUserLocation takes the device's last known fix and saves it
 * with the current time, formatted in UTC.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A location fix of the user, kept in habits_user_location.
 */
public class UserLocation {

    private static final String TAG = UserLocation.class.getSimpleName();
    private UUID uniqueId;
    private double latitude, longitude;
    private Date dateRecorded;

    public UserLocation(UUID uniqueId, double latitude, double longitude, Date dateRecorded) {
        this.uniqueId = uniqueId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateRecorded = dateRecorded;
    }

    /**
     * With utc true the time is written in UTC, otherwise in the device's zone; for example 15:00
     * at UTC+2 is stored as 13:00:00 in UTC.
     */
    public Uri save(Context context, boolean utc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        ContentValues values = new ContentValues();
        values.put("unique_id", uniqueId.toString());
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("date_recorded", sdf.format(dateRecorded));
        values.put("sync_status", SyncStatus.NEVER_SYNCED.getCode());
        return context.getContentResolver().insert(HabitsContentProvider.USER_LOCATION_URI, values);
    }

    /**
     * Saves the device's last known fix from the first enabled provider that has one; needs the
     * location permission.
     */
    public static void fetchUserLocation() {
        Context context = Habits.getAppContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are tried, in the order LocationManager lists them; if gps
            // has no cached fix but network has one, the network fix is saved.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // The row gets the time of saving, not the fix's own time, so an old cached
                    // fix is stored as current.
                    new UserLocation(UUID.randomUUID(), location.getLatitude(), location.getLongitude(), new Date()).save(context, true);
                    return;
                }
            }
        } catch (SecurityException e) {
            // Without the permission nothing is saved and the call just returns.
            Log.e(TAG, "No location permission", e);
        }
    }
}
