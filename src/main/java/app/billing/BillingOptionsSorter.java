/*
 * Runs on the main thread after the store reports offer details. It sorts them by ascending
 * amount, installs them as the manager's purchases and completes a waiting server purchase whose
 * SKU is now present. It then posts an OptionsUpdateNotifier so the listener sees the new list.
 */
package app.billing;

import app.billing.offer.Purchase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BillingOptionsSorter implements Runnable {

  public BillingOptionsSorter(
      BillingManager.BillingQueryCallback billingCallback, List<Purchase> list) {
    this.callback = billingCallback;
    this.list = list;
  }

  public final BillingManager.BillingQueryCallback callback;

  public final List<Purchase> list;

  @Override
  public void run() {
    /*Sort the list, then figure out if any item's detail is pending.*/
    /*对列表进行排序，然后确定任何item的详细信息是否处于挂起状态*/
    Collections.sort(
        list,
        new Comparator<Purchase>() {
          @Override
          public int compare(final Purchase lhs, final Purchase rhs) {
            // Equal amounts compare as 0, and Collections.sort is stable, so tied offers keep the
            // store's order.
            return lhs.getAmount() < rhs.getAmount() ? -1 : lhs.getAmount() > rhs.getAmount() ? 1 : 0;
          }
        });
    callback.manager.setPurchases(list);

    if (callback.manager.pendingPurchase != null && list != null) {
      Purchase pendingDetail = null;

      for (final Purchase purchase : list) {
        if (purchase.getSku().equals(callback.manager.pendingPurchase.productKey)) {
          pendingDetail = purchase;

          break;
        }
      }

      if (pendingDetail != null) {
        callback.manager.pendingPurchase.pendingDetail = pendingDetail;
        callback.manager.pendingPurchase.run();
        // Cleared only after a match. An unmatched pending purchase waits for the next load.
        callback.manager.pendingPurchase = null;
      }
    }

    callback.manager.handler.post(new OptionsUpdateNotifier(callback.manager));
  }
}
