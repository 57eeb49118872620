/*
 * Service that AccountManager binds to so it can reach the app's account authenticator, which is
 * created once when the service starts.
 */
package com.alveren.habits.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the app's account Authenticator for AccountManager (action
 * android.accounts.AccountAuthenticator).
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate has already run by the time the system calls onBind, so mAuthenticator is set
        // here.
        return mAuthenticator.getIBinder();
    }
}
