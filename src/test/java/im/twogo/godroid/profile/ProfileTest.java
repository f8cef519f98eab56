package im.twogo.godroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.FirstTimeDisplayNameEditActivity;
import im.twogo.godroid.activities.ProfileEditActivity;
import im.twogo.godroid.activities.SearchCityActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.godroid.ui.profile.MoreProfilePicturesRequiredActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;
import views.validator.ValidatorView;

/**
 * Profiles: a match's, one's own, editing them, the city search and the server's prompts. The
 * network takes its time: the editor sends each changed field before it notes that it waits for
 * the field's answer.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("paula")
public class ProfileTest {

    @Before
    public void network() {
        Device.server.latencyMillis = 50;
    }

    @Test
    public void matchProfileShowsTheServersCopy() throws Exception {
        ChatServer.Account mike = Device.server.addUser("mike1", "mike-password", "Mike");
        mike.birthday = "1990-05-01";
        mike.gender = "male";
        mike.bio = "Climbs on weekends";
        mike.jobTitle = "Engineer";
        mike.company = "Bridges Ltd";
        mike.school = "Tech University";
        mike.latitude = -33.93;
        mike.longitude = 18.86;
        ChatServer.Account paula = Device.server.account("paula");
        paula.latitude = -33.92;
        paula.longitude = 18.42;
        // Mike puts up a profile photo and an album photo from his phone
        ProtocolClient mikesPhone = ProtocolClient.login("mike1", "mike-password");
        upload(mikesPhone, "1", PhotoTest.jpeg(300, 400, Color.RED), "PIU", "1", "0", "50", "300", "350");
        upload(mikesPhone, "2", PhotoTest.jpeg(200, 200, Color.GREEN), "PAIU2", "2", "0", "0", "0", "0", "200", "200");
        mikesPhone.await("PAIU2R");
        mikesPhone.close();

        Activity main = mainScreen();
        Device.server.addMatch("paula", "mike1");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        View row = Device.row(main, "Mike");
        Device.contextMenu(row, "View profile");
        // the card's first page: his photo, name, age and distance
        Device.idleUntil("Mike's profile", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Mike, " + mike.age()) && shownWidths(Device.top()).contains(300));
        Device.show(Device.top());
        assertTrue(Device.texts(Device.top()).contains("41 km away"));
        assertEquals("mike1", Device.server.received("PG2").get(0).args[1]);
        assertTrue(Device.server.received("IG").stream().anyMatch(c -> c.args[0].equals(mike.profileImageId)));
        // the user swipes on: his album photo, then what he wrote
        ViewPager2 pages = Device.find(Device.top().getWindow().getDecorView(), ViewPager2.class);
        pages.setCurrentItem(1);
        Device.idleUntil("his album photo", () -> shownWidths(Device.top()).contains(200));
        assertTrue(Device.server.received("IG2").stream().anyMatch(c -> c.args[1].equals(mike.album.get(0))));
        pages.setCurrentItem(2);
        Device.idleUntil("what he wrote", () -> Device.texts(Device.top()).contains("Climbs on weekends"));
        Device.show(Device.top());
        List<String> texts = Device.texts(Device.top());
        assertTrue(texts.toString(), texts.contains("Engineer at Bridges Ltd"));
        assertTrue(texts.toString(), texts.contains("Tech University,"));
    }

    @Test
    public void ownProfileShowsTheServersCopyAndOpensTheEditor() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.bio = "Reads a lot";
        paula.school = "Art School";
        paula.graduationYear = "2015";
        openOwnProfile();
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

    @Test
    public void editorFollowsTheServersRules() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.gender = "female";
        paula.birthday = "";
        paula.graduationYear = "";
        Activity editor = openEditor();
        int year = java.time.LocalDate.now().getYear();

        // gender is set once: the field can't be changed, and its icon tells why
        View gender = editor.findViewById(R.id.edit_profile_gender_group);
        assertFalse(gender.isEnabled());
        gender.findViewById(R.id.gender_validation_errorStateImageView).performClick();
        Device.idleUntil("the reason", () -> Device.texts(editor).contains("Your gender can't be changed once it is set."));
        Device.tap(editor, "OK");

        // a date of birth that gives an age under 18 is refused as the user picks it; saving waits
        int updates = Device.server.received("PFU").size();
        pickBirthday(editor, year - 10, 2, 5);
        Device.idleUntil("the server's message under the date", () -> Device.texts(editor).contains("You must be 18 or older."));
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        assertEquals("Correct the marked fields first.", ShadowToast.getTextOfLatestToast());
        assertEquals(updates, Device.server.received("PFU").size());

        // a value saved before its check came back: the birthday is saved, the year is refused
        pickBirthday(editor, 1992, 5, 15);
        Device.idleUntil("the date checked", () -> !Device.texts(editor).contains("You must be 18 or older."));
        input(editor, R.id.edit_profile_graduation_year).setText("1830");
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        String yearMessage = "Enter a year between 1940 and " + (year + 10) + ".";
        Device.idleUntil("the refused year's message", () -> Device.texts(editor).contains(yearMessage));
        assertEquals("1992-06-15", paula.birthday);
        assertEquals("", paula.graduationYear);

        // the date of birth is set now: changing it again fails on the server
        pickBirthday(editor, 1993, 0, 1);
        input(editor, R.id.edit_profile_graduation_year).setText("2014");
        Device.idleUntil("the year checked", () -> !Device.texts(editor).contains(yearMessage)
                && ((ValidatorView) editor.findViewById(R.id.edit_profile_graduation_year)).getValidationState() == ValidatorView.ValidationState.VALIDATED_TRUE);
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        Device.idleUntil("the update failure", () -> Device.texts(Device.top()).contains("Your profile could not be updated."));
        Device.show(Device.top());
        assertEquals("1992-06-15", paula.birthday);
        assertEquals("2014", paula.graduationYear);
    }

    @Test
    public void citySearchListsTheServersCitiesAndTheChosenOneIsSaved() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.location = "";
        Activity editor = openEditor();
        editor.findViewById(R.id.edit_profile_city).findViewById(R.id.city_validation_validating_bubble_layout).performClick();
        Device.idleUntil("the city search", () -> Device.isTop(SearchCityActivity.class));
        Activity search = Device.top();

        searchFor(search, "zzz");
        Device.idleUntil("nothing found", () -> Device.texts(search).contains("No city found"));

        searchFor(search, "burg");
        Device.row(search, "Pietermaritzburg");
        Device.show(search);
        assertEquals(Arrays.asList("Johannesburg", "Pietermaritzburg"), Device.texts(Device.find(search.getWindow().getDecorView(), ListView.class)));
        Device.tap(search, "Johannesburg");
        Device.idleUntil("the editor showing the city", () -> Device.isTop(ProfileEditActivity.class)
                && Device.texts(editor).contains("Johannesburg"));

        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        Device.idleUntil("the editor closed after saving", () -> editor.isDestroyed());
        assertEquals("Johannesburg", paula.location);
    }

    @Test
    public void serverRequiresMorePhotosAndThePromptOpensTheEditor() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.profileImageId = "";
        paula.photosRequired = true;
        openOwnProfile();
        Device.idleUntil("the photos prompt", () -> Device.isTop(MoreProfilePicturesRequiredActivity.class)
                && Device.texts(Device.top()).contains("Add more photos to your profile. Profiles with several photos get more likes."));
        Device.show(Device.top());
        // without a profile photo the prompt can't be put off
        assertFalse(Device.texts(Device.top()).contains("Remind me later"));
        Device.tap(Device.top(), "Continue");
        Device.idleUntil("the profile editor", () -> Device.isTop(ProfileEditActivity.class));
        paula.photosRequired = false;
    }

    @Test
    public void anAccountWithoutANameIsAskedForOneAndTheNameIsShown() {
        ChatServer.Account paula = Device.server.account("paula");
        paula.displayName = "";
        paula.bio = "Likes long walks";
        openOwnProfile();
        Device.idleUntil("the name prompt", () -> Device.isTop(FirstTimeDisplayNameEditActivity.class));
        Activity prompt = Device.top();
        Device.show(prompt);
        EditText name = Device.find(prompt.getWindow().getDecorView(), EditText.class);
        assertEquals("paula", name.getText().toString());
        name.setText("Paula Jones");
        Device.tap(prompt, "OK");
        Device.idleUntil("the name saved", () -> "Paula Jones".equals(paula.displayName));

        openOwnProfile();
        Device.idleUntil("the name on the own profile", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("About Paula Jones"));
    }

    static void openOwnProfile() {
        Activity main = mainScreen();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Device.tap(main, "My profile");
    }

    private static void searchFor(Activity search, String text) {
        Device.idleUntil("the search field", () -> Device.find(search.getWindow().getDecorView(), SearchView.class) != null);
        Device.find(search.getWindow().getDecorView(), SearchView.class).setQuery(text, false);
    }

    /** A tap on the date field, then the date set on the picker and OK. */
    private static void pickBirthday(Activity editor, int year, int month, int day) {
        editor.findViewById(R.id.date_validation_validating_bubble_layout).performClick();
        Device.idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class) != null);
        Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        Device.tap(editor, "OK");
    }

    /** Drawer, My profile, Edit profile: the editor once its fields are loaded. */
    static Activity openEditor() {
        openOwnProfile();
        Device.idleUntil("the own profile", () -> Device.isTop(ViewModelActivity.class));
        Device.tap(Device.top(), "Edit profile");
        Device.idleUntil("the profile editor's fields", () -> Device.isTop(ProfileEditActivity.class)
                && Device.top().findViewById(R.id.edit_profile_fields_container).getVisibility() == View.VISIBLE);
        return Device.top();
    }

    static EditText input(Activity activity, int field) {
        return Device.find(activity.findViewById(field), EditText.class);
    }

    /** The main screen, past the welcome that the first start shows. */
    static Activity mainScreen() {
        Activity main = Device.mainScreen();
        Device.idle();
        if (Device.texts(main).contains("Welcome")) {
            // the user lets the app use the location when it asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Device.tap(main, "OK");
        }
        return main;
    }

    /** Another user's phone uploads a photo: IS chunks, then the command that says what it is. */
    static void upload(ProtocolClient phone, String packetId, byte[] photo, String command, String... args) {
        List<String> chunks = ProtocolClient.parts(photo);
        for (int i = 0; i < chunks.size(); i++) {
            phone.send("IS", packetId, String.valueOf(chunks.size()), String.valueOf(i), chunks.get(i));
        }
        phone.send(command, args);
    }

    /** The widths of the pictures the screen's image views show. */
    static List<Integer> shownWidths(Activity activity) {
        List<Integer> widths = new ArrayList<>();
        collectWidths(activity.getWindow().getDecorView(), widths);
        return widths;
    }

    private static void collectWidths(View view, List<Integer> widths) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap != null) {
                widths.add(bitmap.getWidth());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWidths(((ViewGroup) view).getChildAt(i), widths);
            }
        }
    }
}
