package im.twogo.godroid.activities;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.gomatch.R;

/**
 * Facebook's login dialog answers with an error: the app says so, and the user can tap the
 * Facebook button again and sign up.
 */
@RunWith(DeviceTestRunner.class)
public class FacebookLoginErrorTest {

    @Test
    public void failedFacebookLoginCanBeTriedAgain() {
        Device.facebook.addUser("10002", "Bea Example", "bea@mail.example", "female", "1994-06-07");
        Device.launch(GoMatchStartActivity.class);
        tapFacebookButton();
        Device.facebookLoginPageAnswers("fbconnect://success#error_code=2&error_message=Service+temporarily+unavailable");
        Device.idleUntil("the error", () -> Device.texts(Device.top()).contains("Failed to login with Facebook. Please try again later."));
        Device.tap(Device.top(), Device.top().getString(android.R.string.ok));

        tapFacebookButton();
        Device.facebookLoginPage("10002");
        Device.idleUntil("the main screen", () -> Device.isTop(MainActivity.class));
    }

    /** The user taps the Facebook button once the login screen is ready and connected. */
    private static void tapFacebookButton() {
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class)
                && Device.top().findViewById(R.id.facebookLogin_facebookLoginButton).isEnabled()
                && ConnectionManager.INSTANCE.getConnectionState() == ConnectionManager.ConnectionState.CONNECTED);
        Device.top().findViewById(R.id.facebookLogin_facebookLoginButton).performClick();
    }
}
