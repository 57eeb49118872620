package com.alveren.habits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's stand-in for the Google Play services app, which Robolectric's phone lacks: it counts as installed, and
 * its location service (activity recognition) answers the binding and accepts every request.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class ShadowPlayServices {
    private static final String PACKAGE = "com.google.android.gms";

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        Intent location = new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage(PACKAGE);
        ShadowApplication host = shadowOf((Application) context.getApplicationContext());
        host.setComponentNameAndServiceForBindServiceForIntent(location, new ComponentName(PACKAGE, "GoogleLocationManagerService"), new Broker());
        host.setBindServiceCallsOnServiceConnectedDirectly(true); // bound in step with the Fit stand-in's local clients
        return ConnectionResult.SUCCESS;
    }

    /** Hands the client its service once bound. */
    private static final class Broker extends IGmsServiceBroker.Stub {
        @Override
        public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws android.os.RemoteException {
            callbacks.onPostInitComplete(ConnectionResult.SUCCESS, new Binder("com.google.android.gms.location.internal.IGoogleLocationManagerService") {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    if (reply != null) reply.writeNoException();
                    return true;
                }
            }, null);
        }
    }
}
