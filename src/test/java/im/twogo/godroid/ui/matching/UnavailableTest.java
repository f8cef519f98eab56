package im.twogo.godroid.ui.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.GoCreditsActivity;
import im.twogo.gomatch.R;

/**
 * A user whose device gives the app no location, in a country where the server has no SMS credit
 * codes: the prompts the main screen shows instead of cards, and the credits screen's placeholder.
 * Each location test opens the app anew, as the main screen asks on its start.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("erin")
public class UnavailableTest {

    @Test
    public void aDeniedLocationIsExplainedAndNoCardsAreFetched() {
        Device.closeApp();
        Device.revokePermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = Device.mainScreen();
        Device.welcomed();
        Device.idleUntil("the system's location prompt", () -> Device.isTop(main.getClass())
                && shadowOf(main).getLastRequestedPermission() != null);
        Device.answerPermissionRequest(false);
        Device.idleUntil("the explanation", () -> Device.texts(main).contains("Without your location, no one near you can be shown."));

        Device.idleUntil("the refusal at the server", () -> Device.server.account("erin").locationRefused);
        assertTrue(Device.texts(main).contains("Try again"));
        assertTrue(((ViewGroup) main.findViewById(R.id.match_finding_loading)).getChildAt(0).isShown());
        assertTrue(Device.server.received("SWLG").isEmpty());
    }

    @Test
    public void locationTurnedOffIsPromptedAndNoCardsAreFetched() {
        Device.closeApp();
        Device.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Device.locationServices(false);
        Activity main = Device.mainScreen();
        Device.welcomed();
        Device.idleUntil("the prompt to turn location on", () -> Device.texts(main).contains("Enable location services."));

        assertTrue(Device.server.received("DL").isEmpty());
        assertTrue(Device.server.received("SWLG").isEmpty());
        Device.tap(main, main.getString(android.R.string.ok));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Device.othersStarted().get(Device.othersStarted().size() - 1).getAction());
    }

    @Test
    public void withoutSmsCodesTheCreditsScreenShowsItsPlaceholder() {
        Activity main = Device.mainScreen();
        GoCreditsActivity.startActivity(main);
        Device.idleUntil("the credits screen's placeholder", () -> Device.isTop(GoCreditsActivity.class)
                && Device.texts(Device.top()).contains("No ways to buy credits are available right now."));
    }
}
