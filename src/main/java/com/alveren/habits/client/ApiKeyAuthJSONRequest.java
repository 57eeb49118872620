/*
 * Volley JSON request that sends an "ApiKey user:key" Authorization header and turns the reply
 * into a JSONObject chosen by HTTP method. POST and PUT replies are reduced to a status object
 * holding "success" or "failed", plus the Location header or the status code. GET replies are
 * parsed as JSON and cached under one fixed disk-cache key with fixed expiry times, whatever
 * caching headers the server sent. Any other method, and any encoding or JSON error, falls back to
 * JsonObjectRequest's own parsing.
 */
package com.alveren.habits.client;

import android.os.Environment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiKeyAuthJSONRequest extends JsonObjectRequest {
    private static final String TAG = ApiKeyAuthJSONRequest.class.getSimpleName();

    /**
     * Copy of the HTTP method that parseNetworkResponse branches on.
     */
    private int mMethod;
    private String username;
    private String apiKey;

    /**
     * Body-less constructor. Unlike the other constructor, it keeps Volley's default retry policy
     * even for POST.
     */
    public ApiKeyAuthJSONRequest(String username, String apiKey, int method, String url,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);

        this.username = username;
        this.apiKey = apiKey;
        this.mMethod = method;

    }

    public ApiKeyAuthJSONRequest(String username, String apiKey, int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        this.username = username;
        this.apiKey = apiKey;
        this.mMethod = method;

        // For POST the policy has an initial timeout of 0 ms, one retry and a backoff multiplier
        // of 1.
        if (mMethod == Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        }

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject networkResponse = new JSONObject();
        Log.d(TAG, "Response data " + response.data);
        try {
            // POST accepts 200 or 201. Any other code that reaches here still comes back as a
            // successful Response, so the listener rather than the error listener sees "failed"
            // with the code.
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
                // PUT treats 200 and 204 as success. The body is never read, which suits a 204
                // that has none.
                if (response.statusCode == 200 || response.statusCode == 204) {
                    networkResponse.put("status", "success");
                } else {
                    networkResponse.put("status", "failed");
                    networkResponse.put("statuscode", response.statusCode);
                }
                return Response.success(networkResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (mMethod == Method.GET) {
                // The charset comes from the Content-Type header through parseCharset.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                Log.d(TAG, "jsonString " + jsonString);
                // The cache entry built by parseIgnoreCacheHeaders takes the place of the one
                // HttpHeaderParser would derive from the server's headers.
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
     * Stores the response in a DiskBasedCache rooted at the data directory under the single key
     * "messageEntry", so each GET overwrites the previous entry. softTtl is now + 180,000 ms and
     * ttl is now + 86,400,000 ms. For example, now = 1,000,000 gives softTtl 1,180,000 and ttl
     * 87,400,000.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        final int THREE_MINUTES = 1000 * 60 * 3;
        // 86,400,000 fits in an int, whose maximum is about 2.1 billion, so the product does not
        // overflow.
        final int A_DAY = 1000 * 60 * 60 * 24;

        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String headerValue = headers.get("Date");
        Log.d(TAG, "parseIgnoreCacheHeaders headerValue" + headerValue);
        // The Date header's time is serverDate; its absence leaves 0.
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        String serverEtag = null;
        serverEtag = headers.get("ETag");
        Log.d(TAG, "parseIgnoreCacheHeaders serverEtag" + serverEtag);
        long softExpire = now + THREE_MINUTES;
        long ttl = now + A_DAY;
        Log.d(TAG, "Environment.getDataDirectory()" + Environment.getDataDirectory());
        // A new cache object is made on each call. initialize() loads the entry index from disk,
        // and without it get() would not find the stored entry.
        DiskBasedCache diskCache = new DiskBasedCache(Environment.getDataDirectory());

        diskCache.initialize();
        String key = "messageEntry";
        Cache.Entry cacheEntry = diskCache.get(key);
        Log.d(TAG, "DiskBasedCache " + cacheEntry);
        // When an existing entry is found, it is reused, but every field that matters is
        // overwritten below.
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

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The header value is built from the constructor's arguments each time Volley asks for
        // headers.
        headers.put("Authorization", "ApiKey " + username + ":" + apiKey);
        return headers;
    }
}
