package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import app.core2.ChatDatabase;
import app.core2.Jid;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * What reaches the app from outside its screens: push notifications through Firebase Cloud
 * Messaging, and the server's alerts, errors, redirects and checks.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("fay")
public class ServerMessagesTest {

    @Test
    public void newPushTokenIsSentToTheServer() {
        Device.mainScreen();
        Device.fcmToken("token-of-this-device");
        Device.idleUntil("the token at the server", () -> "token-of-this-device".equals(Device.server.account("fay").pushToken));
    }

    @Test
    public void messagePushShowsANotificationAndTheChatShowsTheMessage() throws Exception {
        Device.server.addUser("gus", "gus-password", "Gus");
        Device.server.addMatch("fay", "gus");
        Device.mainScreen();
        Device.idleUntil("Gus among the matches", () -> app.chat.ContactRepository.INSTANCE.getContact(new Jid("gus@chat.example")) != null);

        Device.fcmMessage(push("0", "gus", "Gus: Are you free tonight?", "Are you free tonight?", "5001"));
        Device.idleUntil("the notification", () -> Device.notification(1) != null);
        Notification shown = Device.notification(1);
        assertEquals("Gus: Are you free tonight?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(ChatDatabase.messageExists(5001, new Jid("gus@chat.example")));

        Device.tapNotification(1);
        Device.idleUntil("the chat with Gus", () -> Device.isTop(PrivateChatActivity.class)
                && Device.texts(Device.top()).contains("Are you free tonight?"));
        Device.show(Device.top());
    }

    @Test
    public void matchPushOpensTheMatchesTabOrTheProfile() {
        Device.server.addUser("hal", "hal-password", "Hal");
        Device.mainScreen();
        // someone new liked the user back: the notification opens the matches tab
        Device.fcmMessage(push("1", "hal", "Hal likes you too", null, null));
        Device.idleUntil("the notification", () -> Device.notification(2) != null);
        Device.tapNotification(2);
        Device.idleUntil("the matches tab", () -> Device.isTop(MainActivity.class)
                && Device.texts(Device.top()).contains("tabs: 3, selected 2"));
        Device.show(Device.top());

        // a match accepted: the notification opens that match's profile
        Device.server.addUser("ivy", "ivy-password", "Ivy");
        Device.fcmMessage(push("11", "ivy", "Ivy accepted", null, null));
        Device.idleUntil("the notification", () -> Device.notification(2) != null
                && Device.notification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Ivy"));
        Device.tapNotification(2);
        Device.idleUntil("Ivy's profile", () -> Device.isTop(ViewModelActivity.class) && Device.texts(Device.top()).contains("ivy"));
        Device.show(Device.top());
    }

    @Test
    public void pushForAnotherUserIsDropped() {
        Device.server.addUser("kai", "kai-password", "Kai");
        Device.mainScreen();
        Map<String, String> forOther = push("0", "kai", "Kai: Hello", "Hello", "5002");
        forOther.put("receiverJid", "someoneelse@chat.example");
        Device.fcmMessage(forOther);
        Device.fcmMessage(push("0", "kai", "Kai: Hello again", "Hello again", "5003"));
        Device.idleUntil("the push for this user stored", () -> ChatDatabase.messageExists(5003, new Jid("kai@chat.example")));
        assertFalse(ChatDatabase.messageExists(5002, new Jid("kai@chat.example")));
    }

    @Test
    public void serverAlertsShowTheirTitleAndText() throws Exception {
        Activity main = Device.mainScreen();
        Device.server.sendTo("fay", "E", "The server is busy.");
        assertAlert(GoAlertDialogActivity.class, main.getString(R.string.error_title), "The server is busy.");
        Device.server.sendTo("fay", "I", "News", "Voice intros are here.");
        assertAlert(GoAlertDialogActivity.class, "News", "Voice intros are here.");
        Device.server.sendTo("fay", "CCSR", "7", "0", "Report", "Thanks, we will look at it.");
        assertAlert(GoAlertDialogActivity.class, "Report", "Thanks, we will look at it.");
    }

    @Test
    public void serviceErrorShowsTheErrorAndKeepsTheSession() throws Exception {
        Activity main = Device.mainScreen();
        Device.server.sendTo("fay", "CE", "1", "Sending is paused for a moment.");
        assertAlert(GoAuthErrorDialogActivity.class, main.getString(R.string.general_error), "Sending is paused for a moment.");
        Device.idleUntil("the main screen", () -> Device.isTop(MainActivity.class));
        assertEquals(ConnectionManager.LoginState.LOGGED_IN, ConnectionManager.INSTANCE.getLoginState());
    }

    @Test
    public void serverLinkOpensInTheBrowser() throws Exception {
        Device.installBrowser();
        Device.mainScreen();
        Device.server.sendTo("fay", "LO", "https://news.example/today");
        Device.idleUntil("the browser", () -> !Device.othersStarted().isEmpty()
                && Uri.parse("https://news.example/today").equals(Device.othersStarted().get(Device.othersStarted().size() - 1).getData()));
        assertEquals(Intent.ACTION_VIEW, Device.othersStarted().get(Device.othersStarted().size() - 1).getAction());
    }

    @Test
    public void redirectSendsTheNextConnectionToTheOtherServer() throws Exception {
        Device.mainScreen();
        ChatServer other = new ChatServer(Device.facebook);
        int port = other.start(0, "target/tls/chatserver.example.p12", "standin".toCharArray());
        other.addUser("fay", Device.server.account("fay").password, "Fay");
        try {
            Device.server.sendTo("fay", "IPR", "127.0.0.1:" + port);
            Device.idleUntil("the login at the other server", () -> !other.sessionsOf("fay").isEmpty());
            Device.idleUntil("the main screen, logged in", () -> ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
            assertTrue(Device.server.sessionsOf("fay").isEmpty());
            // and back
            other.sendTo("fay", "IPR", "127.0.0.1:" + Device.serverPort);
            Device.idleUntil("the login back at the saved server", () -> !Device.server.sessionsOf("fay").isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() {
        Device.mainScreen();
        String current = Device.server.sessionsOf("fay").get(0).clientVersion;
        // the server has nothing newer: a new connection gets LVCRS and no offer
        Device.server.latestVersion = current;
        reconnect();
        assertFalse(Device.isTop(NewVersionDialogActivity.class));
        // a newer version is out
        Device.server.latestVersion = "9.9";
        Device.server.minimumVersion = current;
        Device.server.downloadUrl = "https://download.example/chatter.apk";
        reconnect();
        Device.idleUntil("the update offer", () -> Device.isTop(NewVersionDialogActivity.class));
        assertTrue(Device.texts(Device.top()).contains(Device.top().getString(R.string.new_version_dialog_message, "9.9")));
        Device.tap(Device.top(), Device.top().getString(R.string.general_no));
        assertEquals("9.9", AppPrefs.getString("latest_client_version", ""));
        Device.server.latestVersion = "";
    }

    @Test
    public void clockFarOffTheServersShowsTheTimeDialog() throws Exception {
        Device.mainScreen();
        // within the limits: 4 minutes behind the server, 10 minutes ahead of it
        for (long offset : new long[] {4 * 60000, -10 * 60000}) {
            Device.server.clockOffsetMillis = offset;
            Device.server.sendTo("fay", "STR", "", String.valueOf(Device.server.time()));
            handled();
            assertFalse(Device.isTop(TimeSyncDialogActivity.class));
        }
        // 12 minutes ahead of the server
        Device.server.clockOffsetMillis = -12 * 60000;
        Device.server.sendTo("fay", "STR", "", String.valueOf(Device.server.time()));
        Device.idleUntil("the time dialog", () -> Device.isTop(TimeSyncDialogActivity.class));
        assertTrue(Device.texts(Device.top()).contains(Device.top().getString(R.string.time_check_title)));
        Device.server.clockOffsetMillis = 0;
    }

    @Test
    public void sessionStartTextColourAndRoomLimitsAreStored() throws Exception {
        Device.mainScreen();
        Device.server.sendTo("fay", "SEG", "16711680", "0", "1");
        Device.server.sendTo("fay", "ACS", "5", "50", "30");
        handled();
        assertEquals(16711680, AppPrefs.getInt("text_colour", 0));
        assertEquals(5, AppPrefs.getInt("rooms_max_active", 0));
        assertEquals(50, AppPrefs.getInt("rooms_listing_limit", 0));
        assertEquals(30 * 60 * 1000L, AppPrefs.prefs.getLong("rooms_decay_time", 0));
    }

    /** Waits until the app has handled what the server sent so far: the session start comes last. */
    private static void handled() throws Exception {
        String marker = String.valueOf(System.nanoTime());
        Device.server.sendTo("fay", "SST", marker);
        Device.idleUntil("the session start stored", () -> AppPrefs.prefs.getLong("session_start_timestamp", 0) == Long.parseLong(marker));
    }

    /** The phone changes networks; the app connects and logs in again. */
    private static void reconnect() {
        int logins = Device.server.received("LI2").size();
        Device.switchNetwork();
        Device.idleUntil("the login again", () -> Device.server.received("LI2").size() > logins
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
        for (int i = 0; i < 20; i++) {
            Device.idle();
        }
    }

    private static void assertAlert(Class<? extends Activity> dialog, String title, String text) {
        Device.idleUntil("the alert " + text, () -> Device.isTop(dialog) && Device.texts(Device.top()).contains(text));
        Device.show(Device.top());
        assertTrue(Device.texts(Device.top()).contains(title));
        Device.tap(Device.top(), Device.top().getString(android.R.string.ok));
        Device.idleUntil("the alert closed", () -> !Device.isTop(dialog));
    }

    /** A push as the chat server has Firebase deliver it to this user. */
    private static Map<String, String> push(String type, String sender, String message, String rawMessage, String messageId) {
        Map<String, String> data = new HashMap<>();
        data.put("receiverJid", "fay@chat.example");
        data.put("type", type);
        data.put("senderJid", sender + "@chat.example");
        data.put("nickname", Device.server.account(sender).displayName);
        data.put("title", "Chatter");
        data.put("message", message);
        if (rawMessage != null) {
            data.put("rawMessage", rawMessage);
            data.put("messageId", messageId);
            data.put("contactType", "0");
        }
        return data;
    }
}
