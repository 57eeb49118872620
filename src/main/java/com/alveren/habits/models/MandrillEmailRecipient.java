package com.alveren.habits.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One addressee of a MandrillEmail; the type is sent as "to", "cc" or "bcc".
 */
public class MandrillEmailRecipient {

    public enum Type { TO, CC, BCC }

    private String email, name;
    private Type type;

    public MandrillEmailRecipient(String email, String name, Type type) {
        this.email = email;
        this.name = name;
        this.type = type;
    }

    JSONObject getJSONObject() throws JSONException {
        return new JSONObject().put("email", email).put("name", name).put("type", type.name().toLowerCase());
    }
}
