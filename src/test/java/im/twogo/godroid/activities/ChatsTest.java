package im.twogo.godroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.core2.ChatDatabase;
import app.core2.Jid;
import chat.unseen.UnseenChatsTracker;
import fragments.ActiveChatsFragment;
import fragments.ContactsFragment;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.gomatch.R;
import standin.ChatServer;
import views.ChatInputView;

/**
 * The matches, the chats and text messages of a signed-in user, with other users on the server
 * (each test its own) acting through their own protocol connections.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("carol")
public class ChatsTest {

    @Test
    public void aNewMatchShowsWithItsNameAndPresence() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("erin", "erin-password", "Erin Example");
        Device.server.addMatch("carol", "erin");
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        Device.idleUntil("Erin in the matches list", () -> row(list(main, ContactsFragment.class), "Erin Example") != null);

        ProtocolClient erin = ProtocolClient.login("erin", "erin-password");
        Device.idleUntil("Erin online", () -> presence("erin") == ContactItem.Presence.ONLINE);
        erin.close();
        Device.idleUntil("Erin offline", () -> presence("erin") == ContactItem.Presence.OFFLINE);
    }

    @Test
    public void aMatchRemovedOnTheServerGoes() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("frank", "frank-password", "Frank Example");
        Device.server.addMatch("carol", "frank");
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        Device.idleUntil("Frank in the matches list", () -> row(list(main, ContactsFragment.class), "Frank Example") != null);

        Device.server.removeMatch("frank", "carol");
        Device.idleUntil("Frank gone from the matches list", () -> row(list(main, ContactsFragment.class), "Frank Example") == null);
        assertEquals(null, ContactRepository.INSTANCE.getContact(Jid.fromUsername("frank")));
    }

    @Test
    public void textMessagesGoBothWaysWithReceipts() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("gina", "gina-password", "Gina Example");
        Device.server.addMatch("carol", "gina");
        ProtocolClient gina = ProtocolClient.login("gina", "gina-password");
        PrivateChatActivity chat = openChat(main, "Gina Example");

        send(chat, "Hello Gina");
        ProtocolClient.Command m2 = gina.await("M2");
        assertEquals("carol", m2.args[1]);
        assertEquals("Hello Gina", m2.args[4]);
        ChatServer.Received sent = Device.server.received("M2").get(Device.server.received("M2").size() - 1);
        assertEquals("carol", sent.username);
        assertTrue(Long.parseLong(sent.args[2]) >= 1000); // an id of the range M2GIRR gave
        Device.idleUntil("the message acknowledged", () -> status(chat, "Hello Gina") == R.drawable.sent);

        gina.send("M2R", "0", "carol", m2.args[2], "0");
        Device.idleUntil("the message delivered", () -> status(chat, "Hello Gina") == R.drawable.delivered);
        gina.send("M2RE", "0", "carol", m2.args[2]);
        Device.idleUntil("the message read", () -> status(chat, "Hello Gina") == R.drawable.read);

        gina.send("M2", "0", "carol", "5001", "Hi Carol");
        Device.idleUntil("Gina's answer in the chat", () -> Device.texts(chat).contains("Hi Carol"));
        // the open chat stores and reads it at once: Gina learns both
        assertEquals("5001", gina.await("M2DE").args[2]);
        assertEquals("5001", gina.await("M2RE").args[2]);

        mainScreen();
        tab(main, MainActivity.CHATS_TAB_POSITION);
        Device.idleUntil("the chat in the chats list with its last message",
                () -> row(list(main, ActiveChatsFragment.class), "Gina Example") != null
                        && textsOf(row(list(main, ActiveChatsFragment.class), "Gina Example")).contains("Hi Carol"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("lena", "lena-password", "Lena Example");
        Device.server.addMatch("carol", "lena");
        PrivateChatActivity chat = openChat(main, "Lena Example");
        ChatInputView input = chat.findViewById(R.id.chat_input_view);

        input.getEditText().setText("   ");
        Device.idle();
        touch(input.sendButton);
        assertFalse(input.sendButton.isEnabled());
        assertEquals("   ", input.getEditText().getText().toString());
        for (ChatServer.Received m2 : Device.server.received("M2")) {
            assertFalse(m2.args[1].equals("lena"));
        }
    }

    @Test
    public void aMessageToAnOfflineUserReachesThemWhenTheyLogIn() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("mona", "mona-password", "Mona Example");
        Device.server.addMatch("carol", "mona");
        PrivateChatActivity chat = openChat(main, "Mona Example");

        send(chat, "Are you there?");
        Device.idleUntil("the message acknowledged", () -> status(chat, "Are you there?") == R.drawable.sent);

        ProtocolClient mona = ProtocolClient.login("mona", "mona-password");
        ProtocolClient.Command m2 = mona.await("M2");
        assertEquals("Are you there?", m2.args[4]);
        mona.send("M2R", "0", "carol", m2.args[2], "0");
        Device.idleUntil("the message delivered", () -> status(chat, "Are you there?") == R.drawable.delivered);
    }

    @Test
    public void aMessageToSomeoneNoLongerMatchedFails() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("nora", "nora-password", "Nora Example");
        Device.server.addMatch("carol", "nora");
        ProtocolClient nora = ProtocolClient.login("nora", "nora-password");
        nora.send("M2", "0", "carol", "6001", "Bye");
        Device.idleUntil("Nora's message stored", () -> nora.received("M2DE").size() == 1);
        Device.server.removeMatch("nora", "carol");
        Device.idleUntil("Nora gone", () -> presence("nora") == null);

        tab(main, MainActivity.CHATS_TAB_POSITION);
        Device.idleUntil("the chat with Nora in the chats list", () -> row(list(main, ActiveChatsFragment.class), "nora") != null);
        click(list(main, ActiveChatsFragment.class), "nora");
        Device.idleUntil("the chat with Nora", () -> Device.isTop(PrivateChatActivity.class));
        PrivateChatActivity chat = (PrivateChatActivity) Device.top();
        send(chat, "Why?");
        Device.idleUntil("the message refused", () -> status(chat, "Why?") == R.drawable.failed);
        assertTrue(nora.received("M2").isEmpty());
    }

    @Test
    public void aNewChatShowsInTheChatsListUnseenAndCloseChatTakesItOff() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("olga", "olga-password", "Olga Example");
        Device.server.addMatch("carol", "olga");
        Device.idleUntil("Olga a contact", () -> presence("olga") != null);
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        int unseen = UnseenChatsTracker.INSTANCE.unseenCount;

        ProtocolClient olga = ProtocolClient.login("olga", "olga-password");
        olga.send("M2", "0", "carol", "7001", "Hello from Olga");
        olga.send("M2", "0", "carol", "7002", "Anyone?");
        Device.idleUntil("both stored", () -> olga.received("M2DE").size() == 2);
        Device.idleUntil("one more unseen chat, on the chats tab's icon", () -> UnseenChatsTracker.INSTANCE.unseenCount == unseen + 1
                && icon(main.tabs.getTabAt(MainActivity.CHATS_TAB_POSITION).getIcon()) == R.drawable.ic_chat_icon_inactive_notification_24);

        tab(main, MainActivity.CHATS_TAB_POSITION);
        Device.idleUntil("Olga's chat with its last message", () -> row(list(main, ActiveChatsFragment.class), "Olga Example") != null
                && textsOf(row(list(main, ActiveChatsFragment.class), "Olga Example")).contains("Anyone?"));
        assertEquals(0, UnseenChatsTracker.INSTANCE.unseenCount);
        assertEquals(R.drawable.ic_chat_icon_active_24, icon(main.tabs.getTabAt(MainActivity.CHATS_TAB_POSITION).getIcon()));

        contextMenu(list(main, ActiveChatsFragment.class), "Olga Example", "Close chat");
        Device.idleUntil("Olga's chat closed", () -> row(list(main, ActiveChatsFragment.class), "Olga Example") == null);
    }

    @Test
    public void unmatchTakesTheContactOffTheListAndCancelLeavesIt() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("ivan", "ivan-password", "Ivan Example");
        Device.server.addMatch("carol", "ivan");
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        Device.idleUntil("Ivan in the matches list", () -> row(list(main, ContactsFragment.class), "Ivan Example") != null);

        contextMenu(list(main, ContactsFragment.class), "Ivan Example", "Unmatch");
        assertTrue(Device.texts(main).contains("Unmatch Ivan Example? You will not be able to chat any more."));
        Device.tap(main, "Cancel");
        assertTrue(row(list(main, ContactsFragment.class), "Ivan Example") != null);

        contextMenu(list(main, ContactsFragment.class), "Ivan Example", "Unmatch");
        Device.tap(main, "Unmatch");
        Device.idleUntil("Ivan gone", () -> row(list(main, ContactsFragment.class), "Ivan Example") == null);
        assertEquals(null, presence("ivan"));
        assertEquals(0, DatabaseUtils.queryNumEntries(ChatDatabase.db, "Contact", "jid = ?", new String[]{"ivan@chat.example"}));
    }

    @Test
    public void reportAbuseRecordsTheReportAndTheBlock() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("jack", "jack-password", "Jack Example");
        Device.server.addMatch("carol", "jack");
        ReportAbuseActivity report = openReport(main, "Jack Example");
        assertFalse(report.reportButton.isEnabled());
        reportWithOwnWords(report, "Asked for money");
        Device.idleUntil("the block recorded", () -> Device.server.account("carol").blocked.contains("jack"));

        assertEquals(Arrays.asList("carol: 5 Asked for money"), Device.server.account("jack").reports);
        assertFalse(Device.server.account("carol").matches.containsKey("jack"));
        Device.idleUntil("Jack gone from the matches list", () -> Device.isTop(MainActivity.class)
                && row(list(main, ContactsFragment.class), "Jack Example") == null);
    }

    @Test
    public void reportOfAMatchRemovedMeanwhileIsSent() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("rick", "rick-password", "Rick Example");
        Device.server.addMatch("carol", "rick");
        ReportAbuseActivity report = openReport(main, "Rick Example");
        // the match ends while the user fills in the report
        Device.server.removeMatch("rick", "carol");
        Device.idleUntil("Rick no longer a contact", () -> presence("rick") == null);
        reportWithOwnWords(report, "Rude messages");
        Device.idleUntil("the report recorded", () -> Device.server.account("rick").reports.contains("carol: 5 Rude messages"));
    }

    @Test
    public void reportFromTheInviteDialogIsAnswered() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("paul", "paul-password", "Paul Example");
        Device.server.addMatch("carol", "paul");
        Device.idleUntil("Paul a contact", () -> presence("paul") != null);
        InviteReportUserActivity.startActivity(main, Jid.fromUsername("paul"), "Paul Example", 1);
        Device.idleUntil("the report dialog", () -> Device.isTop(InviteReportUserActivity.class));
        InviteReportUserActivity report = (InviteReportUserActivity) Device.top();

        report.radioFake.performClick();
        report.reportButton.performClick();
        Device.idleUntil("the server's answer shown", () -> Device.isTop(GoAlertDialogActivity.class)
                && Device.texts(Device.top()).contains("Paul Example was reported")
                && Device.texts(Device.top()).contains("Thank you. We will look into your report about Paul Example."));
        assertEquals(Arrays.asList("carol: 4"), Device.server.account("paul").reports);
        Device.idleUntil("Paul gone", () -> presence("paul") == null);
    }

    @Test
    public void searchFiltersTheMatchesAndOpensTheChat() throws Exception {
        MainActivity main = mainScreen();
        Device.server.addUser("kate", "kate-password", "Kate Example");
        Device.server.addUser("karl", "karl-password", "Karl Example");
        Device.server.addMatch("carol", "kate");
        Device.server.addMatch("carol", "karl");
        Device.idleUntil("Kate and Karl contacts", () -> presence("kate") != null && presence("karl") != null);
        main.findViewById(R.id.menu_search).performClick();
        Device.idleUntil("the search screen", () -> Device.isTop(SearchActivity.class));
        SearchActivity search = (SearchActivity) Device.top();
        Device.idleUntil("the matches listed", () -> Device.texts(search).contains("Kate Example"));

        search.searchView.setQuery("kat", false);
        Device.idleUntil("only Kate", () -> Device.texts(search).contains("Kate Example") && !Device.texts(search).contains("Karl Example"));

        search.searchView.setQuery("zebra", false);
        Device.idleUntil("nothing found", () -> Device.texts(search).contains("No results"));

        search.searchView.setQuery("kat", false);
        Device.idleUntil("Kate again", () -> Device.texts(search).contains("Kate Example"));
        View kate = searchRow(search, "Kate Example");
        kate.performClick();
        Device.idleUntil("the chat with Kate", () -> Device.isTop(PrivateChatActivity.class));
        assertEquals("kate@chat.example", ((PrivateChatActivity) Device.top()).jid.jid);
    }

    // ----- the user's hands -----

    private static MainActivity mainScreen() {
        Activity main = Device.mainScreen();
        Device.welcomed();
        return (MainActivity) main;
    }

    private static void tab(MainActivity main, int position) {
        main.tabs.getTabAt(position).view.performClick();
        Device.idle();
    }

    private static ListView list(FragmentActivity activity, Class<? extends ListFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return ((ListFragment) fragment).getListView();
            }
        }
        return null;
    }

    /** The row that shows the text, scrolled into view; null when the list has none. */
    private static View row(ListView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (textsOf(list.getAdapter().getView(position, null, list)).contains(text)) {
                if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                    list.setSelection(position);
                    Device.idle();
                }
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void click(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Device.idle();
    }

    /** Long-presses the row and picks the item of its context menu. */
    private static void contextMenu(ListView list, String rowText, String item) {
        Device.contextMenu(row(list, rowText), item);
    }

    private static PrivateChatActivity openChat(MainActivity main, String name) {
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        Device.idleUntil(name + " in the matches list", () -> row(list(main, ContactsFragment.class), name) != null);
        click(list(main, ContactsFragment.class), name);
        Device.idleUntil("the chat with " + name + ", shown", () -> Device.isTop(PrivateChatActivity.class)
                && MessageRepository.INSTANCE.getThread(((PrivateChatActivity) Device.top()).jid.jid).isLoaded());
        return (PrivateChatActivity) Device.top();
    }

    /** Types the text and taps send. */
    private static void send(PrivateChatActivity chat, String text) {
        ChatInputView input = chat.findViewById(R.id.chat_input_view);
        input.getEditText().setText(text);
        Device.idle();
        input.sendButton.performClick();
        Device.idle();
    }

    /** The status icon of the sent message with that text, or 0. */
    private static int status(PrivateChatActivity chat, String text) {
        ListView messages = chat.findViewById(R.id.chat_list);
        View row = row(messages, text);
        if (row == null) {
            return 0;
        }
        TextView time = row.findViewById(R.id.chat_private_message_time);
        return icon(time.getCompoundDrawables()[2]);
    }

    private static int icon(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** A finger's tap on the view (a disabled view takes it without acting). */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Device.idle();
    }

    private static View searchRow(SearchActivity search, String text) {
        ViewGroup list = search.searchList;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The user opens the report screen from the match's row in the matches tab. */
    private static ReportAbuseActivity openReport(MainActivity main, String displayName) {
        tab(main, MainActivity.FRIENDS_TAB_POSITION);
        Device.idleUntil(displayName + " in the matches list", () -> row(list(main, ContactsFragment.class), displayName) != null);
        contextMenu(list(main, ContactsFragment.class), displayName, "Report");
        Device.idleUntil("the report screen", () -> Device.isTop(ReportAbuseActivity.class));
        return (ReportAbuseActivity) Device.top();
    }

    /** The user picks "Something else", writes the reason and sends the report. */
    private static void reportWithOwnWords(ReportAbuseActivity report, String text) {
        report.reportReasonSelector.performClick();
        Device.idle();
        click(Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Something else");
        report.customDescription.setText(text);
        report.reportButton.performClick();
    }

    private static ContactItem.Presence presence(String username) {
        ContactItem contact = ContactRepository.INSTANCE.getContact(Jid.fromUsername(username));
        return contact == null ? null : contact.presence;
    }
}
