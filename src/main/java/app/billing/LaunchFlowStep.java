/*
 * Posts a ProcessingNotifier, which runs only after this method returns, then asks PurchaseManager
 * to launch the store purchase for the offer's SKU id and type code from the stored activity.
 */
package app.billing;

public class LaunchFlowStep implements Runnable {

  public final LaunchFlowRunnable owner;

  public LaunchFlowStep(LaunchFlowRunnable runnable) {
    owner = runnable;
  }

  @Override
  public void run() {
    owner.manager.handler.post(new ProcessingNotifier(owner.manager));

    owner
        .manager
        .billingDelegate
        .launchPurchase(
            new PurchaseLaunchRequest(
                owner.manager.billingDelegate,
                null,
                owner.purchase.getSku().skuId,
                owner.purchase.getSku().type.code,
                owner.activity));
  }
}
