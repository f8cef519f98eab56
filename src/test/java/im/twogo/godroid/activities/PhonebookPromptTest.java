package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;

/**
 * The server's phonebook prompt: the app asks 30 s after login whether the server wants the
 * phonebook (UAPC), the server asks (UAP), and the user's answer uploads the device's contacts or
 * refuses (UAPD).
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("phil")
public class PhonebookPromptTest {

    private static final String USER = "phil";

    @Before
    public void serverWantsThePhonebook() {
        Device.server.prompts.wantPhonebook(USER);
    }

    @Test
    public void yesWithTheContactsPermissionUploadsTheDevicesContacts() throws Exception {
        Device.addContact("Anna Smith", "+27821234567");
        Device.addContact("Ben Jones", "+27827654321");
        prompt();
        Device.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.answerPermissionRequest(true);
        Device.idleUntil("the phonebook stored", () -> Device.server.prompts.phonebooks.containsKey(USER));
        List<String> stored = new ArrayList<>();
        for (String[] contact : Device.server.prompts.phonebooks.get(USER)) {
            stored.add(contact[0] + " " + contact[1]);
        }
        assertEquals(Arrays.asList("Anna Smith +27821234567", "Ben Jones +27827654321"), stored);
    }

    @Test
    public void noIsReportedAsARefusal() throws Exception {
        int refusals = refusals();
        prompt();
        Device.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        Device.idleUntil("UAPD received", () -> refusals() == refusals + 1);
        assertFalse(Device.isTop(PhonebookAddDialogActivity.class));
    }

    @Test
    public void refusingTheContactsPermissionIsReportedAsARefusal() throws Exception {
        Device.revokePermission(Manifest.permission.READ_CONTACTS);
        int refusals = refusals(), uploads = Device.server.received("UAP").size();
        prompt();
        Device.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.answerPermissionRequest(false);
        Device.idleUntil("UAPD received", () -> refusals() == refusals + 1);
        assertEquals(uploads, Device.server.received("UAP").size());
    }

    /**
     * The server's phonebook prompt on the main screen: the first comes after login (UAPC), 30 s
     * in; once that one is answered, the server asks again.
     */
    private static void prompt() throws Exception {
        Device.mainScreen();
        Device.idleUntil("the server's prompt after login", () -> prompts() >= 1);
        if (prompts() == Device.server.received("UAP").size() + refusals()) {
            Device.server.prompts.askForPhonebook(USER);
        }
        Device.idleUntil("the phonebook prompt", () -> Device.isTop(PhonebookAddDialogActivity.class)
                && Device.texts(Device.top()).contains("Find people you know"));
    }

    private static int prompts() {
        return Device.server.prompts.phonebookPrompts.containsKey(USER) ? Device.server.prompts.phonebookPrompts.get(USER).get() : 0;
    }

    private static int refusals() {
        return Device.server.prompts.phonebookRefusals.containsKey(USER) ? Device.server.prompts.phonebookRefusals.get(USER).get() : 0;
    }
}
