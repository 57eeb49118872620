/*
 * Reads and writes the app's Realm objects: chat messages, message-flow queue entries and
 * prescriptions. Instance methods query one Realm opened in the constructor; the live results and
 * observables they return stay readable only until close. Because a Realm instance is bound to the
 * thread that opened it, those calls belong on that thread. Most static methods instead open their
 * own default Realm, run one transaction and close it before returning. The two create methods
 * format the incoming date at second precision in UTC and parse it back before storing it.
 */
package com.alveren.habits.realm;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.HabitsConstants;
import com.alveren.habits.client.ChatDataLoader;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.MessageFlowQueue;
import com.alveren.habits.realm.models.Prescription;
import com.alveren.habits.virtualcoach.ChatMessageType;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class RealmRepository implements Closeable {

    private static final String TAG = RealmRepository.class.getSimpleName();

    /**
     * Opened once per repository, shared by every instance method and released by close.
     */
    private final Realm realm;

    public RealmRepository() {
        this.realm = Realm.getDefaultInstance();
    }

    public Realm getRealm(){
        return realm;
    }

    /**
     * Returns the message id when a row is created, or an empty string when a message with the
     * same server id already exists; a server id of -1 skips the duplicate check. The check and
     * the insert share one transaction, so the early return still commits before closing.
     */
    public static String createChatMessage(ChatMessage chatMessage) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The format has no fraction of a second, so the round trip drops milliseconds:
        // 12:00:05.678 is stored as 12:00:05.000.
        String dateToStr = formatter.format(chatMessage.getDateCreated());

        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        if (chatMessage.getServerId() != -1 && localRealm.where(ChatMessage.class).equalTo("serverId", chatMessage.getServerId()).findFirst() != null) {
            localRealm.commitTransaction();
            localRealm.close();
            return "";
        }

        // Uses the caller's id as primary key; only title, date, server id, type, body and sync
        // status are copied.
        ChatMessage message = localRealm.createObject(ChatMessage.class, chatMessage.getId());
        message.setTitle(chatMessage.getTitle());

        try {
            message.setDateCreated(formatter.parse(dateToStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        message.setServerId(chatMessage.getServerId());
        message.setMessageType(chatMessage.getMessageType());
        message.setMessageBody(chatMessage.getMessageBody());
        message.setSyncStatus(chatMessage.getSyncStatus());

        localRealm.commitTransaction();
        localRealm.close();

        return chatMessage.getId();
    }

    /**
     * Precondition: a message with this id exists, since the lookup result is written to directly.
     */
    public static void updateChatMessageSynStatusAndServerId(String id, int syncStatus, long serverId) {
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        ChatMessage message = localRealm.where(ChatMessage.class).equalTo("id", id).findFirst();
        message.setServerId(serverId);
        message.setSyncStatus(syncStatus);
        localRealm.commitTransaction();
        localRealm.close();

    }

    public static void deleteChatMessageById(String id) {
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        ChatMessage message = localRealm.where(ChatMessage.class).equalTo("id", id).findFirst();
        message.deleteFromRealm();
        localRealm.commitTransaction();
        localRealm.close();
    }

    public static void deleteAllChatMessages() {
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        localRealm.where(ChatMessage.class).findAll().deleteAllFromRealm();
        localRealm.commitTransaction();
        localRealm.close();
    }

    /**
     * Starts a download through ChatDataLoader, then returns an observable over an async,
     * date-ordered query; it emits again whenever the results change, so later changes to
     * ChatMessage rows reach subscribers.
     */
    public Observable<RealmResults<ChatMessage>> getAllChatMessages(Context context) {
        Log.d(TAG, "getAllChatMessages: ");

        ChatDataLoader chatDataLoader = new ChatDataLoader(context);
        chatDataLoader.downloadConversation();

        RealmResults<ChatMessage> messages = realm.where(ChatMessage.class)
                .findAllSortedAsync("dateCreated", Sort.ASCENDING);


        return messages.asObservable();
    }

    /**
     * Downloads only when no chat messages are stored; the async results are returned at once and
     * fill in when the query completes.
     */
    public RealmResults<ChatMessage> getAllLocalChatMessages(Context context) {
        RealmResults<ChatMessage> messages = realm.where(ChatMessage.class)
                .findAllSortedAsync("dateCreated", Sort.ASCENDING);

        if (realm.where(ChatMessage.class).count() == 0) {
            ChatDataLoader chatDataLoader = new ChatDataLoader(context);
            chatDataLoader.downloadConversation();
        }

        return messages;
    }

    public RealmResults<ChatMessage> getOnBoardingChatMessages(Context context) {
        return realm.where(ChatMessage.class).findAllSorted("dateCreated", Sort.ASCENDING);
    }

    public RealmResults<ChatMessage> getAllLocalChatMessage() {
        return realm.where(ChatMessage.class)
                .findAllSorted("dateCreated", Sort.ASCENDING);
    }

    /**
     * Picks the newest synced coach or user message; the transaction only brackets the read.
     * copyFromRealm gives an unmanaged copy that stays usable after the finally block closes the
     * Realm.
     */
    public static ChatMessage getLastChatMessage() {
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        ChatMessage message = null;

        try {
            message = localRealm.where(ChatMessage.class)
                    .beginGroup()
                    .equalTo("messageType", ChatMessageType.MESSAGE_COACH.getId())
                    .or()
                    .equalTo("messageType", ChatMessageType.MESSAGE_USER.getId())
                    .endGroup()
                    .equalTo("syncStatus", SyncStatus.SYNCED.getCode())
                    .findAll().sort("dateCreated", Sort.DESCENDING)
                    .first();
            message = localRealm.copyFromRealm(message);

            localRealm.commitTransaction();
            return message;
        } catch (IndexOutOfBoundsException ex) {
            localRealm.commitTransaction();
            return null;
        } finally {
            localRealm.close();
        }

    }

    /**
     * Never-synced messages, newest first; the context argument is unused.
     */
    public RealmResults<ChatMessage> getChatMessagesToUpload(Context context) {
        RealmResults<ChatMessage> messages;
        messages = realm.where(ChatMessage.class)
                .equalTo("syncStatus", SyncStatus.NEVER_SYNCED.getCode()).findAll().sort("dateCreated", Sort.DESCENDING);
        return messages;
    }

    /**
     * Unprocessed means any status other than COMPLETED, MISSED or ERROR, oldest first; the
     * observable emits again when the matching rows change.
     */
    public Observable<RealmResults<MessageFlowQueue>> getUnprocessedMessageFlowsObserver() {
        RealmResults<MessageFlowQueue> messageFlowQueues;
        messageFlowQueues = realm.where(MessageFlowQueue.class)
                .notEqualTo("status", MessageFlowStatus.COMPLETED.getCode())
                .notEqualTo("status", MessageFlowStatus.MISSED.getCode())
                .notEqualTo("status", MessageFlowStatus.ERROR.getCode())
                .findAll().sort("dateCreated", Sort.ASCENDING);

        return messageFlowQueues.asObservable();
    }

    public RealmResults<MessageFlowQueue> getUnprocessedMessageFlows() {
        RealmResults<MessageFlowQueue> messageFlowQueues;
        messageFlowQueues = realm.where(MessageFlowQueue.class)
                .notEqualTo("status", MessageFlowStatus.COMPLETED.getCode())
                .notEqualTo("status", MessageFlowStatus.MISSED.getCode())
                .notEqualTo("status", MessageFlowStatus.ERROR.getCode())
                .findAll().sort("dateCreated", Sort.ASCENDING);

        return messageFlowQueues;
    }

    /**
     * Differs from getUnprocessedMessageFlows only in not excluding ERROR, so failed flows are
     * included here.
     */
    public RealmResults<MessageFlowQueue> getOldMessages() {
        RealmResults<MessageFlowQueue> messageFlowQueues;
        messageFlowQueues = realm.where(MessageFlowQueue.class)
                .notEqualTo("status", MessageFlowStatus.COMPLETED.getCode())
                .notEqualTo("status", MessageFlowStatus.MISSED.getCode())
                .findAll().sort("dateCreated", Sort.ASCENDING);

        return messageFlowQueues;
    }

    /**
     * Checks for a daily message flow created between local midnight and now. Milliseconds are not
     * reset, so at 14:30:12.345 the window starts at 00:00:00.345. The size is read before
     * realm.close because the returned results are live and tied to that Realm.
     */
    public static boolean isMessageFlowForTheDayAvailable() {

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startOfToday = calendar.getTime();

        Log.d(TAG, "startOfToday: " + startOfToday.toString() + "\n" + HabitsConstants.dateFormatter12h.format(startOfToday));
        Log.d(TAG, "now: " + now.toString() + "\n" + HabitsConstants.dateFormatter12h.format(now));

        Realm realm = Habits.getRealmInstance();

        List<MessageFlowQueue> messageFlowQueues;
        messageFlowQueues = getAllMessageFlowQueueByDate(startOfToday, now, realm);

        boolean isValid = false;

        if (messageFlowQueues != null && messageFlowQueues.size() > 0) {
            isValid = true;
        }

        realm.close();
        return isValid;
    }

    /**
     * Returns an empty string for null input; otherwise stores a copy under a fresh random UUID,
     * ignoring any id on the argument, and returns that UUID.
     */
    public static String createMessageFlowQueue(MessageFlowQueue messageFlowQueue) {

        if (messageFlowQueue == null) {
            return "";
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateToStr = formatter.format(messageFlowQueue.getDateCreated());

        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();

        String id = UUID.randomUUID().toString();
        MessageFlowQueue message = localRealm.createObject(MessageFlowQueue.class, id);
        message.setMessageFlowType(messageFlowQueue.getMessageFlowType());
        message.setStatus(messageFlowQueue.getStatus());
        message.setReference(messageFlowQueue.getReference());
        message.setMetadata(messageFlowQueue.getMetadata());

        try {
            message.setDateCreated(formatter.parse(dateToStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        localRealm.commitTransaction();
        localRealm.close();

        return id;
    }

    /**
     * between includes both bounds, and only DAILY_MESSAGE_FLOW entries match. The caller owns the
     * Realm and must keep it open while reading the returned live results.
     */
    public static List<MessageFlowQueue> getAllMessageFlowQueueByDate(Date from, Date to, Realm realm) {
        realm.beginTransaction();

        RealmQuery<MessageFlowQueue> query = RealmQuery.createQuery(realm, MessageFlowQueue.class)
                .between("dateCreated", from, to)
                .equalTo("messageFlowType", MessageFlowQueueType.DAILY_MESSAGE_FLOW.getCode());

        RealmResults<MessageFlowQueue> result = query.findAll();

        realm.commitTransaction();
        return result;
    }


    /**
     * Looks the entry up by id in this repository's Realm, so an unmanaged copy can be passed. The
     * metadata string is replaced whole, e.g. numOfMsgsSent 3 gives {"next_message":3}; a missing
     * entry is skipped and the empty transaction still commits.
     */
    public void updateMessageFlowQueueStatus(MessageFlowQueue messageFlowQueueToUpdate, MessageFlowStatus status, int numOfMsgsSent) {
        Log.d(TAG, "updateMessageFlowQueueStatus: saved " + numOfMsgsSent);
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("next_message", numOfMsgsSent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        realm.beginTransaction();
        MessageFlowQueue message = realm.where(MessageFlowQueue.class).equalTo("id", messageFlowQueueToUpdate.getId()).findFirst();
        if (message != null) {
            message.setStatus(status.getCode());
            message.setMetadata(metadata.toString());
        }
        realm.commitTransaction();

    }

    /**
     * All three deletions share one transaction, so they are committed together.
     */
    public static void deleteAllUserData() {
        Realm localRealm = Realm.getDefaultInstance();
        localRealm.beginTransaction();
        //clear existing data
        localRealm.where(ChatMessage.class).findAll().deleteAllFromRealm();
        localRealm.where(MessageFlowQueue.class).findAll().deleteAllFromRealm();
        localRealm.where(Prescription.class).findAll().deleteAllFromRealm();

        localRealm.commitTransaction();
        localRealm.close();
    }

    /**
     * After this, results and observables returned by the instance methods can no longer be read.
     */
    @Override
    public void close() throws IOException {
        realm.close();
    }
}
