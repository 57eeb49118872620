/*
 * Exchanges chat messages between the local Realm store and the server over Volley, sharing the
 * app-wide request queue and the "Habits" shared preferences. Outgoing messages are posted one at
 * a time by syncChatMessages through postMessage, whose success callback marks the stored message
 * SYNCED and records the server id. Incoming messages are fetched by downloadConversation, which
 * builds a filtered URL from the saved last download time and hands the JSON reply to
 * parseAndUpdateMessages. That method stores each message and saves the newest sent time for the
 * next URL. It then refreshes the attached fragment or sends a local broadcast, and calls
 * downloadConversation again while the server reports another page.
 */
package com.alveren.habits.client;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alveren.habits.Habits;
import com.alveren.habits.Utils;
import com.alveren.habits.fragments.NewMessageFragment;
import com.alveren.habits.models.Message;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.virtualcoach.ChatMessageType;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDataLoader {

    private static final String TAG = ChatDataLoader.class.getSimpleName();

    /**
     * These constants are values of the server's moderation_reason field. postMessage maps message
     * types to them, and parseAndUpdateMessages maps them back to types.
     */
    private static final String LESSON = "lessons";

    private static final String MESSAGE_TYPE = "moderation_reason";

    private static final String CLIENT_GENERATED = "client_generated";

    private static final String MULTIMEDIA_VIDEO = "multimedia_video";

    private static final String MULTIMEDIA_IMAGE = "multimedia_image";
    /**
     * Instance state is used only by downloadConversation and its helpers; the static methods take
     * their own Context.
     */
    private Context mContext;

    private SharedPreferences mPreferences = null;
    /**
     * Stays null for background loading. When set, it is cast to NewMessageFragment to show the
     * retry dialog or reload the history.
     */
    private Fragment mFragment = null;

    public ChatDataLoader(Context context, Fragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
        mPreferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
    }

    /**
     * Background constructor with no fragment, so a finished download is announced by local
     * broadcast instead.
     */
    public ChatDataLoader(Context context) {
        this.mContext = context;
        mPreferences = this.mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);
    }

    /**
     * Posts one local message asynchronously and returns at once. Nothing is sent when no account
     * is connected. On success the local message, found by its id, gets SYNCED and the server id.
     * Each call uses the shared request queue.
     */
    public static void postMessage(Context context, final ChatMessage chatMessage) {
        Log.v(TAG, "postMessage: ");

        RequestQueue queue = Habits.getRequestQueue();
        SharedPreferences preferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        Map<String, String> keyValueSet = new HashMap<>();

        // Only the first whitespace-separated word of the stored name fills the template. With
        // nothing stored, the default "first name" gives "first".
        final String fullName = preferences.getString("firstname", "first name");
        String[] splited = fullName.split("\\s+");
        String firstname = splited[0];
        String coachName = preferences.getString("coachName", "Mira");

        String userName = Utils.getUserName(context);
        String password = Utils.getPassword(context);


        keyValueSet.put("first_name", firstname);
        keyValueSet.put("coach_name", coachName);

        String messageText = chatMessage.getMessageBody();

        try {
            // The body is rendered as a Mustache template with first_name and coach_name. If
            // compiling or rendering throws, the unrendered body is sent.
            Template tmpl = Mustache.compiler().compile(messageText);
            messageText = tmpl.execute(keyValueSet);
        } catch (MustacheException ex) {
            ex.printStackTrace();
        }

        Message message = null;
        // Both user types are sent from the user URI to the educator URI; every other type goes
        // from the educator to the user.
        if(chatMessage.getMessageType() == ChatMessageType.MESSAGE_USER.getId()
                || chatMessage.getMessageType() == ChatMessageType.REAL_USER_MESSAGE.getId()) {
            message = new Message(messageText, preferences.getString("user_resource_uri", null),
                    preferences.getString("educator_resource_uri", null));
        }
        else {
            message = new Message(messageText, preferences.getString("educator_resource_uri", null),
                    preferences.getString("user_resource_uri", null));
        }


        Account account = Utils.getConnectedAccount(context);

        // Without a connected account nothing is posted and the stored message is left as it was.
        if (account == null) {
            return;
        }

        JSONObject params = new JSONObject();

        // Timestamps are written in UTC in the same pattern that getDownloadUrl parses for the
        // saved download time.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS+00:00";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            params.put("body", message.getBody());
            params.put("sender", message.getSenderUri());
            params.put("recipient", message.getRecipientUri());
            params.put("sent_at", sdf.format(chatMessage.getDateCreated()));
            if (chatMessage.getDateRead() != null) {
                params.put("read_at", sdf.format(chatMessage.getDateRead()));
            }
            // The moderation_reason value follows the type. Automated coach and user messages are
            // both sent as client_generated, while lessons, video and images get their own values.
            // Real user messages, and any type the switch does not list, send no such field.
            ChatMessageType type = ChatMessageType.getNotificationType(chatMessage.getMessageType());
            switch (type) {
                case REAL_USER_MESSAGE:
                    //do not do anything
                    break;
                case COACH_AUTOMATED:
                    params.put(MESSAGE_TYPE, CLIENT_GENERATED);

                    break;
                case LESSON_LAUNCHER:
                    params.put(MESSAGE_TYPE, LESSON);
                    break;
                case MESSAGE_USER:
                    params.put(MESSAGE_TYPE, CLIENT_GENERATED);
                    break;
                case MESSAGE_VIDEO:
                    params.put(MESSAGE_TYPE, MULTIMEDIA_VIDEO);
                    break;
                case MESSAGE_IMAGE:
                    params.put(MESSAGE_TYPE, MULTIMEDIA_IMAGE);
                    break;
            }
            if (message.getThreadUri() != null) {
                params.put("thread", message.getThreadUri());
            }
            Log.v(TAG, "postMessage: params " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in POST params");
        }

        // The local id is captured so the asynchronous callback updates the same stored message.
        final String uuid = chatMessage.getId();
        String url = "https://www.habits-app.example/api/v1/message/";

        JsonObjectRequest jsObjRequest = new SignUpFlowAuthJSONRequest(
                context,
                userName,
                password,
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v(TAG, "onResponse: " + jsonObject);

                        // If the reply has no id, -1 is stored as the server id, and the status
                        // still becomes SYNCED.
                        long serverChatMessageId = -1;
                        try {
                            serverChatMessageId = jsonObject.getLong("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RealmRepository.updateChatMessageSynStatusAndServerId(uuid, SyncStatus.SYNCED.getCode(), serverChatMessageId);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure nothing changes locally, so the message keeps its previous sync
                // status.
                Log.e(TAG, "sendMessage onErrorResponse " + volleyError);
            }
        }
        );
        // Caching is turned off so every post is sent to the server.
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }

    /**
     * Posts each message that RealmRepository reports as pending. Every post is asynchronous, so
     * this returns before any reply arrives.
     */
    public static void syncChatMessages(final Context context) {
        RealmRepository realmRepository = new RealmRepository();
        List<ChatMessage> chatMessagesToUpload = realmRepository.getChatMessagesToUpload(context);
        if (chatMessagesToUpload != null) {
            Log.v(TAG, "refreshMessages: chatMessagesToUpload size " + chatMessagesToUpload.size());
            for (ChatMessage chatMessage : chatMessagesToUpload) {
                Log.v(TAG, "refreshMessages: uploading " + chatMessage.getMessageBody());
                postMessage(context, chatMessage);
            }
        }
    }

    /**
     * Asks the server to mark the conversation from the stored educator id to the stored user id
     * as read. The reply is only logged, and nothing local changes.
     */
    public static void markAllMessagesRead(Context context) {
        Log.v(TAG, "markAllMessagesRead: ");

        RequestQueue queue = Habits.getRequestQueue();
        SharedPreferences preferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        String userName = Utils.getUserName(context);
        String password = Utils.getPassword(context);

        JSONObject params = new JSONObject();
        try {
            params.put("sender_id", preferences.getString("educator_id", null));
            params.put("recipient_id", preferences.getString("user_id", null));
            Log.v(TAG, "markAllMessagesRead: params " + params.toString());
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in POST params");
        }

        String url = "https://www.habits-app.example/social/conversation/mark_read/";

        JsonObjectRequest jsObjRequest = new SignUpFlowAuthJSONRequest(
                context,
                userName,
                password,
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.v(TAG, "onResponse: " + jsonObject.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "sendMessage onErrorResponse " + volleyError.getMessage());
            }
        }
        );
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }

    /**
     * Requests the next batch of messages. Returns without a request when the user's id or
     * resource URI is missing. When no account exists, the user name falls back to a fixed trial
     * value, and getConversationRequest returns null so nothing is queued.
     */
    public void downloadConversation() {
        Log.v(TAG, "downloadConversation: ");

        String userId = mPreferences.getString("user_server_identifier", null);
        String userResourceURI = mPreferences.getString("user_resource_uri", null);

        Account acc = Utils.getConnectedAccount(mContext);
        String userName = acc != null ? acc.name : "trial_user_name";

        String educatorId = mPreferences.getString("educator_id", null);
        String educatorResourceURI = mPreferences.getString("educator_resource_uri", null);
        String educatorName = mPreferences.getString("educator_username", null);

        if (userId == null || userResourceURI == null) {
            return;
        }

        NetworkUser user = new NetworkUser(userId, userResourceURI, userName);
        NetworkUser educator = new NetworkUser(educatorId, educatorResourceURI, educatorName);
        RequestQueue requestQueue = Habits.getRequestQueue();
        String downloadUrl = getDownloadUrl(user, educator);
        JsonObjectRequest conversationRequest = getConversationRequest(downloadUrl);
        if (conversationRequest != null) {
            conversationRequest.setShouldCache(false);
            requestQueue.add(conversationRequest);
        }
    }

    /**
     * Builds an authenticated GET whose reply goes to parseAndUpdateMessages; a JSON error thrown
     * there is only logged. On a network error, the retry dialog appears only while a fragment is
     * attached to an activity.
     */
    private JsonObjectRequest getConversationRequest(String url) {
        Account account = Utils.getConnectedAccount(mContext);
        if (account == null) {
            return null;
        }
        String userName = Utils.getUserName(mContext);
        String password = Utils.getPassword(mContext);
        return new SignUpFlowAuthJSONRequest(
                mContext,
                userName,
                password,
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            parseAndUpdateMessages(jsonObject);
                        } catch (JSONException e) {
                            Log.v(TAG, "JSON Exception");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mFragment != null && mFragment.getActivity() != null) {
                    Log.d(TAG, "onErrorResponse: volley " + volleyError.getMessage());
                    ((NewMessageFragment) mFragment).showRetryDialog();
                }
            }
        }
        );

    }

    /**
     * Returns null when either user is null or both ids are equal. Otherwise it returns a URL
     * selecting messages whose sender and recipient are each one of the two ids.
     */
    private String getDownloadUrl(NetworkUser user, NetworkUser educator) {
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS+00:00";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lastTimeChatDownloaded = mPreferences.getString("last_time_chat_downloaded", null);
        Log.v(TAG, "getDownloadUrl: ");
        if (user != null && educator != null) {
            String userUid = user.getId();
            String educatorUid = educator.getId();
            if (userUid.equals(educatorUid)) {
                return null;
            }
            StringBuffer url = new StringBuffer();
            url.append("https://www.habits-app.example");
            url.append("/api/v1/message/");
            url.append("?format=json");
            url.append("&sender__id__in=").append(userUid).append(",").append(educatorUid);
            url.append("&recipient__id__in=").append(userUid).append(",").append(educatorUid);
            // The time filter is added only when a time was saved and local messages exist. With
            // an empty store, recent history is fetched again even if a time was saved.
            int localChatMessageCount = ChatMessage.getLocalChatMessageCount();
            if (lastTimeChatDownloaded != null && localChatMessageCount != 0) {
                // The saved value is reparsed and written with a literal .999 in place of the
                // fraction. For example, a saved time of 10:15:30 becomes a filter of
                // 10:15:30.999.
                SimpleDateFormat serverSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.999",
                        Locale.US);
                serverSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Log.v(TAG, "getDownloadUrl Sent at date " +
                            serverSimpleDateFormat.format(sdf.parse(lastTimeChatDownloaded)));
                    url.append("&sent_at__gt=" + serverSimpleDateFormat.format(sdf.parse(lastTimeChatDownloaded)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Oldest first after the stored time, at most 50 messages, so further pages follow on
            // from the newest one stored. Without a stored time, the newest 50 are fetched.
            url.append(url.indexOf("&sent_at__gt=") >= 0 ? "&order_by=sent_at" : "&order_by=-sent_at");
            url.append("&limit=50");
            String downloadUrl = url.toString();
            // Any cached reply for this exact URL is removed, so the request cannot be answered
            // from Volley's cache.
            Cache cache = Habits.getRequestQueue().getCache();
            if (cache != null) {
                Cache.Entry entry = cache.get(downloadUrl);
                if (entry != null) {
                    Log.v(TAG, "Removing download url fromActivity cache " + downloadUrl);
                    cache.remove(downloadUrl);
                }
            }
            Log.v(TAG, "Download URL " + downloadUrl);
            return downloadUrl;
        } else {
            return null;
        }
    }

    /**
     * Stores every message in the reply as a new SYNCED ChatMessage carrying the server id. It
     * then saves progress, notifies the UI and triggers the next page. A missing objects array or
     * message field throws out of the method before any time is saved.
     */
    private void parseAndUpdateMessages(JSONObject jsonObject) throws JSONException {
        Log.v(TAG, "parseAndUpdateMessages: ");
        JSONArray messages;

        // Only next is kept from the meta values. A missing meta is not an error.
        String next = null;
        try {
            JSONObject meta = jsonObject.getJSONObject("meta");
            // These reads only check the meta fields. A failure before next leaves it null, while
            // a failure on a later field keeps the next value already read.
            meta.getInt("limit");
            next = meta.getString("next");
            meta.getInt("offset");
            meta.getString("previous");
            meta.getInt("total_count");
        } catch (JSONException ex) {
            Log.v(TAG, "Request meta missing. Assume no pagination and proceed");
        }


        messages = jsonObject.getJSONArray("objects");

        // Only the date and seconds are read, because parse stops after the pattern and ignores
        // any fraction or offset that follows.
        String sentAtDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sentAtDateFormatFormatter = new SimpleDateFormat(sentAtDateFormat, Locale.US);
        sentAtDateFormatFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String readAtDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat readAtDateFormatFormatter = new SimpleDateFormat(readAtDateFormat, Locale.US);
        readAtDateFormatFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));


        Date newestSentAt = null;
        for (int i = 0; i < messages.length(); i++) {
            Date sentAt = null, readAt = null;
            JSONObject jsonObjMsg = (JSONObject) messages.get(i);
            String body = jsonObjMsg.getString("body");
            String recipient = jsonObjMsg.getString("recipient");
            String sender = jsonObjMsg.getString("sender");
            String sentAtString = jsonObjMsg.getString("sent_at");
            // A JSON null read_at comes back as the text "null", which the check below treats as
            // unread.
            String readAtString = jsonObjMsg.getString("read_at");
            String thread = jsonObjMsg.getString("thread");
            String resourceURI = jsonObjMsg.getString("resource_uri");
            String messageType = "";
            if (jsonObjMsg.has(MESSAGE_TYPE)) {
                messageType = jsonObjMsg.getString(MESSAGE_TYPE);
            }

            long messageId = jsonObjMsg.getLong("id");



            try {
                sentAt = sentAtDateFormatFormatter.parse(sentAtString);
                if (readAtString != null && readAtString.length() > 0 && !"null".equals(readAtString)) {
                    readAt = readAtDateFormatFormatter.parse(readAtString);
                }

            } catch (ParseException e) {
                // A bad sent_at leaves sentAt null. That message is stored without a sent time and
                // does not count toward the saved download time.
                Log.e(TAG, "Error parsing dates sentAt : readAt" + sentAtString + " / " + readAtString);
            }
            if (sentAt != null && (newestSentAt == null || sentAt.after(newestSentAt))) {
                newestSentAt = sentAt;
            }
            Message message = new Message(resourceURI, body, sender, recipient, readAt, sentAt, thread);
            ChatMessageType type;
            // The type comes from the sender and moderation_reason. From the coach, lesson, image,
            // video and client_generated map to their own types, and anything else is a plain
            // coach message. From the user, client_generated means REAL_USER_MESSAGE and anything
            // else MESSAGE_USER.
            boolean cameFromCoach = message.isSentByCoach(mContext);

            if (cameFromCoach) {
                switch (messageType) {
                    case LESSON:
                        type = ChatMessageType.LESSON_LAUNCHER;
                        break;
                    case MULTIMEDIA_IMAGE:
                        type = ChatMessageType.MESSAGE_IMAGE;
                        break;
                    case MULTIMEDIA_VIDEO:
                        type = ChatMessageType.MESSAGE_VIDEO;
                        break;
                    case CLIENT_GENERATED:
                        type = ChatMessageType.COACH_AUTOMATED;
                        break;
                    default:
                        type = ChatMessageType.MESSAGE_COACH;
                        break;
                }
            } else {
                if(CLIENT_GENERATED.equals(messageType)) {
                    type = ChatMessageType.REAL_USER_MESSAGE;
                } else {
                    type = ChatMessageType.MESSAGE_USER;
                }
            }

            // Any plain user message in the reply sets is_question_answered to true.
            if (type.equals(ChatMessageType.MESSAGE_USER)) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("is_question_answered", true);
                editor.apply();
            }

            // Each stored copy gets a fresh random UUID as its local id, while the server id ties
            // it to the server's message.
            ChatMessage chatMessage = new ChatMessage(UUID.randomUUID().toString(), "",
                    message.getBody(), type.getId(), sentAt, readAt, null,
                    null, SyncStatus.SYNCED.getCode(), messageId);

            RealmRepository.createChatMessage(chatMessage);

        }
        // The saved time is the newest sent_at in the page, not the device clock. It
        // uses the same pattern that getDownloadUrl parses.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS+00:00";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An empty first download still records a time, which marks the history as fetched.
        if (newestSentAt != null || mPreferences.getString("last_time_chat_downloaded", null) == null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // new Date(0) formats as the epoch start in UTC, which getDownloadUrl turns into a
            // filter that every later message passes.
            editor.putString("last_time_chat_downloaded", sdf.format(newestSentAt != null ? newestSentAt : new Date(0)));
            editor.apply();
        }
        // With a fragment attached to an activity, the history view reloads directly; otherwise
        // listeners receive a local broadcast.
        if (mFragment != null && mFragment.getActivity() != null) {
            ((NewMessageFragment) mFragment).loadHistory();
        } else {
            //means chat messages downloaded as background
            Intent intent = new Intent("newMessageRecieved");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        // A further page follows when the server reports one.
        if (next != null && !"null".equals(next) && newestSentAt != null) {
            // The next request rebuilds its URL from the time just saved, so paging advances by
            // sent_at rather than the server's offset. A page with no dated message stops the
            // loop.
            downloadConversation();
        }
    }
}
