/*
 * Parses JSON responses for Volley and sets their cache lifetime on the client side instead of
 * following the server's headers. The instance parse returns a JSONObject whose cache entry lasts
 * one day, and hands decoding failures to the superclass parse. A static helper builds a separate
 * cache entry that keeps the server's ETag and Date but applies its own three-minute soft and
 * 30-day hard expiry.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsJSONRequest extends BaseRequest {

    private static final String TAG = LessonsJSONRequest.class.getSimpleName();

    public LessonsJSONRequest(Context context, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(context, method, url, null, listener, errorListener);
    }

    public LessonsJSONRequest(Context context, int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, "parseNetworkResponse " + jsonString);

            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // A null entry means the headers forbid caching, so a fresh entry holding the body is
            // made and the response is still cached.
            if (cacheEntry == null) {
                cacheEntry = new Cache.Entry();
                cacheEntry.data = response.data;
            }

            // Clearing the ETag stops ETag-based revalidation. Setting both TTLs to now plus one
            // day makes Volley serve the cached body for a full day and fetch again after that,
            // whatever Cache-Control said.
            cacheEntry.etag = null;
            cacheEntry.softTtl = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
            cacheEntry.ttl = cacheEntry.softTtl;

            return Response.success(new JSONObject(new String(response.data)), cacheEntry);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException " + response.data);

            return super.parseNetworkResponse(response);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + response.data);

            return super.parseNetworkResponse(response);
        }
    }


    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Log.d(TAG, "parseIgnoreCacheHeaders " + response);

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        // Locale.US keeps English day and month names parseable on any device locale. A missing
        // Date header leaves serverDate at 0, while one that cannot be parsed falls back to the
        // current time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            try {
                serverDate = dateFormat.parse(headerValue).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, "Error parsing server Date from header " + headerValue);
                serverDate = (new Date()).getTime();
            }
        }

        serverEtag = headers.get("ETag");

        Log.d(TAG, "parseIgnoreCacheHeaders " + serverEtag);

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        // The soft expiry of 180,000 ms (three minutes) marks when Volley starts serving the
        // cached body while refreshing it. The 30-day hard expiry, 2,592,000,000 ms, is computed
        // in long because that product exceeds int's maximum of 2,147,483,647.
        long threeMinutes = 180L * 1000L;
        entry.softTtl = now + threeMinutes;
        entry.ttl = now + 30L * 24L * 60L * 60L * 1000L;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }
}
