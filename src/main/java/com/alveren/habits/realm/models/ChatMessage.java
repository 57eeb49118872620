/*
 * Stores a chat message in Realm and offers static helpers that each open a Realm from
 * Habits.getRealmInstance, run one query inside a write transaction, commit and close. A message
 * counts as unread only while dateRead is null. markAllChatMessagesRead fills dateRead on every
 * such message, and getUnreadCount counts them while leaving out two message types. The two
 * constructors differ only in how serverId is set.
 */
package com.alveren.habits.realm.models;

import android.util.Log;

import com.alveren.habits.Habits;
import com.alveren.habits.virtualcoach.ChatMessageType;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lombok.Getter;
import lombok.Setter;

public class ChatMessage extends RealmObject {

    @Getter
    @Setter
    private String id;

    @Getter
    @Setter
    private String title;

    @Getter
    @Setter
    private String messageBody;

    @Getter
    @Setter
    private int messageType;

    @Getter
    @Setter
    private Date dateCreated;

    @Getter
    @Setter
    private Date dateRead;

    @Getter
    @Setter
    private String contentUri;

    @Getter
    @Setter
    private String metadata;

    @Getter
    @Setter
    private int syncStatus;


    @Getter
    @Setter
    private long serverId;

    public ChatMessage() {
    }

    public ChatMessage(String id, String title, String messageBody, int messageType,
                       Date dateCreated, Date dateRead, String contentUri, String metadata, int syncStatus) {
        this.id = id;
        this.title = title;
        this.messageBody = messageBody;
        this.messageType = messageType;
        this.dateCreated = dateCreated;
        this.dateRead = dateRead;
        this.contentUri = contentUri;
        this.metadata = metadata;
        this.syncStatus = syncStatus;
        // A serverId of -1 means the message has no server id yet; the ten-argument constructor
        // overwrites it after delegating here.
        this.serverId = -1;
    }


    public ChatMessage(String id, String title, String messageBody, int messageType,
                       Date dateCreated, Date dateRead, String contentUri, String metadata, int syncStatus, long sId) {
        this(id, title, messageBody, messageType, dateCreated, dateRead, contentUri, metadata, syncStatus);
        this.serverId = sId;
    }

    public static void markAllChatMessagesRead(){
        // The current time is formatted to whole seconds in UTC and parsed back once per message,
        // so every message marked in one call gets the same Date with milliseconds dropped, e.g.
        // 12:00:05.789 becomes 12:00:05.000.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date_ = simpleDateFormat.format(new Date());
        Realm realm = Habits.getRealmInstance();
        realm.beginTransaction();
        // The query runs inside the open write transaction so the setDateRead calls below may
        // modify the returned objects.
        RealmResults<ChatMessage> chatMessages= realm.where(ChatMessage.class).isNull("dateRead").findAll();
        Log.d("chat", "markAllChatMessagesRead: chatMessages "+chatMessages.size());

        // Walking from the last index down keeps the lower indices valid if the live results
        // shrink as dateRead gets filled in.
        for (int i = chatMessages.size()-1 ; i >=0; i--) {
            try {
                chatMessages.get(i).setDateRead(simpleDateFormat.parse(date_));
            } catch (ParseException e) {
                // A parse failure only prints the stack trace and leaves that message unread.
                e.printStackTrace();
            }
        }
        realm.commitTransaction();
        realm.close();
    }


    public static int getUnreadCount(){
        Realm realm = Habits.getRealmInstance();
        realm.beginTransaction();
        // Messages of the REAL_USER_MESSAGE and MESSAGE_USER types never count as unread, whatever
        // their dateRead.
        RealmResults<ChatMessage> chatMessages = realm.where(ChatMessage.class).isNull("dateRead")
                .notEqualTo("messageType",ChatMessageType.REAL_USER_MESSAGE.getId())
                .notEqualTo("messageType",ChatMessageType.MESSAGE_USER.getId())
                .findAll();
        int size = chatMessages.size();
        realm.commitTransaction();
        realm.close();
        return size;
    }


    /**
     * Counts every stored message, read or unread.
     */
    public static int getLocalChatMessageCount(){
        Realm realm = Habits.getRealmInstance();
        realm.beginTransaction();
        RealmResults<ChatMessage> chatMessages = realm.where(ChatMessage.class).findAll();
        int size = chatMessages.size();
        realm.commitTransaction();
        realm.close();
        return size;
    }
}
