package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.login.FacebookLoginActivity;

/**
 * A stored password that the server no longer takes: the app's auto-login is refused, the stored
 * password is dropped and the user is told.
 */
@RunWith(DeviceTestRunner.class)
public class WrongPasswordTest {

    @Test
    @Device.Stored({"username=bob", "password=guess"})
    public void wrongStoredPasswordIsRefused() {
        Device.server.addUser("bob", "secret", "Bob Example");
        Device.launch(GoMatchStartActivity.class);
        Device.idleUntil("the refusal shown on the login screen", () -> Device.isTop(FacebookLoginActivity.class)
                && Device.texts(Device.top()).contains("The username or password is incorrect."));
        Device.show(Device.top());

        assertEquals("", AppPrefs.getString("password", ""));
        assertEquals("bob", Device.server.received("LI2").get(0).args[0]);
        assertTrue(Device.server.sessionsOf("bob").isEmpty());
    }
}
