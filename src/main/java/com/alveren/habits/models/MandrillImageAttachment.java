/*
 * An image file attached to a mail. Nothing is read until getJSONObject, which loads the whole
 * file and returns its MIME type, name and base64 content.
 */
package com.alveren.habits.models;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An image file sent with a MandrillEmail, its content base64-encoded when the mail is built.
 */
public class MandrillImageAttachment {

    private String mimeType, name, imagePath;

    public MandrillImageAttachment(String mimeType, String name, String imagePath) {
        this.mimeType = mimeType;
        this.name = name;
        this.imagePath = imagePath;
    }

    JSONObject getJSONObject() throws JSONException, IOException {
        File file = new File(imagePath);
        // The array is sized to the file's length at this moment, so the whole image is held in
        // memory.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully fails with EOFException if the file has shrunk since its length was taken.
            in.readFully(bytes);
        } finally {
            in.close();
        }
        // NO_WRAP keeps the base64 text on one line, with no line breaks inside the JSON string.
        return new JSONObject().put("type", mimeType).put("name", name)
                .put("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
