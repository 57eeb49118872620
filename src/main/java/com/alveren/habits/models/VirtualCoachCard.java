package com.alveren.habits.models;

/**
 * A card of the weekly coach list: viewType 0 shows a LauncherMessage, 1 a VideoMessage, 2 a
 * ContentVideoMessageCollection and 3 a VirtualCoachTask.
 */
public class VirtualCoachCard {

    public int viewType;
    private Object object;

    public VirtualCoachCard(Object object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public Object getObject() {
        return object;
    }
}
