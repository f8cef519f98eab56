package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * The program's start with nothing stored: the launcher routes to the login screen, a new user
 * taps the Facebook button, signs up through the stand-ins and arrives at the main screen. With
 * `-Dstart.print=true` (the README's start command) it prints each screen and the server's log.
 */
@RunWith(DeviceTestRunner.class)
public class StartTest {

    @Test
    public void newUserSignsUpWithFacebookAndReachesTheMainScreen() {
        Device.facebook.addUser("10001", "Alice Example", "alice@mail.example", "female", "1995-04-02");
        Device.launch(GoMatchStartActivity.class);
        // the user taps once the screen is ready and the app is connected
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class)
                && Device.top().findViewById(R.id.facebookLogin_facebookLoginButton).isEnabled()
                && ConnectionManager.INSTANCE.getConnectionState() == ConnectionManager.ConnectionState.CONNECTED);
        Device.show(Device.top());

        View button = Device.top().findViewById(R.id.facebookLogin_facebookLoginButton);
        button.performClick();
        Device.facebookLoginPage("10001");
        Device.idleUntil("the main screen", () -> Device.isTop(MainActivity.class));
        Device.idleUntil("the main screen's tabs", () -> !Device.texts(Device.top()).isEmpty());
        Device.show(Device.top());
        Device.showServerLog();

        ChatServer.Account account = Device.server.accountByFacebookId("10001");
        assertEquals("Alice Example", account.displayName);
        assertFalse(Device.server.received("FBLI").isEmpty());
        assertFalse(Device.server.received("CLG").isEmpty());
        assertEquals(account.username, Device.server.received("LI2").get(0).args[0]);
    }
}
