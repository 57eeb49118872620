/*
 * Stores a message-flow queue entry in Realm, with a type code, an integer status, JSON metadata
 * and dates. markOldLessonsMissed selects the entries whose status is neither COMPLETED nor MISSED
 * and passes each one to updateMessageFlowQueueStatus. That method opens its own Realm, looks the
 * entry up again by id and writes the new status together with fresh metadata.
 * numberOfMessageFlowsInLastNDays counts entries of one type created between local midnight N days
 * back and now. Each helper closes the Realm it obtained.
 */
package com.alveren.habits.realm.models;

import com.alveren.habits.Habits;
import com.alveren.habits.models.enums.MessageFlowQueueType;
import com.alveren.habits.models.enums.MessageFlowStatus;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

public class MessageFlowQueue extends RealmObject {

    @Getter
    @Setter
    String id;

    @Getter
    @Setter
    int messageFlowType;

    @Getter
    @Setter
    int status;

    @Getter
    @Setter
    String metadata;

    @Getter
    @Setter
    Date dateCreated;

    @Getter
    @Setter
    Date dateUpdated;

    @Getter
    @Setter
    Date dateCompleted;

    @Getter
    @Setter
    String reference;

    @Getter
    @Setter
    int priority;

    /**
     * JSON key under which updateMessageFlowQueueStatus writes the next-message number into
     * metadata.
     */
    public static final String NEXT_MESSAGE = "next_message";


    public MessageFlowQueue() {

    }

    /**
     * Leaves id, dateUpdated, dateCompleted and priority at their field defaults, so id stays null
     * until it is set.
     */
    public MessageFlowQueue(int messageFlowType, int status, String metadata, String reference, Date dateCreated) {
        this.messageFlowType = messageFlowType;
        this.status = status;
        this.metadata = metadata;
        this.reference = reference;
        this.dateCreated = dateCreated;
    }

    public static void markOldLessonsMissed() {
        Realm realm = Habits.getRealmInstance();
        realm.beginTransaction();
        RealmResults<MessageFlowQueue> realmResults = realm.where(MessageFlowQueue.class)
                .notEqualTo("status", MessageFlowStatus.COMPLETED.getCode())
                .notEqualTo("status", MessageFlowStatus.MISSED.getCode())
                .findAll();
        // Sorted oldest first, so the oldest entries are rewritten first.
        realmResults = realmResults.sort("dateCreated", Sort.ASCENDING);
        // Committed before the loop because each updateMessageFlowQueueStatus call begins its own
        // write transaction, which cannot start while this one is still open on the same thread.
        realm.commitTransaction();
        for (MessageFlowQueue messageFlowQueue: realmResults) {
            // Passing 1 replaces whatever metadata the entry held with {"next_message":1}.
            MessageFlowQueue.updateMessageFlowQueueStatus(messageFlowQueue, MessageFlowStatus.MISSED, 1);
        }
        // Closed only after the loop, because the results being iterated belong to this Realm.
        realm.close();
    }

    public static void updateMessageFlowQueueStatus(MessageFlowQueue messageFlowQueue, MessageFlowStatus status, int nextMessage) {
        Realm realm = Habits.getRealmInstance();

        // The new metadata replaces the stored string entirely and is not merged with it.
        JSONObject metadata = new JSONObject();
        try {
            metadata.put(NEXT_MESSAGE, nextMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realm.beginTransaction();
        // The entry is fetched again by id in this method's own Realm, so the caller's object is
        // only used for its id. If no row matches, nothing changes and an empty transaction is
        // committed.
        MessageFlowQueue storedQueue = realm.where(MessageFlowQueue.class)
                .equalTo("id", messageFlowQueue.getId())
                .findFirst();
        if (storedQueue != null) {
            storedQueue.setStatus(status.getCode());
            storedQueue.setMetadata(metadata.toString());
        }
        realm.commitTransaction();
        realm.close();
    }

    public static int numberOfMessageFlowsInLastNDays(int type, int days) {

        Realm realm = Habits.getRealmInstance();
        Calendar calendar = Calendar.getInstance();
        // The upper bound is captured before the calendar is truncated, so it is the current
        // moment.
        Date today = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: with days = 7, called at 15:30, the lower bound is 00:00 local time seven days
        // earlier, so the window is today so far plus seven whole prior days. With days = 0 it
        // starts at midnight today.
        calendar.add(Calendar.DATE, -days);
        Date nDaysAgo = calendar.getTime();
        realm.beginTransaction();
        RealmResults<MessageFlowQueue> realmResults = RealmQuery
                .createQuery(realm, MessageFlowQueue.class)
                .between("dateCreated", nDaysAgo, today)
                .equalTo("messageFlowType", type)
                .findAll();
        int size = realmResults.size();
        realm.commitTransaction();
        realm.close();
        return size;
    }

    @Override
    public String toString() {
        // dateCreated must be set, since toString is called on it directly.
        return "id " + getId() + " type " + MessageFlowQueueType.getMessageFlowQueueTypeByCode(getMessageFlowType())
                + " status " + MessageFlowStatus.getMessageFlowStatusByCode(getStatus())
                + " reference " + getReference()
                + " metadata " + getMetadata()
                + " datecreated " + getDateCreated().toString();
    }
}
