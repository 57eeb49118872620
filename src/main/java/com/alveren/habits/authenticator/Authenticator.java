/*
 * Account authenticator that mostly answers system account requests by returning an Intent for
 * AuthenticatorActivity under AccountManager.KEY_INTENT, so the caller opens the login screen.
 * confirmCredentials is the only method that can finish without that screen. When its options
 * carry a password, it checks the password against the server through
 * NetworkUtilities.authenticate and returns the outcome directly. Token, token-label and property
 * requests return null, and feature checks always answer false.
 */
package com.alveren.habits.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alveren.habits.client.NetworkUtilities;

public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response,
                             final String accountType, final String authTokenType,
                             final String[] requiredFeatures, final Bundle options)
            throws NetworkErrorException {
        // The token type and the caller's response object travel as intent extras for
        // AuthenticatorActivity to read.
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
                                     final Account account, final Bundle options) throws NetworkErrorException {

        // Verify the supplied password against the server
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            // The check completes before this method returns, and its boolean goes back under
            // KEY_BOOLEAN_RESULT.
            final boolean verified = onlineConfirmPassword(account.name, password);
            final Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
            return result;
        }

        // unable to verify password, prompt user to enter it
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);

        // Reached when options is null or has no KEY_PASSWORD entry; the activity receives the
        // account name with confirmCredentials set to true.
        intent.putExtra("username", account.name);
        intent.putExtra("confirmCredentials", true);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Thin wrapper over NetworkUtilities.authenticate with null as its third argument; that call's
     * boolean is the verification result.
     */
    private boolean onlineConfirmPassword(final String username, final String password) {
        return NetworkUtilities.authenticate(username, password, null, mContext);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String s) {
        // A null result means no property editing is offered.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) throws NetworkErrorException {
        // Unlike addAccount and confirmCredentials, this intent carries no response object and
        // sets confirmCredentials to false.
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);

        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("confirmCredentials", false);
        final Bundle reply = new Bundle();
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) throws NetworkErrorException {
        // No token is produced here; every caller receives null.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Every feature query is answered false, whatever the features array holds.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
