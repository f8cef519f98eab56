package app.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.offer.BaseOffer;
import app.billing.offer.Purchase;
import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core2.BackgroundExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Talks to the store through the Play Billing client: connects, looks up the store details of the
 * server's offers, launches purchases and hands the purchases the store holds to its callbacks.
 */
public final class PurchaseManager implements BillingClientStateListener, PurchasesUpdatedListener {
    public final BillingClient billingClient;
    public final BillingClientHolder callbacks;
    /**
     * True while the client is connected to the store.
     */
    public volatile boolean ready;
    /**
     * The offers of the last details query, which its results are matched against.
     */
    public List<BaseOffer> offers = Collections.emptyList();

    /**
     * Receives the store's answers for the owner of the manager.
     */
    public abstract static class BillingClientHolder {
        public PurchaseManager manager;

        /**
         * The store's response code of a connection, a purchase flow or a purchase update.
         */
        public abstract void onBillingUpdated(int outcome);

        /**
         * Keeps the token of every purchase the store holds, so the server's answer can find it
         * again, then consumes the in-app purchases; ConsumeListener reports them to the server
         * once consumed. Subscriptions cannot be consumed and are reported at once.
         */
        public void handlePurchaseUpdate(List<PurchaseRecord> purchases) {
            try {
                Set<PurchaseToken> tokens = BillingManager.loadPurchases();
                for (PurchaseRecord record : purchases) {
                    tokens.add(new PurchaseToken(record.productKey, record.detail.getPurchaseToken()));
                }
                BillingManager.savePurchases(tokens);
            } catch (UnsupportedEncodingException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            for (PurchaseRecord record : purchases) {
                String token = record.detail.getPurchaseToken();
                if (record.productKey.type == Sku.SkuType.IN_APP) {
                    new ConsumeTask(manager, token, new ConsumeListener(manager)).run();
                } else {
                    CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "PSP", record.productKey.skuId, token);
                }
            }
        }
    }

    /**
     * Receives the purchases of the offers the store knows.
     */
    public interface PurchaseHistoryListener {
        void onOfferListLoaded(List<Purchase> billingOptions);
    }

    /**
     * Receives the result of one details query.
     */
    public interface QueryCallback {
        void onPurchasesReceived(List<Purchase> purchases);

        void onQueryError(int responseCode);
    }

    /**
     * Turns the store details of the queried skus into purchases of the matching offers.
     */
    public abstract class QueryCallbackBase implements SkuDetailsResponseListener {
        public final List<Sku> skus;

        public QueryCallbackBase(List<Sku> skus) {
            this.skus = skus;
        }

        public abstract void onPurchaseHistory(List<Purchase> purchases);

        public abstract void onError(int responseCode);

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList == null) {
                onError(billingResult.getResponseCode());
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            for (SkuDetails details : detailsList) {
                for (BaseOffer offer : offers) {
                    Sku sku = offer.getSku();
                    if (skus.contains(sku) && sku.skuId.equals(details.getSku())) {
                        purchases.add(offer.createPurchase(new ProductDetails(sku.type, details)));
                    }
                }
            }
            onPurchaseHistory(purchases);
        }
    }

    public PurchaseManager(Context context, BillingClientHolder callbacks) {
        this.callbacks = callbacks;
        callbacks.manager = this;
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public void establishConnection() {
        billingClient.startConnection(this);
    }

    public void teardownConnection() {
        ready = false;
        billingClient.endConnection();
    }

    /**
     * Once connected, the purchases the store holds are handled and the offers are queried, which
     * is what BillingManager left to the connection.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        ready = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        callbacks.onBillingUpdated(billingResult.getResponseCode());
        if (ready) {
            BackgroundExecutor.INSTANCE.execute(new QueryPurchasesTask(this));
            BillingManager.INSTANCE.queryProductDetails();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        ready = false;
    }

    /**
     * A finished purchase flow. The store's purchases are queried again, which gives each one
     * its type.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        callbacks.onBillingUpdated(billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BackgroundExecutor.INSTANCE.execute(new QueryPurchasesTask(this));
        }
    }

    /**
     * Queries the in-app and the subscription offers; the listener gets the purchases of both
     * once both have answered. A type without offers answers at once.
     */
    public void queryPurchaseHistory(List<BaseOffer> offers, final PurchaseHistoryListener listener) {
        this.offers = offers;
        final List<Purchase> loaded = new ArrayList<>();
        QueryCallback callback = new QueryCallback() {
            public int pending = Sku.SkuType.values().length;

            @Override
            public void onPurchasesReceived(List<Purchase> purchases) {
                loaded.addAll(purchases);
                answered();
            }

            @Override
            public void onQueryError(int responseCode) {
                answered();
            }

            public void answered() {
                if (--pending == 0) {
                    listener.onOfferListLoaded(loaded);
                }
            }
        };
        for (Sku.SkuType type : Sku.SkuType.values()) {
            List<Sku> skus = new ArrayList<>();
            List<String> skuIds = new ArrayList<>();
            for (BaseOffer offer : offers) {
                if (offer.getSku().type == type) {
                    skus.add(offer.getSku());
                    skuIds.add(offer.getSku().skuId);
                }
            }
            PurchaseHistoryCallback historyCallback = new PurchaseHistoryCallback(this, skus, callback);
            if (skuIds.isEmpty()) {
                historyCallback.onPurchaseHistory(new ArrayList<Purchase>());
            } else {
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(type.code).build(), historyCallback);
            }
        }
    }

    /**
     * Looks up the store details of the request's sku; the request then starts the purchase flow.
     */
    public void launchPurchase(PurchaseLaunchRequest request) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(request.skuId)).setType(request.skuType).build(), request);
    }
}
