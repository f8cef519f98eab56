package im.twogo.godroid.ui.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.billing.BillingManager;
import app.billing.offer.BaseOffer;
import im.twogo.godroid.Device;
import im.twogo.godroid.DeviceTestRunner;
import im.twogo.godroid.activities.GoCreditsActivity;
import im.twogo.gomatch.R;
import standin.ChatServer;

/**
 * What a signed-in user buys: super likes by premium SMS from the promotional card, credits by an
 * SMS code, and the Play Billing offers, whose store can't be reached here. The server's catalogue
 * is set before the user logs in; the SMS composer is the device's messaging app; the network
 * takes its time, as the purchase screen waits for the server's answer behind a loading dialog.
 */
@RunWith(DeviceTestRunner.class)
@Device.SignedIn("frank")
public class SuperLikesAndCreditsTest {

    @Before
    public void device() {
        Device.server.latencyMillis = 50;
        Device.server.deckRetrySeconds = 1;
        Device.server.smsCreditCodes.clear();
        Device.server.smsCreditCodes.add(new String[] {"34567", "R5", "CREDITS", "50"});
        Device.server.billingOffers.clear();
        Device.server.billingOffers.add(new String[] {"PSBOC", "credits_100", "0"});
        Device.server.billingOffers.add(new String[] {"PSBOST", "star_2", "2", "1"});
        Device.server.billingOffers.add(new String[] {"PSBOSU", "subscription_month", "1"});
        Device.messagingApp();
        Device.locationFix(-26.2041, 28.0473);
    }

    @Test
    public void superLikesBoughtBySmsAreGrantedOnlyWhenThePaymentArrives() throws Exception {
        ChatServer.Account gina = SwipeCardsTest.someone("gina", "female", "1993-01-01", "7601");
        mainScreen().getTabAt(0).select();
        Device.idleUntil("Gina's card on top", () -> SwipeCardsTest.topCard().contains("Gina, " + gina.age()));
        Device.drag(SwipeCardsTest.cards(), -SwipeCardsTest.cards().getWidth() * 0.6f, 0);
        Device.idleUntil("the promotional card on top", () -> SwipeCardsTest.topCard().contains("Stand out with super likes"));
        Device.tap(Device.top(), "Get super likes");
        Device.idleUntil("the super likes offer", () -> Device.texts(Device.top()).contains("Choose how many you want."));
        ShadowDialog.getLatestDialog().findViewById(R.id.purchaseTier3).performClick();
        Device.tap(Device.top(), "Buy by SMS");
        Device.idleUntil("the SMS's cost", () -> Device.texts(Device.top()).contains("Buy 20 by SMS"));
        Device.tap(Device.top(), "Continue");
        Device.idleUntil("the messaging app's composer", () -> composed("smsto:00015") != null);

        String order = composed("smsto:00015").getStringExtra("sms_body").substring("SuperLikes ".length());
        assertTrue(Device.server.superLikeOrders.containsKey(order));
        assertEquals(0, Device.server.account("frank").superLikes);
        assertFalse(Device.isTop(OrderConfirmationActivity.class));
        Device.server.superLikesPaid(order);
        Device.idleUntil("the order's confirmation", () -> Device.isTop(OrderConfirmationActivity.class)
                && Device.texts(Device.top()).contains("You now have 20 more super likes."));
        assertEquals(20, Device.server.account("frank").superLikes);
    }

    @Test
    public void creditsAreBoughtBySmsCodeInTheMessagingApp() {
        Activity main = Device.mainScreen();
        Device.welcomed();
        GoCreditsActivity.startActivity(main);
        Device.idleUntil("the SMS codes", () -> Device.isTop(GoCreditsActivity.class)
                && Device.texts(Device.top()).contains("Get 50 credits (R5)"));
        ListView list = Device.top().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Device.idleUntil("the SMS's cost", () -> Device.texts(Device.top()).contains("This SMS costs R5. Send it?"));
        Device.tap(Device.top(), "OK");
        Device.idleUntil("the messaging app's composer", () -> composed("smsto:34567") != null);

        assertTrue(composed("smsto:34567").getStringExtra("sms_body").startsWith("CREDITS "));
        Device.idleUntil("the server's receipt of the code's purchase", () -> !Device.server.received("PSMSCPI").isEmpty());
        assertEquals("34567", Device.server.received("PSMSCPI").get(0).args[0]);
    }

    @Test
    public void playOffersComeFromTheServerAndTheUnreachableStoreIsReported() {
        Activity main = Device.mainScreen();
        Device.welcomed();
        Device.idleUntil("the store's answer reported", () -> !Device.server.received("PSBU").isEmpty());
        assertEquals("3", Device.server.received("PSBU").get(0).args[0]);
        List<String> offers = new ArrayList<>();
        for (BaseOffer offer : BillingManager.INSTANCE.purchaseList) {
            offers.add(offer.getSku().skuId);
        }
        assertEquals(Arrays.asList("credits_100", "star_2", "subscription_month"), offers);

        GoCreditsActivity.startActivity(main);
        Device.idleUntil("the credits screen", () -> Device.isTop(GoCreditsActivity.class)
                && Device.texts(Device.top()).contains("Get 50 credits (R5)"));
        assertTrue(BillingManager.INSTANCE.getPurchases().isEmpty());
        assertTrue(Device.server.received("PSCPI").isEmpty());
        assertTrue(Device.server.received("PSP").isEmpty());
    }

    private static TabLayout mainScreen() {
        Activity main = Device.mainScreen();
        Device.welcomed();
        return Device.find(main.getWindow().getDecorView(), TabLayout.class);
    }

    /** The last SMS the app handed to the messaging app for this recipient, or null. */
    private static Intent composed(String recipient) {
        for (int i = Device.otherApps.size() - 1; i >= 0; i--) {
            Intent intent = Device.otherApps.get(i);
            if (intent.getData() != null && recipient.equals(intent.getData().toString())) {
                return intent;
            }
        }
        return null;
    }
}
