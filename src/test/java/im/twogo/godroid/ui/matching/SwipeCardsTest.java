package im.twogo.godroid.ui.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.chat.MatchProfile;
import app.chat.SwipeRepository;
import app.core2.ChatDatabase;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ProtocolClient;
import im.twogo.godroid.activities.MainActivity;
import im.twogo.godroid.activities.PrivateChatActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * The matching tab of a signed-in user whose device knows where it is: the deck of the other users
 * near her, swiped right and left, a match, an empty deck, the promotional card. Each test swipes
 * away the cards it brought, so the next one starts with an empty deck. The network takes its time:
 * the app counts on a command's "sent" callback running before the server's answer arrives.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("carol")
public class SwipeCardsTest {

    @Before
    public void device() {
        Device.server.latencyMillis = 50;
        Device.server.deckRetrySeconds = 1;
        Device.locationFix(-26.2041, 28.0473);
    }

    @Test
    public void cardsShowTheOthersAndSwipesLikeOrDislikeThem() {
        ChatServer.Account bob = someone("bob", "male", "1990-03-01", "7101");
        ChatServer.Account dave = someone("dave", "male", "1992-06-15", "7102");
        dave.voiceIntroId = "5102";
        dave.voiceIntroKey = "k5102";
        dave.voiceIntroMillis = 7000;
        matchingTab();
        Device.idleUntil("Bob's card on top", () -> topCard().contains(nameAndAge(bob)));
        Device.idleUntil("Bob's photo asked for", () -> requested("IG", "7101"));
        assertFalse(voiceIntroShown());

        Device.drag(cards(), cards().getWidth() * 0.6f, 0);
        Device.idleUntil("Dave's card on top", () -> topCard().contains(nameAndAge(dave)));
        assertTrue(voiceIntroShown());
        Device.idleUntil("Dave's voice intro asked for", () -> requested("VD", "dave", "5102", "k5102"));
        Device.drag(cards(), -cards().getWidth() * 0.6f, 0);
        Device.idleUntil("both swipes confirmed", () -> topCard().contains("Stand out with super likes") && pendingSwipes() == 0);

        assertEquals("like", Device.server.account("carol").swipes.get("bob"));
        assertEquals("dislike", Device.server.account("carol").swipes.get("dave"));
        for (MatchProfile profile : SwipeRepository.INSTANCE.getUnswipedProfiles()) {
            assertFalse(profile.jid.jid.startsWith("bob@") || profile.jid.jid.startsWith("dave@"));
        }
        clearDeck();
    }

    @Test
    public void aLikeOfSomeoneWhoLikedTheUserIsAMatch() {
        ChatServer.Account account = someone("mia", "female", "1994-02-10", "7201");
        ProtocolClient mia = ProtocolClient.login("mia", "mia-password");
        mia.send("SWR", "1", "carol", "0", "", "", "", "");
        mia.await("SWRR");
        matchingTab();
        Device.idleUntil("Mia's card on top", () -> topCard().contains(nameAndAge(account)));
        Device.drag(cards(), cards().getWidth() * 0.6f, 0);
        Device.idleUntil("the match screen", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("You and Mia like each other. 1 km away."));
        assertEquals("carol", mia.await("C").args[1]);
        assertTrue(Device.server.account("mia").matches.containsKey("carol"));

        Device.top().findViewById(R.id.bttnSendMessage).performClick();
        Device.idleUntil("the chat with Mia", () -> Device.isTop(PrivateChatActivity.class) && Device.texts(Device.top()).contains("Mia"));
        Activity main = Device.mainScreen();
        Device.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(1).select();
        Device.idleUntil("Mia in the matches", () -> Device.texts(main).contains("Mia"));
        mia.close();
        clearDeck();
    }

    @Test
    public void aDislikeOfSomeoneWhoLikedTheUserIsNoMatch() {
        ChatServer.Account account = someone("nina", "female", "1995-08-20", "7301");
        ProtocolClient nina = ProtocolClient.login("nina", "nina-password");
        nina.send("SWR", "1", "carol", "0", "", "", "", "");
        nina.await("SWRR");
        matchingTab();
        Device.idleUntil("Nina's card on top", () -> topCard().contains(nameAndAge(account)));
        Device.drag(cards(), -cards().getWidth() * 0.6f, 0);
        Device.idleUntil("the dislike confirmed", () -> !topCard().contains(nameAndAge(account)) && pendingSwipes() == 0);

        assertTrue(Device.isTop(MainActivity.class));
        assertFalse(Device.server.account("carol").matches.containsKey("nina"));
        assertTrue(nina.received("C").isEmpty());
        nina.close();
        clearDeck();
    }

    @Test
    public void anEmptyDeckShowsNoCardsAndIsAskedForAgain() {
        matchingTab();
        Device.idleUntil("the empty deck", SwipeCardsTest::emptyDeck);
        int asked = Device.server.received("SWLG").size();

        ChatServer.Account omar = someone("omar", "male", "1989-11-30", "7401");
        Device.idleUntil("Omar's card, once the app asked again", () -> topCard().contains(nameAndAge(omar)));
        assertTrue(Device.server.received("SWLG").size() > asked);
        clearDeck();
        int cleared = Device.server.received("SWLG").size();
        Device.idleUntil("the deck asked for again and answered empty", () -> Device.server.received("SWLG").size() > cleared + 1 && emptyDeck());
    }

    @Test
    public void aLikeOfThePromotionalCardOffersSuperLikes() {
        ChatServer.Account pia = someone("pia", "female", "1991-04-04", "7501");
        matchingTab();
        Device.idleUntil("Pia's card on top", () -> topCard().contains(nameAndAge(pia)));
        Device.drag(cards(), -cards().getWidth() * 0.6f, 0);
        Device.idleUntil("the promotional card on top", () -> topCard().contains("Stand out with super likes"));
        Device.drag(cards(), cards().getWidth() * 0.6f, 0);
        Device.idleUntil("the super likes offer", () -> Device.isTop(ViewModelActivity.class)
                && Device.texts(Device.top()).contains("Buy by SMS"));
        assertEquals(0, Device.server.account("carol").superLikes);
    }

    /** Another user near the device's position (1 km away), with a profile photo. */
    public static ChatServer.Account someone(String username, String gender, String birthday, String photo) {
        ChatServer.Account account = Device.server.addUser(username, username + "-password",
                username.substring(0, 1).toUpperCase() + username.substring(1));
        account.gender = gender;
        account.birthday = birthday;
        account.profileImageId = photo;
        account.latitude = -26.2100;
        account.longitude = 28.0500;
        return account;
    }

    /** What a card shows of the user at its top. */
    private static String nameAndAge(ChatServer.Account account) {
        return account.displayName + ", " + account.age();
    }

    /** The main screen on its matching tab. */
    private static void matchingTab() {
        Activity main = Device.mainScreen();
        Device.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
        Device.idle();
    }

    public static CardStackView cards() {
        return Device.find(Device.top().getWindow().getDecorView(), CardStackView.class);
    }

    /** The texts of the card on top of the stack; none while the stack is hidden. */
    public static List<String> topCard() {
        if (!Device.isTop(MainActivity.class) || !cards().isShown()) {
            return Collections.emptyList();
        }
        CardStackLayoutManager manager = (CardStackLayoutManager) cards().getLayoutManager();
        View top = manager.findViewByPosition(manager.getTopPosition());
        return top == null ? Collections.<String>emptyList() : Device.texts(top);
    }

    /** Whether the top card shows the voice intro's play button. */
    private static boolean voiceIntroShown() {
        CardStackLayoutManager manager = (CardStackLayoutManager) cards().getLayoutManager();
        FloatingActionButton play = Device.find(manager.findViewByPosition(manager.getTopPosition()), FloatingActionButton.class);
        return play != null && play.isShown();
    }

    /**
     * Whether the deck is empty and settled: the screen shows no cards but the images of the
     * loading state, while no fetch and no swipe waits for the server.
     */
    private static boolean emptyDeck() {
        ViewGroup loading = Device.top().findViewById(R.id.match_finding_loading);
        List<MatchProfile> unswiped = SwipeRepository.INSTANCE.getUnswipedProfiles();
        return Device.isTop(MainActivity.class) && !cards().isShown() && loading.getChildAt(0).isShown()
                && !SwipeRepository.INSTANCE.loading && pendingSwipes() == 0 && unswiped != null && unswiped.isEmpty();
    }

    private static boolean requested(String command, String... args) {
        for (ChatServer.Received received : Device.server.received(command)) {
            if ("carol".equals(received.username) && received.args.length >= args.length) {
                boolean same = true;
                for (int i = 0; i < args.length; i++) {
                    same &= args[i].equals(received.args[i]);
                }
                if (same) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The swipes the app stored and the server has not confirmed yet. */
    private static int pendingSwipes() {
        try (Cursor swipes = ChatDatabase.getSwipes()) {
            return swipes == null ? 0 : swipes.getCount();
        }
    }

    /** The user swipes the rest of the deck away to the left, down to its settled empty state. */
    private static void clearDeck() {
        matchingTab();
        while (true) {
            Device.idleUntil("a card or the empty deck", () -> !topCard().isEmpty() || emptyDeck());
            List<String> top = topCard();
            if (top.isEmpty()) {
                return;
            }
            Device.drag(cards(), -cards().getWidth() * 0.6f, 0);
            Device.idleUntil("the card gone", () -> !topCard().equals(top) && pendingSwipes() == 0);
        }
    }
}
