package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.gomatch.R;

/** The server's fatal error: the user is logged out, sees the error and then the login screen. */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("jay")
public class FatalErrorTest {

    @Test
    public void fatalErrorLogsOutAndShowsTheError() throws Exception {
        Activity main = Device.mainScreen();
        Device.server.sendTo("jay", "FE", "3", "This account was closed.", "0");
        Device.idleUntil("the error", () -> Device.isTop(GoAuthErrorDialogActivity.class)
                && Device.texts(Device.top()).contains("This account was closed."));
        Device.show(Device.top());
        assertTrue(Device.texts(Device.top()).contains(main.getString(R.string.general_error)));
        assertEquals("", AppPrefs.getString("password", ""));
        Device.tap(Device.top(), Device.top().getString(android.R.string.ok));
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
        assertTrue(ConnectionManager.INSTANCE.getLoginState().ordinal() <= ConnectionManager.LoginState.LOGGED_OUT.ordinal());
    }
}
