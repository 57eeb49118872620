/*
 * Keeps insulin prescriptions in the local store in step with the server's insulin-prescription
 * endpoint. syncPrescription starts three passes. The first is a PATCH on an AsyncTask that marks
 * prescriptions from getAllPrescriptionToDelete as deleted on the server. The second is a Volley
 * GET that stores every returned prescription as synced, and the third is one Volley POST per
 * prescription waiting for upload. All three are queued rather than awaited, so they may finish in
 * any order. Server ids from the POST and PATCH replies are written back through
 * Prescription.updateSyncStatusByUuid, keyed by the local uuid.
 */
package com.alveren.habits.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpClientStack.HttpPatch;
import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.models.Prescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionManager {

    public static final String TAG = PrescriptionManager.class.getSimpleName();

    /**
     * Each step only starts work: the PATCH runs on an AsyncTask and the GET and POSTs go to the
     * shared Volley queue, so this returns before any reply arrives.
     */
    public static void syncPrescription(Date lastmodified, Context context) {
        deletePrescriptions(context);
        downloadPrescription(context);
        uploadPrescription(context);
    }

    /**
     * Fetches the user's prescriptions with the stored username and password; the reply is
     * expected to hold them in an "objects" array.
     */
    public static void downloadPrescription(final Context context) {
        Log.v(TAG, "downloadPrescription: ");
        final String username = Utils.getUserName(context);
        final String pass = Utils.getPassword(context);
        String url = "https://www.backend.example" +
                "/api/v5/insulin-prescription/";
        SignUpFlowAuthJSONRequest req = new SignUpFlowAuthJSONRequest(context, username, pass, Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array = null;
                        try {
                            // A missing "objects" key or an unparsable element throws
                            // JSONException, which ends the loop, so elements after a bad one are
                            // not stored.
                            array = response.getJSONArray("objects");
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is serialized back to a string, turned into a
                                // Prescription and added with the SYNCED code, since it came from
                                // the server.
                                Prescription.getObjectFromJson(array.get(i).toString()).addPrescription(SyncStatus.SYNCED.getCode());
                            }
                        } catch (JSONException e) {
                            Log.v(TAG, "JSON Exception");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "downloadConversation onErrorResponse " + error);
            }
        }
        );

        // Caching is off so each sync reads the server's current list instead of a stored earlier
        // reply.
        req.setShouldCache(false);
        Habits.getRequestQueue().add(req);
    }


    public static void uploadPrescription(final Context context) {
        // One POST is sent per prescription; an empty list sends nothing.
        List<Prescription> prescriptionsToPost = Prescription.getAllPrescriptionToUpload();
        Log.d(TAG, "uploadPrescription: size " + prescriptionsToPost.size());
        for (Prescription prescription : prescriptionsToPost) {
            postPrescription(prescription, context);
        }

    }


    public static void postPrescription(Prescription prescription, final Context context) {
        String username = Utils.getUserName(context);
        String pass = Utils.getPassword(context);
        String url = "https://www.backend.example" + "/api/v5/insulin-prescription/";
        // The local id is captured before sending because the reply handler needs it to find the
        // row again.
        final String uuid = prescription.getId();
        SharedPreferences preferences = context.getSharedPreferences("Habits", 0);
        JSONObject jsonObject = prescription.getJsonString();
        try {
            // Attaches the user's resource URI saved under "user_resource_uri" so the server links
            // the prescription to the account; if none is stored, putting null leaves no "user"
            // key.
            jsonObject.put("user", preferences.getString("user_resource_uri", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUpFlowAuthJSONRequest req = new SignUpFlowAuthJSONRequest(context, username,
                pass, Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "onResponse: " + response.toString());
                    // The server's id from the reply is stored against the local uuid; a reply
                    // without an integer "id" is only logged.
                    Prescription.updateSyncStatusByUuid(uuid, response.getInt("id"));
                } catch (JSONException e) {
                    Log.v(TAG, "JSON Exception");
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "downloadConversation onErrorResponse " + error);
            }
        }
        );
        req.setShouldCache(false);
        // Adding request to request queue
        Habits.getRequestQueue().add(req);
    }

    public static void deletePrescriptions(final Context context) {
        // Each call creates a new task, because an AsyncTask instance can execute only once.
        new PatchTask().execute(context);
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped; the stream is closed before returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";

        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }

    /**
     * Sends one bulk PATCH in the background and hands the parsed reply to onPostExecute on the
     * main thread, which writes back the server ids.
     */
    public static class PatchTask extends AsyncTask<Context, Void, JSONObject> {
        /**
         * Holds the parsed reply; stays null when no body was read or it was not valid JSON, and
         * onPostExecute then does nothing.
         */
        JSONObject jobj;

        @Override
        protected JSONObject doInBackground(Context... params) {
            // Credentials come from the connected Android account, so one must exist; a null
            // account makes account.name throw.
            Account account = Utils.getConnectedAccount(params[0]);
            String uname = account.name;
            AccountManager am = AccountManager.get(params[0]);
            String password = am.getPassword(account);
            String url = "https://www.backend.example" +
                    "/api/v5/insulin-prescription/";
            JSONObject object = new JSONObject();
            String result = null;
            // Create a new HttpClient and Patch Header
            InputStream inputStream = null;
            try {
                JSONArray jsonArray = new JSONArray();
                SharedPreferences preferences = params[0].getSharedPreferences("Habits", 0);
                List<Prescription> allPrescriptionToDelete = Prescription.getAllPrescriptionToDelete();
                String user_resource_uri = preferences.getString("user_resource_uri", null);
                // Each entry names the server copy by the resource URI built from its server id
                // and sets is_deleted true; an empty list still sends a PATCH with an empty
                // objects array.
                for (Prescription prescription : allPrescriptionToDelete) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("resource_uri", prescription.getresourceUri(prescription.getServerId()));
                    jObj.put("user", user_resource_uri);
                    jObj.put("is_deleted", true);
                    jsonArray.put(jObj);
                }
                object.put("objects", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpClient httpClient = new DefaultHttpClient();
            HttpClientStack httpClientStack = new HttpClientStack(httpClient);

            HttpPatch httpPatch = new HttpPatch(url);
            try {
                httpPatch.setEntity(new StringEntity((object.toString())));
                String userpassword = uname + ":" + password;
                // Basic credentials are user:password in UTF-8, Base64 encoded without line
                // wrapping and with the URL-safe alphabet, the same encoding
                // SignUpFlowAuthJSONRequest uses.
                String basicAuth = "Basic " + Base64.encodeToString((userpassword.getBytes("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
                httpPatch.setHeader("Content-type", "application/json");
                httpPatch.setHeader("Authorization", basicAuth);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // write response to log
            try {
                // Any failure while sending or reading is caught and printed, leaving result null.
                HttpResponse resp = httpClient.execute(httpPatch);
                Log.v("patch response>>", "" + resp.toString());
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    Log.v("patch instream>>", "" + inputStream.toString());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
                    // Only the first line of the body is kept, so parsing relies on the server
                    // returning the JSON on one line.
                    result = reader.readLine();
                    inputStream.close();
                }
            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
            } finally {
                // The stream may already be closed above; an IOException from closing it again is
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                // Shuts down this task's own DefaultHttpClient connections, since every task
                // creates a new client.
                httpClient.getConnectionManager().shutdown();
            }
            if (result != null) {
                try {
                    jobj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jobj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                return;
            }
            Log.v(TAG, "patch post result:" + result);
            try {
                JSONArray objects = result.getJSONArray("objects");
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject jsonObject = (JSONObject) objects.get(i);
                    // Each returned object carries the local uuid and the server id as a string;
                    // the id is parsed to int before the sync status is updated.
                    Prescription.updateSyncStatusByUuid(jsonObject.getString("uuid"), Integer.parseInt(jsonObject.getString("id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
