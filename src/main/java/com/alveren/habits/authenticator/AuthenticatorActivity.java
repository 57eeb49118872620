/*
 * Sign-in screen that AccountManager opens to add an account, confirm its password or update it.
 * onCreate reads the "username" and "confirmCredentials" extras and picks new-account mode when no
 * username is given. handleLogin checks the fields and passes them to NetworkUtilities.attemptAuth
 * with this activity's Handler. onAuthenticationResult then stores the account, builds the result
 * bundle and finishes.
 */
package com.alveren.habits.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.client.NetworkUtilities;

/**
 * Sign-in screen of the account authenticator: adds an account, confirms the password of an
 * existing one, or updates it. The credentials are checked against the server by
 * NetworkUtilities.attemptAuth, which reports back through onAuthenticationResult.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    /**
     * Created with the activity on the UI thread, so work posted to it by attemptAuth runs there.
     */
    private final Handler mHandler = new Handler();
    private boolean mConfirmCredentials;
    private boolean mRequestNewAccount;
    private String mUsername, mPassword;
    private EditText etUsername, etPassword;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);
        mUsername = getIntent().getStringExtra("username");
        mConfirmCredentials = getIntent().getBooleanExtra("confirmCredentials", false);
        // A missing username means a new account is being added. With a username, the screen only
        // re-enters the password for that account.
        mRequestNewAccount = mUsername == null;
        etUsername = (EditText) findViewById(R.id.etAuthUsername);
        etPassword = (EditText) findViewById(R.id.etAuthPassword);
        tvMessage = (TextView) findViewById(R.id.tvAuthMessage);
        etUsername.setText(mUsername);
        // The username can be edited only when adding an account, so an existing account keeps its
        // name.
        etUsername.setEnabled(mRequestNewAccount);
        tvMessage.setText(mRequestNewAccount ? R.string.have_username_password : R.string.login_activity_editaccount_text);
        findViewById(R.id.btnAuthSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogin();
            }
        });
    }

    private void handleLogin() {
        // Only a typed username is trimmed. The password is taken exactly as typed, because spaces
        // may belong to it.
        if (mRequestNewAccount) mUsername = etUsername.getText().toString().trim();
        mPassword = etPassword.getText().toString();
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            // When both fields are empty the username hint wins. The missing-password text shows
            // only when the username is present.
            tvMessage.setText(TextUtils.isEmpty(mUsername) ? R.string.have_username_password : R.string.login_activity_loginfail_text_pwmissing);
            return;
        }
        tvMessage.setText(R.string.authenticating);
        NetworkUtilities.attemptAuth(mUsername, mPassword, mHandler, this);
    }

    /** Called on the UI thread with the server's verdict on the credentials. */
    public void onAuthenticationResult(Boolean result) {
        if (!result) {
            tvMessage.setText(R.string.authentication_failed);
            return;
        }
        Account account = new Account(mUsername, getString(R.string.account_type));
        AccountManager accountManager = AccountManager.get(this);
        Intent intent = new Intent();
        // A new account is created with the password and set to sync automatically for the
        // "com.alveren.habits" authority. An existing one only gets its new password.
        if (mRequestNewAccount) {
            accountManager.addAccountExplicitly(account, mPassword, null);
            ContentResolver.setSyncAutomatically(account, "com.alveren.habits", true);
        } else {
            accountManager.setPassword(account, mPassword);
        }
        // A confirm request answers with only a boolean. Add and update requests return the
        // account name and type instead.
        if (mConfirmCredentials) {
            intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
        } else {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }
        // This hands the bundle to the AccountManager caller when the activity finishes. setResult
        // also returns it to a caller that started this screen for a result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
}
