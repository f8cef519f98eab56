/*
 * Reports a finished purchase. It tells the listener, if one is set, which SKU was processed, then
 * enqueues a GoAlertAction with the purchase data and signature, so the alert is queued even when
 * there is no listener.
 */
package app.billing;

import app.chat.MessageDispatcher;
import app.core2.GoAlertAction;

public class PurchaseProcessedNotifier implements Runnable {
  public final BillingManager manager;

  public final Sku productKey;

  public final String purchaseData;

  public final String signature;

  public PurchaseProcessedNotifier(
      BillingManager billingManager, Sku productKey, String purchaseData, String signature) {
    this.manager = billingManager;
    this.productKey = productKey;
    this.purchaseData = purchaseData;
    this.signature = signature;
  }

  @Override
  public void run() {
    if (manager.listener != null) {
      manager.listener.onPurchaseProcessed(productKey);
    }

    final GoAlertAction alertAction = new GoAlertAction(purchaseData, signature);
    MessageDispatcher.INSTANCE.enqueue(alertAction, false);
  }
}
