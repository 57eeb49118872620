package com.alveren.habits.models;

import com.alveren.habits.virtualcoach.Message;

/**
 * A card of the weekly coach list: viewType 0 shows a LauncherMessage, 1 a VideoMessage and 2 a
 * ContentVideoMessageCollection.
 */
public class VirtualCoachCard {

    public int viewType;
    private Message object;

    public VirtualCoachCard(Message object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public Message getObject() {
        return object;
    }
}
