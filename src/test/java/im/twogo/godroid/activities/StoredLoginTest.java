package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.ChatShareItem;
import app.connection.ConnectionManager;
import app.core2.AppPrefs;
import app.core2.ChatDatabase;
import app.core2.DatabaseQueries;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ui.matching.SwipeCardsTest;
import standin.ChatServer;

/**
 * A user who signed up on this device earlier: the app logs itself in with the stored credentials
 * and opens the main screen, and it comes back by itself when the server drops the connection. The
 * app was updated since: it brings the rows of the older version's database over.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("erin")
public class StoredLoginTest {

    private static final String IVY = "ivy@" + ChatServer.DOMAIN;

    @Test
    public void storedCredentialsLogInAndOpenTheMainScreen() {
        Device.mainScreen();
        Device.show(Device.top());

        assertEquals("erin", Device.server.received("LI2").get(0).args[0]);
        assertFalse(Device.server.sessionsOf("erin").isEmpty());
        assertEquals("erin@" + ChatServer.DOMAIN, AppPrefs.getString("user_jid", ""));
    }

    /**
     * The older version's database: Erin's chat with Ivy (a message and a photo not yet
     * downloaded), Ivy as an invited contact with no name yet and her profile, and the profile of
     * Fay, who used the device before; neither profile has an age.
     */
    public static void beforeStart(Application app) {
        File file = app.getDatabasePath("chat.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase older = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[] {DatabaseQueries.CREATE_CONTACT_TABLE, DatabaseQueries.CREATE_CONTACT_PROFILE_TABLE,
                DatabaseQueries.CREATE_USER_PROFILE_TABLE, DatabaseQueries.CREATE_MESSAGE_TABLE, DatabaseQueries.CREATE_SHARE_TABLE,
                DatabaseQueries.CREATE_ACTIVE_CHAT_TABLE, DatabaseQueries.CREATE_MESSAGE_ID_RANGE_TABLE}) {
            older.execSQL(table);
        }
        String erin = "erin@" + ChatServer.DOMAIN;
        older.insert("Contact", null, row("localUserId", erin, "jid", IVY, "contactType", "INVITE"));
        older.insert("ContactProfile", null, row("localUserId", erin, "jid", IVY, "displayName", "Ivy"));
        older.insert("UserProfile", null, row("jid", "fay@" + ChatServer.DOMAIN, "displayName", "Fay"));
        older.insert("Message", null, row("localUserId", erin, "chatId", IVY, "senderId", IVY, "messageText", "See you at eight",
                "msgType", "CHAT_RECEIVED", "msgState", "INCOMING_READ_CONFIRMED"));
        older.insert("Message", null, row("localUserId", erin, "chatId", IVY, "senderId", IVY, "shareId", "s1",
                "msgType", "SHARE_RECEIVED", "msgState", "INCOMING_READ_CONFIRMED"));
        older.insert("Share", null, row("localUserId", erin, "shareId", "s1", "shareType", ChatShareItem.ShareType.IMAGE.getCode(),
                "length", "2048", "shareState", "NEW_OFFER"));
        older.setVersion(24);
        older.close();
    }

    private static ContentValues row(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return values;
    }

    @Test
    public void olderDatabaseIsBroughtOverWhole() {
        Device.mainScreen();

        assertEquals(1, DatabaseUtils.queryNumEntries(ChatDatabase.db, "Contact", "jid = ?", new String[] {IVY}));
        assertEquals(1, DatabaseUtils.queryNumEntries(ChatDatabase.db, "ContactProfile", "jid = ?", new String[] {IVY}));
        assertEquals(1, DatabaseUtils.queryNumEntries(ChatDatabase.db, "UserProfile", "jid = ?", new String[] {"fay@" + ChatServer.DOMAIN}));
        assertEquals(2, DatabaseUtils.queryNumEntries(ChatDatabase.db, "Message", "chatId = ?", new String[] {IVY}));
        assertEquals(1, DatabaseUtils.queryNumEntries(ChatDatabase.db, "Share", "shareId = ?", new String[] {"s1"}));
    }

    @Test
    public void droppedConnectionComesBackWithTheBanner() {
        Device.locationFix(-26.2041, 28.0473);
        ChatServer.Account ben = SwipeCardsTest.someone("ben", "male", "1990-03-01", "7101");
        MainActivity main = (MainActivity) Device.mainScreen();
        Device.welcomed();
        Device.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
        Device.idleUntil("Ben's card on top", () -> SwipeCardsTest.topCard().contains("Ben, " + ben.age()));
        int logins = Device.server.received("LI2").size();
        try {
            // the server restarts: the connection drops and new ones wait until it is back
            Device.server.holding = true;
            Device.server.disconnect("erin");
            Device.idleUntil("the app to lose the connection", () -> ConnectionManager.INSTANCE.getStoredConnectionState()
                    != ConnectionManager.ConnectionState.CONNECTED);

            // the user likes the card meanwhile: the like can't go out, the banner says so
            Device.drag(SwipeCardsTest.cards(), SwipeCardsTest.cards().getWidth() * 0.6f, 0);
            Device.idleUntil("the banner", () -> main.connWindow.isWindowShowing());
            List<String> banner = new ArrayList<>();
            banner.add(main.connWindow.getText().toString());
            assertEquals(logins, Device.server.received("LI2").size());

            Device.server.holding = false;
            Device.idleUntil("the banner to go", () -> {
                if (main.connWindow.isWindowShowing() && !banner.contains(main.connWindow.getText().toString())) {
                    banner.add(main.connWindow.getText().toString());
                }
                return !main.connWindow.isWindowShowing();
            });

            Device.idleUntil("the login again", () -> ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
            assertEquals(logins + 1, Device.server.received("LI2").size());
            assertFalse(Device.server.sessionsOf("erin").isEmpty());
            assertEquals("Tap to connect", banner.get(0));
            assertTrue(banner.contains("Connected"));
        } finally {
            Device.server.holding = false;
        }
    }
}
