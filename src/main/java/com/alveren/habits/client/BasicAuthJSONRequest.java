/*
 * Account-based request that inherits BaseRequest's ApiKey header and turns replies into JSON by
 * HTTP method. POST and PUT give a success or failed status object, GET parses the body as JSON,
 * and any other method falls back to the parent's parsing. GET responses are written to the same
 * data-directory disk cache, under the same fixed key, as the other request classes, so a GET from
 * any of them replaces the cached entry.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicAuthJSONRequest extends BaseRequest {
    private static final String TAG = BasicAuthJSONRequest.class.getSimpleName();

    private int mMethod;

    /**
     * Body-less constructor that keeps Volley's default retry policy.
     */
    public BasicAuthJSONRequest(Context context, int method, String url, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(context, method, url, null, listener, errorListener);
        mMethod = method;
    }

    public BasicAuthJSONRequest(Context context, int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, method, url, jsonRequest, listener, errorListener);
        mMethod = method;

        // POST gets an initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        if (mMethod == Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        }

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject networkResponse = new JSONObject();
        Log.d(TAG, "Response data " + response.data);
        try {
            // 200 and 201 count as success, and the Location header is copied into the result.
            // Other codes that reach here are returned as a "failed" object with the status code.
            if (mMethod == Method.POST) {
                if (response.statusCode == 201 || response.statusCode == 200) {
                    networkResponse.put("status", "success");
                    networkResponse.put("Location", response.headers.get("Location"));
                    Log.d(TAG, "Response Location header " + response.headers.get("Location"));
                } else {
                    networkResponse.put("status", "failed");
                    networkResponse.put("statuscode", response.statusCode);
                }
                return Response.success(networkResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mMethod == Method.PUT) {
                // PUT accepts 200 or 204 and does not read the body.
                if (response.statusCode == 200 || response.statusCode == 204) {
                    networkResponse.put("status", "success");
                } else {
                    networkResponse.put("status", "failed");
                    networkResponse.put("statuscode", response.statusCode);
                }
                return Response.success(networkResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mMethod == Method.GET) {
                // The GET body is decoded with the charset from Content-Type, then parsed. Invalid
                // JSON lands in the JSONException branch.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                Log.d(TAG, "jsonString " + jsonString);
                return Response.success(new JSONObject(jsonString),
                        parseIgnoreCacheHeaders(response));
            } else {
                Log.e(TAG, "Unsupported HTTP operation" + mMethod);
                return super.parseNetworkResponse(response);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
            return super.parseNetworkResponse(response);

        } catch (JSONException je) {
            Log.e(TAG, "JSONException");
            return super.parseNetworkResponse(response);

        }
    }

    /**
     * Soft expiry is 3 minutes (180,000 ms) and hard expiry 24 hours (86,400,000 ms) after now.
     * serverDate is the Date header's time when one exists, otherwise 0.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        final int THREE_MINUTES = 1000 * 60 * 3;
        final int A_DAY = 1000 * 60 * 60 * 24;

        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        String serverEtag = null;
        serverEtag = headers.get("ETag");

        long softExpire = now + THREE_MINUTES;
        long ttl = now + A_DAY;

        DiskBasedCache diskCache = new DiskBasedCache(Environment.getDataDirectory());

        // Loads the on-disk index so that get() can find an entry stored by an earlier call.
        diskCache.initialize();
        // Same key and directory as in the other request classes, so they all share one cache
        // entry.
        String key = "messageEntry";
        Cache.Entry cacheEntry = diskCache.get(key);
        if (cacheEntry == null) {
            cacheEntry = new Cache.Entry();
        }

        cacheEntry.data = response.data;
        cacheEntry.etag = serverEtag;
        cacheEntry.softTtl = softExpire;
        cacheEntry.ttl = ttl;
        cacheEntry.serverDate = serverDate;
        cacheEntry.responseHeaders = headers;
        // put() writes the entry to disk immediately, and the same object is returned as the
        // Response's cache entry.
        diskCache.put(key, cacheEntry);
        return cacheEntry;
    }
}
