/*
 * Adapter that forwards a purchase-history result or an error code from the manager's query
 * machinery to a plain QueryCallback.
 */
package app.billing;

import app.billing.offer.Purchase;

import java.util.List;

public class PurchaseHistoryCallback extends PurchaseManager.QueryCallbackBase {
    public final PurchaseManager.QueryCallback callback;

    public PurchaseHistoryCallback(PurchaseManager purchaseManager, List<Sku> querySkus, PurchaseManager.QueryCallback callback) {
        // QueryCallbackBase is an inner class of PurchaseManager, so this qualified super call
        // binds the given manager as its enclosing instance.
        purchaseManager.super(querySkus);
        this.callback = callback;
    }

    @Override
    public void onPurchaseHistory(List<Purchase> purchases) {
        callback.onPurchasesReceived(purchases);
    }

    @Override
    public void onError(int responseCode) {
        callback.onQueryError(responseCode);
    }
}
