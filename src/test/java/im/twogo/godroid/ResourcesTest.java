package im.twogo.godroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.twogo.gomatch.R;

/**
 * The linked resources and the manifest reach Robolectric: strings with their arguments, a
 * plural and the launcher's theme.
 */
@RunWith(RobolectricTestRunner.class)
// The resources alone, without starting the app (StartTest starts it).
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void stringsTakeTheArgumentsTheirCallersPass() {
        final Application app = RuntimeEnvironment.getApplication();
        assertEquals("Match", app.getString(R.string.app_name));
        assertEquals("3 of 7", app.getString(R.string.profile_album_current_index, "3", "7"));
        assertEquals("18 to 30", app.getString(R.string.pref_age_range_summary, 18, 30));
        assertEquals("To buy 10 credits for R5, send an SMS with the text GO to 123.",
                app.getString(R.string.sms_manual_buy, "10 credits", "R5", "GO", "123"));
    }

    @Test
    public void pluralPicksItsForm() {
        final Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("1 new message", resources.getQuantityString(
                R.plurals.notification_message_title_single_contact, 1, 1));
        assertEquals("4 new messages", resources.getQuantityString(
                R.plurals.notification_message_title_single_contact, 4, 4));
    }

    @Test
    public void launcherHasTheThemeItsCodeSets() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, "im.twogo.godroid.activities.GoMatchStartActivity"), 0);
        assertEquals(R.style.Theme_GoMatch_NoActionBar, info.theme);

        final Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(info.theme, true);
        final TypedValue value = new TypedValue();
        assertTrue(theme.resolveAttribute(R.attr.colorPrimary, value, true));
        assertEquals(app.getResources().getColor(R.color.colorPrimary, null), value.data);
        assertTrue(theme.resolveAttribute(R.attr.windowActionBar, value, true));
        assertEquals(0, value.data);
    }
}
