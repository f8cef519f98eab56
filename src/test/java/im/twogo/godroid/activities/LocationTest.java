package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.commands.EventLogger;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * The device's position, from the first login on: the welcome dialog, then the location
 * permission; a denial is reported, a grant and a fix send the position and the server stores it,
 * and the server's request for a new fix gets one.
 */
@RunWith(DeviceTestRunner.class)
@Config(shadows = Device.LocationService.class)
@Device.SignedIn("erin")
public class LocationTest {

    @Test
    public void firstLoginAsksForTheLocationAndTheServerStoresThePosition() throws Exception {
        ChatServer.Account erin = Device.server.account("erin");
        Device.locationServices(true);
        Activity main = Device.mainScreen();
        Device.show(main);
        assertTrue(Device.texts(main).contains(main.getString(R.string.welcome_title)));
        Device.tap(main, main.getString(android.R.string.ok));

        // the user first says no: the server learns it, and the app explains and asks again
        Device.answerPermission(main, false);
        Device.idleUntil("the refusal at the server", () -> erin.locationRefused);
        Device.show(main);
        assertTrue(Device.texts(main).contains(main.getString(R.string.permission_location_postExplainer)));
        Device.tap(main, main.getString(R.string.try_again));
        assertTrue(Device.texts(main).contains(main.getString(R.string.permission_location_preExplainer)));
        Device.tap(main, main.getString(android.R.string.ok));
        assertFalse(Device.gpsRequested());
        Device.answerPermission(main, true);
        Device.idleUntil("the app to ask the GPS for a fix", Device::gpsRequested);
        long requested = EventLogger.lastLocationTime;
        Device.gpsFix(-33.9249, 18.4241);
        Device.idleUntil("the position at the server", () -> erin.latitude != null && erin.latitude == -33.9249);
        assertEquals(18.4241, erin.longitude, 0);
        // the app records the fix once it is sent; on a device the server's request comes after that
        Device.idleUntil("the fix recorded", () -> EventLogger.lastLocationTime > requested);

        // a new fix is throttled for five minutes, unless the server asks for one
        assertFalse(Device.gpsRequested());
        Device.server.sendTo("erin", "DLR");
        Device.idleUntil("the app to ask the GPS again", Device::gpsRequested);
        Device.gpsFix(-26.2041, 28.0473);
        Device.idleUntil("the new position at the server", () -> erin.latitude == -26.2041 && erin.longitude == 28.0473);
    }
}
