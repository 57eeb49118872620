/*
 * Keeps a consultation message's body and subject both as fields and as keys in a JSON params
 * object, which the setters keep in step.
 */
package com.alveren.habits.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationRequestObject {

    private String body;
    private String subject;
    private JSONObject params;

    public ConsultationRequestObject (String body, String subject){
        this.body = body;
        this.subject = subject;
        this.params = new JSONObject();
        try {
            params.put("body",body);
            params.put("subject",subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Updates the field and the matching JSON key together, so getParams reflects the change.
     */
    public void setSubject(String subject) {
        this.subject = subject;
        try {
            this.params.put("subject",subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBody(String body) {
        this.body = body;
        try {
            this.params.put("body",body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * Replaces the whole JSON object without touching the body and subject fields. Later setters
     * then write into this new object.
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }

}
