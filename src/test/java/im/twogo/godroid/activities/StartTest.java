package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import im.twogo.godroid.DeviceTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.twogo.godroid.GoApp;
import im.twogo.godroid.activities.login.FacebookLoginActivity;

/**
 * The program starts as it does on a device: GoApp's onCreate, then the launcher activity, which
 * sends a user with no stored credentials to the login screen.
 */
@RunWith(DeviceTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndRoutesToLogin() {
        assertEquals(GoApp.class, RuntimeEnvironment.getApplication().getClass());
        GoMatchStartActivity activity = Robolectric.buildActivity(GoMatchStartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
