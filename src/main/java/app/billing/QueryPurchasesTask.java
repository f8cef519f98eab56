/*
 * Gathers the purchases the billing client reports as owned, in-app products first and then
 * subscriptions when supported, into one list of PurchaseRecord objects. Each raw purchase is
 * keyed by a Sku of its type and first sku id, and the combined list goes to the manager's
 * callbacks in a single call.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.LinkedList;
import java.util.List;

public class QueryPurchasesTask implements Runnable {
    public final PurchaseManager manager;

    public QueryPurchasesTask(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List<PurchaseRecord> purchases = new LinkedList<>();
        {
            Sku.SkuType type = Sku.SkuType.IN_APP;
            Purchase.PurchasesResult result = manager.billingClient.queryPurchases("inapp");
            // A non-zero code skips this type without stopping the task, so callbacks may receive
            // only subscriptions or an empty list.
            if (result.getResponseCode() == 0) {
                List<Purchase> rawPurchases = result.getPurchasesList();
                for (Purchase rawPurchase : rawPurchases) {
                    List<String> skus = rawPurchase.getSkus();
                    // Only the first sku id is kept: a purchase listing ["gold", "silver"] becomes
                    // Sku(IN_APP, "gold"), and one with no ids gets an empty id instead of
                    // failing.
                    Sku productKey = new Sku(type, skus.isEmpty() ? "" : skus.get(0));
                    purchases.add(new PurchaseRecord(productKey, rawPurchase));
                }
            }
        }
        BillingClient client = manager.billingClient;
        // subscriptions are only queried when the client is ready and supports them
        if (client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == 0) {
            Sku.SkuType type = Sku.SkuType.SUBSCRIPTION;
            Purchase.PurchasesResult result = manager.billingClient.queryPurchases("subs");
            if (result.getResponseCode() == 0) {
                List<Purchase> rawPurchases = result.getPurchasesList();
                for (Purchase rawPurchase : rawPurchases) {
                    List<String> skus = rawPurchase.getSkus();
                    Sku productKey = new Sku(type, skus.isEmpty() ? "" : skus.get(0));
                    purchases.add(new PurchaseRecord(productKey, rawPurchase));
                }
            }
        }
        manager.callbacks.handlePurchaseUpdate(purchases);
    }
}
