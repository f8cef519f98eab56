package im.twogo.godroid.activities;

import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * The main screen at a user's first login: the welcome dialog, the tabs, the drawer with the
 * user's own profile (from MPG2R) and the screens its items open, and the toolbar's search.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("quinn")
public class MainScreenTest {

    @Test
    public void theMainScreenWelcomesShowsTheTabsAndTheDrawerOpensEachScreen() {
        // the user's profile on the server, with the photo uploaded earlier
        ChatServer.Account quinn = Device.server.account("quinn");
        quinn.displayName = "Quinn Example";
        quinn.birthday = "1998-01-01";
        quinn.gender = "female";
        quinn.profileImageId = "4711";
        MainActivity main = (MainActivity) Device.mainScreen();
        Device.idleUntil("the welcome dialog", () -> Device.texts(main).contains("Welcome"));
        assertTrue(Device.texts(main).contains("tabs: 3, selected 1"));
        Device.tap(main, "OK");
        assertTrue(AppPrefs.getBoolean("has_logged_in_before", false));
        assertTrue(!Device.texts(main).contains("Welcome"));

        String[] items = {"My profile", "Settings", "Network usage", "Help", "Report a security issue"};
        Class<?>[] screens = {ViewModelActivity.class, SettingsActivity.class, NetworkUsageActivity.class, HelpActivity.class,
                WebViewActivity.class};
        for (int i = 0; i < items.length; i++) {
            Device.mainScreen();
            Device.find(main.toolbar, ImageButton.class).performClick();
            Device.drawUntil("the drawer open", main, () -> main.navigationDrawerLayout.isDrawerOpen(Gravity.START));
            assertTrue(Device.texts(main).contains(quinn.displayName + ", " + quinn.age()));
            Device.tap(main, items[i]);
            Class<?> screen = screens[i];
            Device.idleUntil(items[i] + " open", () -> Device.top().getClass() == screen);
        }

        Device.mainScreen();
        main.findViewById(R.id.menu_search).performClick();
        Device.idleUntil("the search screen", () -> Device.isTop(SearchActivity.class));
    }
}
