/*
 * Drives the app's account authenticator the way the platform's AccountManager does.
 * boundAuthenticator resolves the service declared for the authenticator action, checks that its
 * metadata names the app's account type, grants the account-manager permission and returns the
 * binder from onBind. call invokes a named binder method by reflection, putting first a proxy
 * response that stores onResult bundles in a shared AtomicReference and turns onError into an
 * assertion failure. The two tests use these helpers to add an account through the sign-in
 * activity and to confirm credentials, either directly from a supplied password or through that
 * activity.
 */
package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import com.alveren.habits.authenticator.AuthenticatorActivity;
import com.alveren.habits.authenticator.AuthenticatorService;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The account authenticator the manifest binds, reached as AccountManager reaches it (through its binder). */
public class AuthenticatorTest extends AccountTestBase {
    @Test
    public void authenticatorAddsAnAccountOfTheAppsTypeThroughItsSignInScreen() throws Exception {
        // Registers the user that the sign-in screen will authenticate against.
        backend.createUser("uma@auth.example", "secret123", null);
        String type = app().getString(R.string.account_type);
        IBinder binder = boundAuthenticator();
        AtomicReference<Bundle> reply = new AtomicReference<>();
        // With the response put first this becomes a five-argument call, so only five-parameter
        // overloads named addAccount are invoked. No credentials are supplied, so the reply must
        // carry an intent for the sign-in activity rather than an account.
        call(binder, "addAccount", reply, type, null, null, null);
        Intent signIn = reply.get().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        // Cleared so that any bundle found afterwards can only have been delivered after the
        // sign-in step.
        reply.set(null);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, signIn).setup().get();
        type(activity, R.id.etAuthUsername, "uma@auth.example");
        type(activity, R.id.etAuthPassword, "secret123");
        activity.findViewById(R.id.btnAuthSignIn).performClick();
        // Sign-in completes asynchronously. The activity finishing marks the end, after which the
        // account, its stored password and the reply bundle are checked.
        waitFor(activity::isFinishing);
        Account account = new Account("uma@auth.example", type);
        assertEquals(account, Utils.getConnectedAccount(app()));
        assertEquals("secret123", AccountManager.get(app()).getPassword(account));
        assertEquals("uma@auth.example", reply.get().getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, reply.get().getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    @Test
    public void credentialsAreConfirmedAgainstTheServerOrThroughTheSignInScreen() throws Exception {
        backend.createUser("vik@auth.example", "secret123", null);
        Account account = new Account("vik@auth.example", app().getString(R.string.account_type));
        IBinder binder = boundAuthenticator();
        AtomicReference<Bundle> reply = new AtomicReference<>();
        // Both passwords go through the same binder call. The correct one must give
        // KEY_BOOLEAN_RESULT true and the wrong one false.
        for (String password : new String[] {"secret123", "wrong-one"}) {
            Bundle options = new Bundle();
            options.putString(AccountManager.KEY_PASSWORD, password);
            // Each confirmation runs on a separate thread and is joined before reply is read, so
            // the check runs off the test's thread and its result is in place before the
            // assertion.
            Thread caller = new Thread(() -> call(binder, "confirmCredentials", reply, account, options));
            caller.start();
            caller.join();
            assertEquals(password.equals("secret123"), reply.get().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        }

        // With no options, and so no password, the reply carries an intent for the sign-in screen
        // instead of a boolean result.
        call(binder, "confirmCredentials", reply, account, null);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                (Intent) reply.get().getParcelable(AccountManager.KEY_INTENT)).setup().get();
        // When an existing account is being confirmed the username field is disabled, so only the
        // password can be entered.
        assertFalse(activity.findViewById(R.id.etAuthUsername).isEnabled());
        type(activity, R.id.etAuthPassword, "wrong-one");
        activity.findViewById(R.id.btnAuthSignIn).performClick();
        // A wrong password keeps the screen open. The wait polls the message view until it shows
        // the authentication-failed text.
        waitFor(() -> ((android.widget.TextView) activity.findViewById(R.id.tvAuthMessage)).getText().toString()
                .equals(activity.getString(R.string.authentication_failed)));
        type(activity, R.id.etAuthPassword, "secret123");
        activity.findViewById(R.id.btnAuthSignIn).performClick();
        waitFor(activity::isFinishing);
        // reply is not cleared before this flow, and the loop's last pass left false in it, so
        // true here must come from the activity's confirmation.
        assertTrue(reply.get().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }

    /** The service the manifest declares for AccountManager, with the app's account type, bound. */
    static IBinder boundAuthenticator() throws Exception {
        // The same intent is used both to look up the declared service and to bind to it.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app().getPackageName());
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        // Only the first resolved service is examined.
        assertEquals(AuthenticatorService.class.getName(), services.get(0).serviceInfo.name);
        XmlResourceParser xml = app().getResources().getXml(services.get(0).serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator"));
        // Skips the document start and anything else before the first element, whose attributes
        // are read next.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        // accountType is read as a resource reference (0 if absent), resolved, and compared as a
        // string with the app's account type.
        assertEquals(app().getString(R.string.account_type),
                app().getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0)));
        // The binder's caller is the system's account service, which holds ACCOUNT_MANAGER.
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Creates the service through Robolectric's lifecycle and returns what onBind yields for
        // that intent.
        return Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind);
    }

    /** Calls the authenticator's binder as AccountManager does; the reply (result or error) lands in reply. */
    static void call(IBinder binder, String method, AtomicReference<Bundle> reply, Object... args) {
        try {
            // The response interface is loaded by name and implemented with a dynamic proxy
            // instead of being referenced directly.
            Class<?> responseType = Class.forName("android.accounts.IAccountAuthenticatorResponse");
            Object response = Proxy.newProxyInstance(responseType.getClassLoader(), new Class<?>[] {responseType}, (p, m, a) -> {
                // onResult stores its bundle in reply. onError fails with its second argument, the
                // message. Any other response method returns null and is otherwise ignored.
                if (m.getName().equals("onResult")) reply.set((Bundle) a[0]);
                if (m.getName().equals("onError")) throw new AssertionError("authenticator error " + a[1]);
                return null;
            });
            // Authenticator binder methods take the response first, followed here by the caller's
            // arguments.
            Object[] all = new Object[args.length + 1];
            all[0] = response;
            System.arraycopy(args, 0, all, 1, args.length);
            // Matching is by name and parameter count only, so every matching overload is invoked.
            // If none matches, nothing is called and reply keeps its previous value.
            for (Method m : binder.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == all.length) m.invoke(binder, all);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
