package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.PlayServices;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.dialogs.DeactivateAccountActivity;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.godroid.activities.login.LoginActivity;
import im.twogo.gomatch.R;

/**
 * The account's jobs from the login screen, with nothing stored when the app starts: the username
 * login, a forgotten password, log out, deactivation, a new password and a refused login after a
 * drop. Each test logs in itself and may leave the app logged out.
 */
@RunWith(DeviceTestRunner.class)
@Config(shadows = PlayServices.Retriever.class)
public class AccountTest {

    @Test
    public void usernameAndPasswordLogIn() {
        Device.server.addUser("gina", "gina77", "Gina Example");
        LoginActivity login = loginScreen();
        login.usernameInputView.setText("gina");
        login.passwordInputView.requestFocus();
        // the password has letters: the field turns from the numeric default to text
        Device.idleUntil("the password's format", () -> "0".equals(login.currentInputFormat));
        assertEquals(InputType.TYPE_CLASS_TEXT, login.passwordInputView.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals("gina", Device.server.received("PFR").get(Device.server.received("PFR").size() - 1).args[1]);

        login.passwordInputView.setText("gina77");
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idleUntil("the main screen, logged in", () -> Device.isTop(MainActivity.class)
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
        Device.show(Device.top());

        assertFalse(Device.server.sessionsOf("gina").isEmpty());
        assertEquals("gina", AppPrefs.getString("username", ""));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        Device.server.addUser("jack", "jack42", "Jack Example");
        LoginActivity login = loginScreen();
        int logins = Device.server.received("LI2").size();
        login.usernameInputView.setText("jack");
        login.passwordInputView.setText("");
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idle();
        assertTrue(shows("Enter your username and password."));
        Device.tap(Device.top(), "OK");

        login.passwordInputView.setText("jack24");
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idleUntil("the refusal", () -> shows("The username or password is incorrect."));
        Device.show(Device.top());
        assertEquals(logins + 1, Device.server.received("LI2").size());
        assertTrue(Device.server.sessionsOf("jack").isEmpty());
        assertEquals("", AppPrefs.getString("password", ""));
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        PlayServices.install();
        Device.server.addUser("kate", "kate55", "Kate Example");
        LoginActivity login = loginScreen();
        login.usernameInputView.setText("kate");
        login.findViewById(R.id.login_resetPinView).performClick();
        Device.idleUntil("the server's answer", () -> shows("A new password was sent to you by SMS."));
        Device.show(Device.top());
        Device.tap(Device.top(), "OK");

        String sms = Device.server.smsOutbox.get(Device.server.smsOutbox.size() - 1);
        assertTrue(sms.startsWith("kate "));
        PlayServices.smsRetrieved(sms.substring("kate ".length()));
        Device.idleUntil("the reset message", () -> shows("Your password was reset. You are being logged in again."));
        Device.show(Device.top());
        Device.tap(Device.top(), "OK");
        Device.idleUntil("the main screen, logged in", () -> Device.isTop(MainActivity.class)
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);

        assertFalse("kate55".equals(Device.server.account("kate").password));
        assertEquals(Device.server.account("kate").password, AppPrefs.getString("password", ""));
        assertFalse(Device.server.sessionsOf("kate").isEmpty());
    }

    @Test
    public void logOutEndsTheSessionAndTellsTheMatches() throws Exception {
        Device.server.addUser("lena", "lena31", "Lena Example");
        Device.server.addUser("mark", "mark-password", "Mark Example");
        try (ProtocolClient mark = ProtocolClient.login("mark", "mark-password")) {
            Device.server.addMatch("lena", "mark");
            logIn("lena", "lena31");
            Device.idleUntil("Mark to see Lena online", () -> sawPresence(mark, "A", "lena"));

            logOut();
            Device.idleUntil("Mark to see Lena leave", () -> sawPresence(mark, "U", "lena"));
            Device.show(Device.top());
        }
        assertTrue(Device.isTop(FacebookLoginActivity.class));
        assertTrue(Device.server.sessionsOf("lena").isEmpty());
        assertEquals("U", Device.server.account("lena").presence);
        assertEquals(null, AppPrefs.getCredentials());
        assertTrue(AppPrefs.getBoolean("is_auto_login_disabled", false));
    }

    @Test
    public void deactivatedAccountIsLoggedOutAndRefused() {
        Device.server.features.put("accountDeactivation", "1");
        Device.server.addUser("nina", "nina64", "Nina Example");
        MainActivity main = logIn("nina", "nina64");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Device.idleUntil("the settings", () -> Device.isTop(SettingsActivity.class));
        RecyclerView list = Device.find(Device.top().getWindow().getDecorView(), RecyclerView.class);
        Device.idleUntil("the deactivation row", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shows("Deactivate account");
        });
        Device.tap(Device.top(), "Deactivate account");
        Device.idleUntil("the deactivation screen", () -> Device.isTop(DeactivateAccountActivity.class));
        DeactivateAccountActivity deactivate = (DeactivateAccountActivity) Device.top();
        deactivate.radioOther.performClick();
        deactivate.optionalDescriptionView.setText("Moving abroad");
        deactivate.deactivateButton.performClick();
        Device.idleUntil("the server's message on the login screen", () -> shows("Your account was deactivated. Your profile is hidden."));
        Device.show(Device.top());

        assertTrue(Device.server.account("nina").deactivated);
        assertEquals("7 Moving abroad", Device.server.account("nina").deactivationReason);
        assertTrue(Device.server.sessionsOf("nina").isEmpty());
        assertEquals(null, AppPrefs.getCredentials());

        Device.tap(Device.top(), "OK");
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
        LoginActivity login = loginScreen();
        login.usernameInputView.setText("nina");
        login.passwordInputView.setText("nina64");
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idleUntil("the refusal", () -> shows("This account was deactivated."));
        assertTrue(Device.server.sessionsOf("nina").isEmpty());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatWorks() {
        Device.server.addUser("olga", "olga12", "Olga Example");
        ChangePasswordActivity change = changePasswordScreen(logIn("olga", "olga12"));
        change.oldPasswordField.setText("olga12");
        change.newPasswordField.setText("sun4moon");
        change.confirmPasswordField.setText("sun4moon");
        change.submitButton.performClick();
        Device.idleUntil("the server to store it", () -> "sun4moon".equals(Device.server.account("olga").password));
        assertEquals("sun4moon", AppPrefs.getString("password", ""));

        LoginActivity login = loginScreen();
        login.usernameInputView.setText("olga");
        login.passwordInputView.setText("olga12");
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idleUntil("the old password's refusal", () -> shows("The username or password is incorrect."));

        Device.tap(Device.top(), "OK");
        logIn("olga", "sun4moon");
        assertFalse(Device.server.sessionsOf("olga").isEmpty());
    }

    @Test
    public void changePasswordChecksTheOldAndTheNewPassword() {
        Device.server.addUser("paul", "paul21", "Paul Example");
        ChangePasswordActivity change = changePasswordScreen(logIn("paul", "paul21"));
        int changes = Device.server.received("SPS").size();

        assertEquals("Your current password is not correct.", submit(change, "paul12", "river42", "river42"));
        assertEquals("This password is too easy to guess.", submit(change, "paul21", "123456", "123456"));
        assertEquals("This password is too easy to guess.", submit(change, "paul21", "777777", "777777"));
        assertEquals("Use 6 to 10 letters and numbers.", submit(change, "paul21", "abc", "abc"));
        assertEquals("The passwords do not match.", submit(change, "paul21", "river42", "river24"));

        assertEquals(changes, Device.server.received("SPS").size());
        assertEquals("paul21", Device.server.account("paul").password);
        assertEquals("paul21", AppPrefs.getString("password", ""));
    }

    @Test
    public void refusedLoginAfterADropStopsTheRetries() {
        Device.server.addUser("rosa", "rosa55", "Rosa Example");
        logIn("rosa", "rosa55");
        int logins = Device.server.received("LI2").size();
        // the password is changed elsewhere, then the server drops the connection
        Device.server.account("rosa").password = "tulip9";
        Device.server.disconnect("rosa");
        Device.idleUntil("the refusal", () -> shows("The username or password is incorrect."));
        Device.show(Device.top());

        assertEquals(logins + 1, Device.server.received("LI2").size());
        assertTrue(AppPrefs.getBoolean("is_auto_login_disabled", false));
        assertEquals(null, AppPrefs.getCredentials());
        assertTrue(Device.server.sessionsOf("rosa").isEmpty());
    }

    // ----- the user's steps -----

    /** The username login screen, logged out: a logged-in user logs out through the drawer first. */
    private static LoginActivity loginScreen() {
        // the user let the app use the location on an earlier start (the main screen asks otherwise)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            logOut();
        }
        while (Device.top() != null && !(Device.top() instanceof FacebookLoginActivity)) {
            Device.top().finish();
            Device.idle();
        }
        if (Device.top() == null) {
            Device.launch(GoMatchStartActivity.class);
        }
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
        LoginActivity.startLoginActivity(Device.top());
        Device.idleUntil("the username login, connected", () -> Device.isTop(LoginActivity.class)
                && !((LoginActivity) Device.top()).isSplashScreenVisible()
                && ConnectionManager.INSTANCE.getConnectionState() == ConnectionManager.ConnectionState.CONNECTED);
        return (LoginActivity) Device.top();
    }

    private static MainActivity logIn(String username, String password) {
        LoginActivity login = loginScreen();
        login.usernameInputView.setText(username);
        login.passwordInputView.setText(password);
        login.findViewById(R.id.login_loginButton).performClick();
        Device.idleUntil("the main screen, logged in", () -> Device.isTop(MainActivity.class)
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
        return (MainActivity) Device.top();
    }

    /** The password screen, opened from the main screen (nothing in the app opens it). */
    private static ChangePasswordActivity changePasswordScreen(MainActivity main) {
        main.startActivity(new Intent(main, ChangePasswordActivity.class));
        Device.idleUntil("the password screen", () -> Device.isTop(ChangePasswordActivity.class));
        return (ChangePasswordActivity) Device.top();
    }

    /** Fills in and submits the password form; returns the message it shows, then closes it. */
    private static String submit(ChangePasswordActivity change, String old, String next, String confirm) {
        change.oldPasswordField.setText(old);
        change.newPasswordField.setText(next);
        change.confirmPasswordField.setText(confirm);
        change.submitButton.performClick();
        Device.idle();
        Dialog dialog = dialogOf(change);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private static boolean sawPresence(ProtocolClient client, String code, String username) {
        for (ProtocolClient.Command command : client.received("P")) {
            if (command.args[0].equals(code) && command.args[1].equals(Device.server.account(username).jid())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the top screen, or a dialog it shows, shows the text. */
    private static boolean shows(String text) {
        Dialog dialog = dialogOf(Device.top());
        return find(Device.top().getWindow().getDecorView(), text) != null
                || dialog != null && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The latest dialog, if it shows on the activity's window. */
    private static Dialog dialogOf(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        for (Context context = dialog.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context == activity) {
                return dialog;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void logOut() {
        Activity main = Device.mainScreen();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        Device.idleUntil("the login screen", () -> Device.isTop(FacebookLoginActivity.class));
    }
}
