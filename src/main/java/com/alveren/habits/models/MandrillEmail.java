/*
 * An outgoing e-mail for a mail-sending web API. The constructors gather text, HTML, sender,
 * recipients, reply-to, tags and inline images. send turns them into one JSON request, posts it
 * over HTTPS and waits for the reply. Recipients and images build their own JSON through
 * package-private getJSONObject methods.
 */
package com.alveren.habits.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail sent through the Mandrill-style mail API (messages/send). send() blocks, so it must
 * run off the main thread.
 */
public class MandrillEmail {

    private static final String TAG = MandrillEmail.class.getSimpleName();
    private static final String SEND_URL = "https://mandrill.example/api/1.0/messages/send.json";
    private static final String API_KEY = "habits-mail-key";

    private String html, text, subject, fromEmail, fromName, replyTo;
    private List<MandrillEmailRecipient> to;
    /**
     * Stays empty when the tags constructor is used, so send still posts an empty "images" array.
     */
    private List<MandrillImageAttachment> images = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    public MandrillEmail(String html, String text, String subject, String fromEmail, String fromName,
                         List<MandrillEmailRecipient> to, String replyTo, List<MandrillImageAttachment> images) {
        // Delegates with an empty tag list, then replaces the default image list with the one
        // given.
        this(html, text, subject, fromEmail, fromName, to, replyTo, new ArrayList<String>());
        this.images = images;
    }

    public MandrillEmail(String html, String text, String subject, String fromEmail, String fromName,
                         List<MandrillEmailRecipient> to, String replyTo, ArrayList<String> tags) {
        this.html = html;
        this.text = text;
        this.subject = subject;
        this.fromEmail = fromEmail;
        this.fromName = fromName;
        this.to = to;
        this.replyTo = replyTo;
        this.tags = tags;
    }

    /**
     * Posts the message and returns once the server has answered; failures are only logged.
     */
    public void send() {
        try {
            JSONArray toArray = new JSONArray(), imageArray = new JSONArray();
            for (MandrillEmailRecipient recipient : to) {
                toArray.put(recipient.getJSONObject());
            }
            for (MandrillImageAttachment image : images) {
                // Each image file is read and encoded here, so a missing file stops the whole send
                // and it is only logged.
                imageArray.put(image.getJSONObject());
            }
            JSONObject message = new JSONObject().put("html", html).put("text", text)
                    .put("subject", subject).put("from_email", fromEmail).put("from_name", fromName)
                    .put("to", toArray).put("headers", new JSONObject().put("Reply-To", replyTo))
                    .put("tags", new JSONArray(tags)).put("images", imageArray);
            // The API key travels inside the JSON body next to the message, encoded as UTF-8.
            byte[] body = new JSONObject().put("key", API_KEY).put("message", message).toString().getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(SEND_URL).openConnection();
            connection.setRequestMethod("POST");
            // Enabling output lets the connection send the JSON body with the POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                // Asking for the response code makes the request finish and wait for the reply.
                // The code is only logged, so an error status still counts as done.
                Log.d(TAG, "Mail sent, response " + connection.getResponseCode());
            } finally {
                // Releases the connection even when writing or reading fails.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error sending mail", e);
        }
    }
}
