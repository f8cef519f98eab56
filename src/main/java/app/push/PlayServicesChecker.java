package app.push;

import android.content.Context;

import f.e.b.c.e.e_2;
import f.e.b.c.e.f_2;

import app.core.GoApplication;

/**
 * Tells whether push can be used on this device, based on Google Play services availability.
 */
public final class PlayServicesChecker implements PushGate {

    public boolean isAvailable() {
        final Context ctx = GoApplication.getAppInstance();

        // A result of zero means Google Play services are available.
        final e_2 apiAvailability = e_2.d;

        return (apiAvailability.c(ctx, f_2.a_5) == 0);
    }
}
