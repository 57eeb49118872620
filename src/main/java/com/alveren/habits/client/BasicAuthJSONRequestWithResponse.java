/*
 * Account-based request that, on a POST answered with 200 or 201, returns the server's own JSON
 * body instead of a status summary. It also handles PATCH: PATCH gets the POST retry policy and
 * the PUT-style status check, which accepts 200, 202 and 204. GET parsing and disk caching match
 * the other request classes.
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

public class BasicAuthJSONRequestWithResponse extends BaseRequest {
    private static final String TAG = BasicAuthJSONRequestWithResponse.class.getSimpleName();

    private int mMethod;

    /**
     * Separate from BaseRequest's fields of the same names. The inherited getHeaders reads
     * BaseRequest's mUsername, not this field.
     */
    private String mUsername;
    private String mPassword;

    public BasicAuthJSONRequestWithResponse(Context context, int method, String url,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        super(context, method, url, null, listener, errorListener);
        mMethod = method;
    }

    public BasicAuthJSONRequestWithResponse(Context context, int method, String url, JSONObject jsonRequest,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        super(context, method, url, jsonRequest, listener, errorListener);
        mMethod = method;

        // POST and PATCH get an initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        if (mMethod == Method.POST || mMethod == Method.PATCH) {
            setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        }

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject networkResponse = new JSONObject();
        Log.d(TAG, "Response data " + response.data);
        // The body is decoded here only for the log line. An encoding failure leaves jsonStr null
        // and parsing goes on.
        String jsonStr = null;
        try {
            jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonStr " + jsonStr);
        try {
            if (mMethod == Method.POST) {
                // A success body is parsed as JSON. An empty or non-JSON body throws JSONException
                // and falls back to the parent's parsing.
                if (response.statusCode == 201 || response.statusCode == 200) {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                    Log.d(TAG, "jsonString " + jsonString);
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // Non-success codes that reach here are summarized as a status object, as in
                    // the other request classes.
                    networkResponse.put("status", "failed");
                    networkResponse.put("statuscode", response.statusCode);
                }
                return Response.success(networkResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mMethod == Method.PUT || mMethod == Method.PATCH) {
                // 202 is accepted here as well, so a request the server has only queued still
                // counts as success.
                if (response.statusCode == 200 || response.statusCode == 204 || response.statusCode == 202) {
                    networkResponse.put("status", "success");
                } else {
                    networkResponse.put("status", "failed");
                    networkResponse.put("statuscode", response.statusCode);
                }
                return Response.success(networkResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mMethod == Method.GET) {
                // GET parses the body and stores it through parseIgnoreCacheHeaders.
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
     * Same fixed expiry as the other classes: 180,000 ms soft and 86,400,000 ms hard after now,
     * with serverDate taken from the Date header or left at 0.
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

        // initialize() must run before get(), or an entry already on disk would be missed and
        // replaced by a fresh one.
        diskCache.initialize();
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
        diskCache.put(key, cacheEntry);
        return cacheEntry;
    }
}
