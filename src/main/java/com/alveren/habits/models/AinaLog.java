/*
 * Records one test reading together with its context: unit, API version, entered code, device id,
 * UI state strings, source, start and end times and coordinates. save fills a creation date, a
 * random UUID string and NEVER_SYNCED, then inserts the row built by getContentValues through the
 * content provider. getJSONObject builds the upload body from the same fields.
 */
package com.alveren.habits.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.provider.HabitsContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AinaLog {

  /**
   * These fields have package access, so other classes in the same package can read or change them
   * directly.
   */
  String testType,
         codeEntered,
         source,
         apiVersion,
         uiStatesList,
         uiStatesData,
         longitude,
         latitude,
         uniqueId;
  double reading;
  int deviceId,
      altUnit;
  Date dateCreated,
          ainaStartTime,
          ainaEndTime;
  private SyncStatus syncStatus;

  public AinaLog(String testType, double reading, int altUnit, String apiVersion, String codeEntered, int deviceId, String uiStatesList, String uiStatesData, String source, Date ainaStartTime, Date ainaEndTime, String latitude, String longitude, String uniqueId, SyncStatus syncStatus, Date dateCreated) {
    this.testType = testType;
    this.reading = reading;
    this.altUnit = altUnit;
    this.apiVersion = apiVersion;
    this.codeEntered = codeEntered;
    this.deviceId = deviceId;
    this.uiStatesList = uiStatesList;
    this.uiStatesData = uiStatesData;
    this.source = source;
    this.ainaStartTime = ainaStartTime;
    this.ainaEndTime = ainaEndTime;
    this.latitude = latitude;
    this.longitude = longitude;
    this.uniqueId = uniqueId;
    this.syncStatus = syncStatus;
    this.dateCreated = dateCreated;
  }

  /**
   * Leaves uniqueId, syncStatus and dateCreated null, so save assigns them.
   */
  public AinaLog(String testType, double reading, int altUnit, String apiVersion, String codeEntered, int deviceId, String uiStatesList, String uiStatesData, String source, Date ainaStartTime, Date ainaEndTime, String latitude, String longitude) {
    this(testType, reading, altUnit, apiVersion, codeEntered, deviceId, uiStatesList, uiStatesData, source, ainaStartTime, ainaEndTime, latitude, longitude, null, null, null);
  }

  /**
   * Defaults are assigned only when null, so saving twice reuses the same uniqueId. Returns the
   * inserted URI, or null if the insert threw.
   */
  public Uri save(Context context) {
    if (dateCreated == null) {
      dateCreated = new Date();
    }
    if(uniqueId == null) {
      uniqueId = UUID.randomUUID().toString();
    }
    if (syncStatus == null) {
      syncStatus = SyncStatus.NEVER_SYNCED;
    }
    ContentResolver cr = context.getContentResolver();
    Uri uri = null;
    try {
      uri = cr.insert(HabitsContentProvider.AINA_LOG_URI, getContentValues());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return uri;
  }

  /**
   * Times are formatted in the device's default zone, while getJSONObject uses UTC. dateCreated,
   * both test times and syncStatus must be non-null, so calling this before save on an object from
   * the short constructor throws. Most columns carry a habits_ prefix; latitude, longitude and
   * sync_status do not.
   */
  public ContentValues getContentValues() {
    ContentValues cv = new ContentValues();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    cv.put("habits_unique_id", uniqueId);
    cv.put("habits_test_type", testType);
    cv.put("habits_reading", reading);
    cv.put("habits_alt_unit", altUnit);
    cv.put("habits_api_version", apiVersion);
    cv.put("habits_code_entered", codeEntered);
    cv.put("habits_device_id", deviceId);
    cv.put("habits_source", source);
    cv.put("habits_date_created", fmt.format(dateCreated));
    cv.put("habits_aina_start_time", fmt.format(ainaStartTime));
    cv.put("habits_aina_end_time", fmt.format(ainaEndTime));
    cv.put("habits_ui_states_list", uiStatesList);
    cv.put("habits_ui_states_data", uiStatesData);
    cv.put("latitude", latitude);
    cv.put("longitude", longitude);
    cv.put("sync_status", syncStatus.getCode());
    return cv;
  }


  /**
   * uniqueId is sent as visit_uuid. Times are in UTC with a space separator, unlike the 'T' form
   * in ActivitySession. Creation date and sync status are not included.
   */
  public JSONObject getJSONObject(String user) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("visit_uuid", uniqueId);
    jsonObject.put("test_type", testType);
    jsonObject.put("reading", reading);
    jsonObject.put("alt_unit", altUnit);
    jsonObject.put("api_version", apiVersion);
    jsonObject.put("code_entered", codeEntered);
    jsonObject.put("device_id", deviceId);
    jsonObject.put("ui_states_list", uiStatesList);
    jsonObject.put("ui_states_data", uiStatesData);
    jsonObject.put("source", source);
    jsonObject.put("user", user);

    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

    jsonObject.put("aina_start_time", fmt.format(ainaStartTime));
    jsonObject.put("aina_end_time", fmt.format(ainaEndTime));

    jsonObject.put("latitude", latitude);
    jsonObject.put("longitude", longitude);
    return jsonObject;
  }


  public SyncStatus getSyncStatus() {
    return syncStatus;
  }

  public String getUniqueId() {
    return uniqueId;
  }
}
