package com.alveren.habits.models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * An entry of the server's insulin catalogue (api/v5/insulin-type/), whose response is cached in
 * the "insulin_type" preference.
 */
public class InsulinType {

    private String resourceUri, name;
    private Date dateModified, dateCreated;
    private int id;

    public InsulinType(String resourceUri, Date dateModified, Date dateCreated, int id, String name) {
        this.resourceUri = resourceUri;
        this.dateModified = dateModified;
        this.dateCreated = dateCreated;
        this.id = id;
        this.name = name;
    }

    public String getInsulinResourceUri() {
        return resourceUri;
    }

    public Date getInsulinTypeDateCreated() {
        return dateCreated;
    }

    public String getInsulinTypeName() {
        return name;
    }

    /**
     * The catalogue name of the insulin at uri, or "" when the cached catalogue lacks it.
     */
    public static String getInsulinNameByUri(String uri, Context context) {
        String cached = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).getString("insulin_type", "");
        try {
            JSONArray objects = new JSONObject(cached).getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                if (objects.getJSONObject(i).getString("resource_uri").equals(uri)) {
                    return objects.getJSONObject(i).getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
