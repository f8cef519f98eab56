package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.gomatch.R;

/**
 * A user who signed up on this device earlier: the app logs itself in with the stored credentials
 * and opens the main screen, and it comes back by itself when the server drops the connection.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("erin")
public class StoredLoginTest {

    @Test
    public void storedCredentialsLogInAndOpenTheMainScreen() {
        Device.mainScreen();
        Device.show(Device.top());

        assertEquals("erin", Device.server.received("LI2").get(0).args[0]);
        assertFalse(Device.server.sessionsOf("erin").isEmpty());
        assertEquals("erin@" + standin.ChatServer.DOMAIN, AppPrefs.getString("user_jid", ""));
    }

    @Test
    public void droppedConnectionComesBackWithTheBanner() {
        MainActivity main = (MainActivity) Device.mainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Device.idleUntil("the settings", () -> Device.isTop(SettingsActivity.class));
        SettingsActivity settings = (SettingsActivity) Device.top();
        RecyclerView list = Device.find(settings.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Device.idleUntil("the profile's visibility", () -> AccountTest.shows("Hide my profile"));
        int logins = Device.server.received("LI2").size();
        try {
            // the server restarts: the connection drops and new ones wait until it is back
            Device.server.holding = true;
            Device.server.disconnect("erin");
            Device.idleUntil("the app to lose the connection", () -> ConnectionManager.INSTANCE.getStoredConnectionState()
                    != ConnectionManager.ConnectionState.CONNECTED);

            // the user changes a setting meanwhile: it can't go out, the banner says so
            AccountTest.tap("Hide my profile");
            Device.idleUntil("the banner", () -> settings.connWindow.isWindowShowing());
            List<String> banner = new ArrayList<>();
            banner.add(settings.connWindow.getText().toString());
            assertEquals(logins, Device.server.received("LI2").size());

            Device.server.holding = false;
            Device.idleUntil("the banner to go", () -> {
                if (settings.connWindow.isWindowShowing() && !banner.contains(settings.connWindow.getText().toString())) {
                    banner.add(settings.connWindow.getText().toString());
                }
                return !settings.connWindow.isWindowShowing();
            });

            Device.idleUntil("the login again", () -> ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
            assertEquals(logins + 1, Device.server.received("LI2").size());
            assertFalse(Device.server.sessionsOf("erin").isEmpty());
            assertEquals("Tap to connect", banner.get(0));
            assertTrue(banner.contains("Connected"));
        } finally {
            Device.server.holding = false;
        }
    }
}
