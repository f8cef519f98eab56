/*
 * Reports whether Google Play services on the device can be used at the version the linked client
 * library requires.
 */
package app.push;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import app.core.GoApplication;

public final class PlayServicesChecker implements PushGate {

    public boolean isAvailable() {
        final Context ctx = GoApplication.getAppInstance();

        // A result of zero means Google Play services are available.
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        // Any nonzero status, such as missing, outdated or disabled services, yields false.
        return (apiAvailability.isGooglePlayServicesAvailable(ctx, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0);
    }
}
