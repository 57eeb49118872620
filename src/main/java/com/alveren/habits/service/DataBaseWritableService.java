package com.alveren.habits.service;

import android.app.IntentService;
import android.content.Intent;

import com.alveren.habits.persistence.ContentDBHelper;
import com.alveren.habits.persistence.DBHelper;

/**
 * Opens the app's databases for writing once, off the main thread, so their creation and
 * upgrade scripts (the food content database is filled from assets) run before a screen needs
 * them.
 */
public class DataBaseWritableService extends IntentService {

    public DataBaseWritableService() {
        super("DataBaseWritableService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DBHelper.getInstance(this).getWritableDatabase();
        ContentDBHelper.getInstance(this).getWritableDatabase();
    }
}
