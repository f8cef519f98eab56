package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ui.matching.SwipeCardsTest;
import standin.ChatServer;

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
        assertEquals("erin@" + ChatServer.DOMAIN, AppPrefs.getString("user_jid", ""));
    }

    @Test
    public void droppedConnectionComesBackWithTheBanner() {
        Device.locationFix(-26.2041, 28.0473);
        ChatServer.Account ben = SwipeCardsTest.someone("ben", "male", "1990-03-01", "7101");
        MainActivity main = (MainActivity) Device.mainScreen();
        Device.welcomed();
        Device.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
        Device.idleUntil("Ben's card on top", () -> SwipeCardsTest.topCard().contains("Ben, " + ben.age()));
        int logins = Device.server.received("LI2").size();
        try {
            // the server restarts: the connection drops and new ones wait until it is back
            Device.server.holding = true;
            Device.server.disconnect("erin");
            Device.idleUntil("the app to lose the connection", () -> ConnectionManager.INSTANCE.getStoredConnectionState()
                    != ConnectionManager.ConnectionState.CONNECTED);

            // the user likes the card meanwhile: the like can't go out, the banner says so
            Device.drag(SwipeCardsTest.cards(), SwipeCardsTest.cards().getWidth() * 0.6f, 0);
            Device.idleUntil("the banner", () -> main.connWindow.isWindowShowing());
            List<String> banner = new ArrayList<>();
            banner.add(main.connWindow.getText().toString());
            assertEquals(logins, Device.server.received("LI2").size());

            Device.server.holding = false;
            Device.idleUntil("the banner to go", () -> {
                if (main.connWindow.isWindowShowing() && !banner.contains(main.connWindow.getText().toString())) {
                    banner.add(main.connWindow.getText().toString());
                }
                return !main.connWindow.isWindowShowing();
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
