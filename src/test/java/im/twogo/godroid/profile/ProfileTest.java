package im.twogo.godroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.ProfileEditActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;
import views.validator.ValidatorView;

/** Profiles: a match's, one's own, editing them, the city search and the server's prompts. */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("paula")
public class ProfileTest {

    @Test
    public void matchProfileShowsTheServersCopy() throws Exception {
        ChatServer.Account mike = Device.server.addUser("mike1", "mike-password", "Mike");
        mike.birthday = "1990-05-01";
        mike.gender = "male";
        mike.bio = "Climbs on weekends";
        mike.jobTitle = "Engineer";
        mike.company = "Bridges Ltd";
        mike.school = "Tech University";
        Activity main = mainScreen();
        Device.server.addMatch("paula", "mike1");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View row = Device.row(main, "Mike");
        Device.contextMenu(row, "View profile");
        Device.idleUntil("Mike's profile", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Climbs on weekends"));
        Device.show(Device.top());
        java.util.List<String> texts = Device.texts(Device.top());
        assertTrue(texts.toString(), texts.contains("Engineer at Bridges Ltd"));
        assertEquals("mike1", Device.server.received("PG2").get(0).args[1]);
    }

    @Test
    public void ownProfileShowsTheServersCopyAndOpensTheEditor() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.bio = "Reads a lot";
        paula.school = "Art School";
        paula.graduationYear = "2015";
        Activity main = mainScreen();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Device.tap(main, "My profile");
        Device.idleUntil("the own profile", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Reads a lot"));
        Device.show(Device.top());
        assertTrue(Device.texts(Device.top()).contains("Art School, 2015"));

        Device.tap(Device.top(), "Edit profile");
        Device.idleUntil("the profile editor", () -> Device.isTop(ProfileEditActivity.class));
    }

    @Test
    public void editorSavesTheChangedFieldsAndLoadsThemAgain() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.bio = "Old bio";
        Activity editor = openEditor();
        assertEquals("Old bio", input(editor, R.id.edit_profile_bio).getText().toString());

        input(editor, R.id.edit_profile_bio).setText("Paints on Sundays");
        input(editor, R.id.edit_profile_jobTitleTest).setText("Designer");
        Device.idleUntil("the new bio checked", () -> Device.server.received("FV").stream().anyMatch(c -> c.args[2].equals("Paints on Sundays"))
                && ((ValidatorView) editor.findViewById(R.id.edit_profile_bio)).getValidationState() == ValidatorView.ValidationState.VALIDATED_TRUE);
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        Device.idleUntil("the editor closed after saving", () -> editor.isDestroyed());
        assertEquals("Paints on Sundays", paula.bio);
        assertEquals("Designer", paula.jobTitle);

        Activity again = openEditor();
        assertEquals("Paints on Sundays", input(again, R.id.edit_profile_bio).getText().toString());
        assertEquals("Designer", input(again, R.id.edit_profile_jobTitleTest).getText().toString());
    }

    /** Drawer, My profile, Edit profile: the editor once its fields are loaded. */
    private static Activity openEditor() {
        Activity main = mainScreen();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Device.tap(main, "My profile");
        Device.idleUntil("the own profile", () -> Device.isTop(ViewModelActivity.class));
        Device.tap(Device.top(), "Edit profile");
        Device.idleUntil("the profile editor's fields", () -> Device.isTop(ProfileEditActivity.class)
                && Device.top().findViewById(R.id.edit_profile_fields_container).getVisibility() == View.VISIBLE);
        return Device.top();
    }

    private static EditText input(Activity activity, int field) {
        return Device.find(activity.findViewById(field), EditText.class);
    }

    /** The main screen, past the welcome that the first start shows. */
    private static Activity mainScreen() {
        Activity main = Device.mainScreen();
        Device.idle();
        if (Device.texts(main).contains("Welcome")) {
            // the user lets the app use the location when it asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Device.tap(main, "OK");
        }
        return main;
    }
}
