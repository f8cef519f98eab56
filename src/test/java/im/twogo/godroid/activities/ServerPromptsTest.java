package im.twogo.godroid.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.core2.ChatDatabase;
import app.fragment.PurchaseDialogFactory;
import app.ui.referral.FacebookReferralFactory;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.ui.rating.PlayStoreConfirmationDialog;
import im.twogo.godroid.ui.rating.RateUsDialogActivity;
import im.twogo.godroid.ui.rating.RateUsExtraFeedbackDialogActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;
import standin.FastlaneCommands;

/**
 * What the server puts on the main screen and asks of the user, with one login: the fastlane tab,
 * the banner ad slot, the SMS and rating prompts and the Facebook referral.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("flora")
public class ServerPromptsTest {

    private static final String USER = "flora";

    /**
     * The server's banner ad slot, fastlane and SMS credit codes (the ad opt-out is offered only
     * where they are), in place before the app asks for them (at login, and 30 s after).
     */
    @Before
    public void serverContent() {
        if (Device.server.smsCreditCodes.isEmpty()) {
            Device.server.smsCreditCodes.add(new String[] {"34567", "R5", "CREDITS", "50"});
        }
        if (Device.server.ads.slots.isEmpty()) {
            Device.server.ads.assign(4, "/6499/example/main_banner", 0);
        }
        if (Device.server.fastlane.entries.isEmpty()) {
            Device.server.fastlane.add("Summer party", "Meet people near you this weekend", "1E88E5", "FFFFFF", 0,
                    "https://news.chat.example/summer", "Read more");
            Device.server.fastlane.add("Profile tips", "Three ways to get more matches", "FFF3E0", "E65100", 1, "", "Open");
        }
    }

    // ----- the fastlane -----

    @Test
    public void fastlaneTabShowsTheServersEntriesAndOpensOne() throws Exception {
        ListView list = fastlaneList();
        assertEquals(Arrays.asList("Summer party", "Profile tips"), titles(list));
        View summer = list.getChildAt(0);
        assertEquals(Color.parseColor("#1E88E5"), ((CardView) summer.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((TextView) summer.findViewById(R.id.title_view)).getCurrentTextColor());
        List<Long> asked = new ArrayList<>();
        for (ChatServer.Received command : Device.server.received("FLELG")) {
            for (String id : command.args) {
                asked.add(Long.valueOf(id));
            }
        }
        assertTrue(asked.containsAll(Device.server.fastlane.entries.keySet()));

        summer.findViewById(R.id.action_button).performClick();
        Device.idleUntil("the entry's web page", () -> Device.isTop(FastlaneWebActivity.class));
        FastlaneCommands.Entry entry = Device.server.fastlane.entries.values().iterator().next();
        assertEquals("https://news.chat.example/summer", Device.top().getIntent().getStringExtra(FastlaneWebActivity.EXTRA_URL));
        Device.idleUntil("FLEAC stored", () -> Device.server.fastlane.opened.getOrDefault(USER, new ArrayList<>()).contains(entry.id));

        // the server takes the fastlane off (FLD): the tab goes and the entries are wiped
        Activity main = Device.mainScreen();
        Device.server.fastlane.withdraw();
        Device.idleUntil("the fastlane tab removed", () -> tabCount(main) == 3);
        assertTrue(ChatDatabase.getFastlaneEntries().isEmpty());
        restoreFastlane();
    }

    @Test
    public void anEmptyListHidesTheFastlaneAndWipesItsEntries() throws Exception {
        fastlaneList();
        Activity main = Device.top();
        Device.server.fastlane.entries.clear();
        Device.server.fastlane.publish();
        Device.idleUntil("the fastlane tab removed", () -> tabCount(main) == 3);
        assertTrue(ChatDatabase.getFastlaneEntries().isEmpty());
        restoreFastlane();
    }

    // ----- the banner ad -----

    @Test
    public void bannerShowsTheAdUnitOfTheServersSlot() {
        Activity main = Device.mainScreen();
        PublisherAdView banner = banner(main);
        assertEquals("/6499/example/main_banner", banner.getAdUnitId());
        assertEquals(AdSize.BANNER, banner.getAdSize());
        assertEquals("4", Device.server.received("AUCG").get(0).args[1]);
    }

    @Test
    public void optingOutInTheSettingsRemovesTheBannerUntilTheServerSendsTheSlotsAgain() throws Exception {
        Activity main = Device.mainScreen();
        banner(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        Device.idleUntil("the opt-out row in the settings", () -> Device.isTop(SettingsActivity.class)
                && Device.texts(Device.top()).contains("Turn off banner ads"));

        // the opt-out (DBA) withdraws the slots (ASD): the row goes, and the banner
        RecyclerView rows = Device.find(Device.top().getWindow().getDecorView(), RecyclerView.class);
        assertEquals("Turn off banner ads", Device.find(rows.getChildAt(0), TextView.class).getText().toString());
        rows.getChildAt(0).performClick();
        Device.idleUntil("the opt-out row gone", () -> !Device.texts(Device.top()).contains("Turn off banner ads"));
        assertTrue(Device.server.ads.withoutAds.contains(USER));
        Device.mainScreen();
        assertEquals(null, Device.find(main.findViewById(R.id.ad_view), PublisherAdView.class));

        // an admin gives the user ads again: the slots' states (ASSU) bring the banner back
        Device.server.ads.withoutAds.remove(USER);
        Device.server.ads.update();
        banner(main);
    }

    private static PublisherAdView banner(Activity main) {
        Device.idleUntil("the banner", () -> Device.find(main.findViewById(R.id.ad_view), PublisherAdView.class) != null);
        return Device.find(main.findViewById(R.id.ad_view), PublisherAdView.class);
    }

    // ----- the server's SMS prompt -----

    @Test
    public void smsPromptConfirmedOpensTheComposerWithTheServersNumberAndText() throws Exception {
        Device.mainScreen();
        Device.install("com.example.messages", filter("smsto", Intent.ACTION_SEND, Intent.ACTION_VIEW));
        String id = Device.server.prompts.askForSms(USER, "+27820001111", "CREDITS", "Free credits",
                "Send one SMS to get 10 credits.", "Send", "Not now");
        Device.idleUntil("the SMS prompt", () -> Device.isTop(SmsCustomDialogActivity.class)
                && Device.texts(Device.top()).containsAll(Arrays.asList("Free credits", "Send one SMS to get 10 credits.")));
        int started = Device.otherApps.size();
        Device.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Device.idleUntil("the SMS composer", () -> Device.otherApps.size() > started);
        Intent sms = Device.otherApps.get(started);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("smsto:+27820001111", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches("CREDITS \\d+"));
        assertFalse(Device.server.prompts.smsAnswers.containsKey(id));
    }

    @Test
    public void smsPromptCancelledIsReportedToTheServer() throws Exception {
        Device.mainScreen();
        String id = Device.server.prompts.askForSms(USER, "+27820002222", "JOIN", "Join the club",
                "Send an SMS to join.", "Send", "Not now");
        Device.idleUntil("the SMS prompt", () -> Device.isTop(SmsCustomDialogActivity.class)
                && Device.texts(Device.top()).contains("Send an SMS to join."));
        Device.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        Device.idleUntil("SMSICRR stored", () -> Device.server.prompts.smsAnswers.containsKey(id));
        assertArrayEquals(new String[] {"0"}, Device.server.prompts.smsAnswers.get(id));
    }

    // ----- the rating prompt -----

    @Test
    public void lowRatingAsksForFeedbackAndTheServerStoresBoth() throws Exception {
        String tag = ratingPrompt();
        Device.top().findViewById(R.id.rateUs_starTwo).performClick();
        Device.idleUntil("the feedback dialog", () -> Device.isTop(RateUsExtraFeedbackDialogActivity.class));
        ((EditText) Device.top().findViewById(R.id.rateUsExtraFeedback_editTextView)).setText("Chats load slowly");
        Device.top().findViewById(R.id.rateUsExtraFeedback_submit).performClick();
        Device.idleUntil("the rating stored", () -> Device.server.prompts.ratings.containsKey(tag));
        assertArrayEquals(new String[] {"2", "Chats load slowly"}, Device.server.prompts.ratings.get(tag));
    }

    @Test
    public void highRatingOpensTheStore() throws Exception {
        Device.install("com.android.vending", filter("market", Intent.ACTION_VIEW));
        String tag = ratingPrompt();
        Device.top().findViewById(R.id.rateUs_starFive).performClick();
        Device.idleUntil("the store confirmation", () -> Device.isTop(PlayStoreConfirmationDialog.class));
        int started = Device.otherApps.size();
        Device.top().findViewById(R.id.rateUs_confirmation_okay).performClick();
        Device.idleUntil("the store", () -> Device.otherApps.size() > started);
        Intent store = Device.otherApps.get(started);
        assertEquals("market://details?id=im.twogo.gomatch", store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        Device.idleUntil("the rating stored", () -> Device.server.prompts.ratings.containsKey(tag));
        assertArrayEquals(new String[] {"5", ""}, Device.server.prompts.ratings.get(tag));
    }

    @Test
    public void neverAskAgainIsReportedWithoutARating() throws Exception {
        String tag = ratingPrompt();
        TextView never = Device.top().findViewById(R.id.rateUs_link_dontAskAgainButton);
        ((Spanned) never.getText()).getSpans(0, never.getText().length(), ClickableSpan.class)[0].onClick(never);
        Device.idleUntil("USRD stored", () -> Device.server.prompts.ratingsPutOff.contains(tag));
        assertFalse(Device.server.prompts.ratings.containsKey(tag));
    }

    // ----- the Facebook referral -----

    @Test
    public void referralLinkIsSharedOnFacebookAndTheInviteReported() {
        FragmentActivity main = (FragmentActivity) Device.mainScreen();
        PurchaseDialogFactory.newInstance(new FacebookReferralFactory(7), false).show(main.getSupportFragmentManager(), "referral");
        Device.idleUntil("the referral sheet", () -> Device.texts(main).contains("Share an invite"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (MaterialButton button : buttons(sheet)) {
            if (button.getText().toString().equals("Share an invite")) {
                button.performClick();
            }
        }
        String postId = Device.facebookSharePage();
        Device.idleUntil("CAI stored", () -> !Device.server.prompts.invites.isEmpty());
        String link = Device.server.prompts.referralLinks.get(USER);
        assertEquals(link, Device.facebook.posts.get(postId));
        assertArrayEquals(new String[] {USER, link, "7"}, Device.server.prompts.invites.get(0));
        Device.idleUntil("the sheet's done button", () -> shownButtons(sheet).equals(Arrays.asList("Done")));
        for (MaterialButton button : buttons(sheet)) {
            if (button.getText().toString().equals("Done")) {
                button.performClick();
            }
        }
        Device.idleUntil("the sheet closed", () -> main.getSupportFragmentManager().findFragmentByTag("referral") == null);
    }

    private static List<String> shownButtons(View view) {
        List<String> shown = new ArrayList<>();
        for (MaterialButton button : buttons(view)) {
            if (button.isShown()) {
                shown.add(button.getText().toString());
            }
        }
        return shown;
    }

    private static List<MaterialButton> buttons(View view) {
        List<MaterialButton> found = new ArrayList<>();
        if (view instanceof MaterialButton) {
            found.add((MaterialButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The server's rating prompt, on the main screen: ratings from 4 up are for the store. */
    private static String ratingPrompt() throws Exception {
        Device.mainScreen();
        String tag = Device.server.prompts.askForRating(USER, "Enjoying the app?", "Tell us how we are doing.", 4);
        Device.idleUntil("the rating prompt", () -> Device.isTop(RateUsDialogActivity.class)
                && Device.texts(Device.top()).containsAll(Arrays.asList("Enjoying the app?", "Tell us how we are doing.")));
        return tag;
    }

    private static IntentFilter filter(String scheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    /** The main screen's fastlane tab, selected, once the app has its entries (30 s after login). */
    private static ListView fastlaneList() {
        Activity main = Device.mainScreen();
        Device.idleUntil("the fastlane tab", () -> tabCount(main) == 4);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.FASTLANE_TAB_POSITION).select();
        Device.idleUntil("the fastlane entries", () -> {
            ListView list = main.findViewById(R.id.fastlane_list_view);
            return list != null && list.isShown() && list.getChildCount() == Device.server.fastlane.entries.size();
        });
        return main.findViewById(R.id.fastlane_list_view);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_view)).getText().toString());
        }
        return titles;
    }

    private static int tabCount(Activity main) {
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabCount();
    }

    /** Puts the class's fastlane back on the server and the app, for the class's other tests. */
    private void restoreFastlane() throws Exception {
        serverContent();
        Device.server.fastlane.publish();
        fastlaneList();
    }
}
