/*
 * Process-wide entry point that forwards chat message and message-flow queries to one
 * RealmRepository. getInstance lazily builds the instance under the class lock. close releases the
 * repository's Realm and clears the singleton, so the next getInstance call opens a fresh
 * repository. The observable methods turn any upstream error into a null emission instead of an
 * error signal.
 */
package com.alveren.habits.realm;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.models.enums.MessageFlowStatus;
import com.alveren.habits.realm.models.ChatMessage;
import com.alveren.habits.realm.models.MessageFlowQueue;

import io.realm.RealmResults;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;

public class Model {

    private final RealmRepository repository;
    private static Model instance;
    private Model(RealmRepository repository) {
        this.repository = repository;
    }

    /**
     * The context argument is not used; the repository takes its Realm from the default
     * configuration.
     */
    public synchronized static Model getInstance(Context context) {

        if (instance == null) {
            instance = new Model(new RealmRepository());
        }

        return instance;
    }

    public RealmResults<ChatMessage> getOnBoardingChatMessages(Context context) {
        return this.repository.getOnBoardingChatMessages(context);
    }

    public Observable<RealmResults<ChatMessage>> getAllChatMessages(Context context) {
        // onErrorReturn makes a failed download or query emit null and then complete, so
        // subscribers must handle a null result.
        return this.repository.getAllChatMessages(context).onErrorReturn(new Func1<Throwable, RealmResults<ChatMessage>>() {
            @Override
            public RealmResults<ChatMessage> call(Throwable throwable) {
                Log.d("model", "emitting Return Error");
                return null;
            }
        });
    }

    public RealmResults<ChatMessage> getAllChatMessages() {
        return this.repository.getAllLocalChatMessage();
    }


    public Observable<RealmResults<MessageFlowQueue>> getUnprocessedMessageFlowsObserver() {
        return this.repository.getUnprocessedMessageFlowsObserver().onErrorReturn(new Func1<Throwable, RealmResults<MessageFlowQueue>>() {
            @Override
            public RealmResults<MessageFlowQueue> call(Throwable throwable) {
                Log.d("model", "emitting Return Error");
                return null;
            }
        });
    }

    /**
     * Returns live results tied to the repository's Realm, so they cannot be read once close has
     * run.
     */
    public RealmResults<MessageFlowQueue> getUnprocessedMessageFlows() {
        return this.repository.getUnprocessedMessageFlows();
    }

    public void updateMessageFlowQueueStatus(MessageFlowQueue  messageFlowQueue, MessageFlowStatus status, int numOfMsgsSent) {
        this.repository.updateMessageFlowQueueStatus(messageFlowQueue, status, numOfMsgsSent);
    }

    public void close() {
        synchronized (Model.class) {
            // Only the current singleton clears the field, so closing an older Model does not drop
            // a newer instance.
            if (instance == this) {
                instance = null;
            }
        }
        try {
            this.repository.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the repository again when the object is collected, in addition to any explicit close
     * call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.repository.close();
    }
}
