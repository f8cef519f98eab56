package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.loader.app.LoaderManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.gomatch.R;
import io.apptik.widget.MultiSlider;
import standin.ChatServer;

/**
 * The screens of the main screen's drawer. Settings: its toggles, the discovery settings loaded from
 * the server, changed with the sliders and the gender choice and stored by the server, the push
 * switch and the banner ads opt-out. Network usage: the socket's bytes of today, and reset. Help
 * (the version) and the security-issue page.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("dana")
public class DrawerScreensTest {

    private static Activity openSettings() {
        Device.drawerItem(Device.mainScreen(), R.id.menu_settings);
        Device.idleUntil("the settings screen", () -> Device.isTop(SettingsActivity.class));
        return Device.top();
    }

    @Test
    public void discoverySettingsLoadFromTheServerAndChangesAreStored() {
        ChatServer.Account dana = Device.server.account("dana");
        dana.maxDistance = 35;
        dana.genderPreference = 1;
        dana.minAge = 25;
        dana.maxAge = 40;
        Activity settings = openSettings();
        Device.idleUntil("the server's settings shown", () -> Device.texts(settings).contains("35 km")
                && Device.texts(settings).contains("25 to 40"));
        Device.show(settings);

        MultiSlider distance = (MultiSlider) Device.row(settings, settings.getString(R.string.pref_max_distance_title)).findViewById(R.id.settings_row_seekbar);
        String before = loaders(settings);
        Device.slide(distance, 0, 60, 1, 100);
        Device.idleUntil("the distance stored", () -> dana.maxDistance == 60 && saved("maxDiscoveryDistance") == 60 && reloaded(settings, before));
        MultiSlider ages = (MultiSlider) Device.row(settings, settings.getString(R.string.pref_age_range_title)).findViewById(R.id.settings_row_range_bar);
        String distanceShown = loaders(settings);
        Device.slide(ages, 0, 30, 18, 100);
        Device.idleUntil("the ages stored", () -> dana.minAge == 30 && saved("minAge") == 30 && reloaded(settings, distanceShown));
        Device.scrollTo(settings, settings.getString(R.string.pref_gender_preference_both));
        Device.tap(settings, settings.getString(R.string.pref_gender_preference_both));
        Device.idleUntil("the gender stored", () -> dana.genderPreference == 2 && saved("genderPreference") == 2);
        Device.show(settings);

        settings.onBackPressed();
        Device.idleUntil("the main screen", () -> !Device.isTop(SettingsActivity.class));
        assertEquals(60, dana.maxDistance);
        assertEquals(30, dana.minAge);
        assertEquals(40, dana.maxAge);
        assertEquals(2, dana.genderPreference);
    }

    /** What the settings screen's loader holds: the cursor it last delivered, and a load under way. */
    private static String loaders(Activity settings) {
        StringWriter dump = new StringWriter();
        LoaderManager.getInstance((SettingsActivity) settings).dump("", null, new PrintWriter(dump), null);
        return dump.toString();
    }

    /**
     * Whether the screen's loader has delivered a new cursor since {@code before} and has no load
     * under way: a reload of the earlier save still on its way would put the earlier values back
     * on the screen after the next change, as no user taps fast enough to see.
     */
    private static boolean reloaded(Activity settings, String before) {
        String now = loaders(settings);
        return !now.contains("mTask=") && !delivered(now).equals(delivered(before));
    }

    private static String delivered(String loaders) {
        return loaders.replaceAll("(?s).*mData=(\\S*).*", "$1");
    }

    /** The value of the discovery settings the app saved on the device. */
    private static int saved(String column) {
        Cursor saved = ChatDatabase.getDiscoverySettings(AppUtils2.getCurrentUser());
        try {
            return saved.moveToFirst() ? ChatDatabase.getIntOrDefault(saved, column, -1) : -1;
        } finally {
            saved.close();
        }
    }

    @Test
    public void togglesAreSavedAndReadBack() {
        Activity settings = openSettings();
        String[] toggles = {settings.getString(R.string.pref_auto_play_voice_intros_title),
                settings.getString(R.string.pref_sounds_enabled), settings.getString(R.string.pref_vibrate_enabled)};
        String[] keys = {"auto_play_voice_intros", "sounds_enabled", "vibrate_enabled"};
        for (String toggle : toggles) {
            assertTrue(checkBox(settings, toggle).isChecked());
            Device.row(settings, toggle).performClick();
            assertFalse(checkBox(settings, toggle).isChecked());
        }
        for (String key : keys) {
            assertFalse(AppPrefs.getBoolean(key, true));
        }

        // the system's tone picker opens on the stored tone and hands back the chosen one
        String tone = settings.getString(R.string.pref_notification_tone);
        Device.row(settings, tone).performClick();
        Device.idle();
        Intent picker = Device.othersStarted().get(Device.othersStarted().size() - 1);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        Device.answer(RingtoneManager.ACTION_RINGTONE_PICKER, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), AppPrefs.getString("notification_tone", ""));

        settings.onBackPressed();
        Activity again = openSettings();
        for (String toggle : toggles) {
            assertFalse(checkBox(again, toggle).isChecked());
            Device.row(again, toggle).performClick();
        }
        Device.row(again, tone).performClick();
        Device.idle();
        picker = Device.othersStarted().get(Device.othersStarted().size() - 1);
        assertEquals(chosen, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // "Silent": no tone
        Device.answer(RingtoneManager.ACTION_RINGTONE_PICKER, Activity.RESULT_OK, new Intent());
        assertEquals("", AppPrefs.getString("notification_tone", null));
        for (String key : keys) {
            assertTrue(AppPrefs.getBoolean(key, false));
        }
    }

    @Test
    public void pushSwitchUnregistersAndRegistersWithTheToken() {
        Device.installPlayServices();
        ChatServer.Account dana = Device.server.account("dana");
        dana.pushToken = "token-from-before";
        Activity settings = openSettings();
        String push = settings.getString(R.string.pref_push_enabled);
        assertTrue(checkBox(settings, push).isChecked());

        Device.row(settings, push).performClick();
        Device.idleUntil("the unregistering", () -> dana.pushToken == null);
        assertFalse(checkBox(settings, push).isChecked());
        assertFalse(AppPrefs.getBoolean("push_enabled", true));

        Device.row(settings, push).performClick();
        Device.idleUntil("the registration", () -> dana.pushRegistered);
        assertEquals(Boolean.TRUE, dana.pushAvailable);
        assertTrue(checkBox(settings, push).isChecked());
        assertTrue(AppPrefs.getBoolean("push_enabled", false));
        // Firebase hands the app its token
        Device.fcmToken("device-token-1");
        Device.idleUntil("the token at the server", () -> "device-token-1".equals(dana.pushToken));
    }

    private static CompoundButton checkBox(Activity settings, String title) {
        return Device.find(Device.row(settings, title), CompoundButton.class);
    }

    @Test
    public void networkUsageShowsTheSocketsBytesAndResets() throws Exception {
        Device.drawerItem(Device.mainScreen(), R.id.menu_network_usage);
        Device.idleUntil("the network usage screen", () -> Device.isTop(NetworkUsageActivity.class));
        NetworkUsageActivity usage = (NetworkUsageActivity) Device.top();
        Device.idleUntil("bytes counted", () -> !usage.sentView.getText().toString().equals("0 B")
                && !usage.receivedView.getText().toString().equals("0 B"));
        Device.show(usage);
        String received = usage.receivedView.getText().toString();
        // the server sends a long notice the app doesn't know: 4 KB more received
        Device.server.sendTo("dana", "NOTICE", new String(new char[4096]).replace('\0', 'x'));
        Device.idleUntil("the received bytes to grow", () -> bytes(usage.receivedView.getText().toString()) >= bytes(received) + 4096);
        Device.show(usage);

        Device.tap(usage, usage.getString(R.string.general_reset));
        assertEquals("0 B", usage.sentView.getText().toString());
        assertEquals("0 B", usage.receivedView.getText().toString());
        Cursor rows = ChatDatabase.db.query("NetworkUsage", null, null, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void helpShowsTheVersion() {
        Device.drawerItem(Device.mainScreen(), R.id.menu_help);
        Device.idleUntil("the help screen", () -> Device.isTop(HelpActivity.class));
        Device.show(Device.top());
        assertTrue(Device.texts(Device.top()).contains("v5.3.28"));
    }

    @Test
    public void securityIssueOpensItsPage() {
        Device.drawerItem(Device.mainScreen(), R.id.menu_security_issue);
        Device.idleUntil("the web page", () -> Device.isTop(WebViewActivity.class));
        assertEquals("https://app.example/securityissue", shadowOf(((WebViewActivity) Device.top()).webView).getLastLoadedUrl());
    }

    /** The bytes a figure such as "1.50 KB" stands for. */
    private static double bytes(String shown) {
        String[] parts = shown.split(" ");
        int power = java.util.Arrays.asList("B", "KB", "MB", "GB").indexOf(parts[1]);
        return Double.parseDouble(parts[0]) * Math.pow(1024, power);
    }
}
