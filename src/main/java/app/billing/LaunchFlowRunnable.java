package app.billing;

import android.app.Activity;

import app.billing.offer.Purchase;

/**
 * Runs as the task of the logged PSCPI request. It reposts to the main handler so the purchase
 * flow starts on the UI thread.
 */
public class LaunchFlowRunnable implements Runnable {

  public final Activity activity;

  public final BillingManager manager;

  /**
   * A {@link Runnable} that starts the purchase flow for {@code purchase} on the UI thread.
   */
  public LaunchFlowRunnable(BillingManager billingManager, Activity activity, Purchase purchase) {
    this.manager = billingManager;
    this.activity = activity;
    this.purchase = purchase;
  }

  public final Purchase purchase;

  @Override
  public void run() {
    manager.handler.post(new LaunchFlowStep(this));
  }
}
