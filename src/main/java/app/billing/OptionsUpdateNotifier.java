/*
 * Passes the manager's current options, with stored purchases marked selected, to the listener if
 * one is set.
 */
package app.billing;

public class OptionsUpdateNotifier implements Runnable {

  public final BillingManager manager;

  public OptionsUpdateNotifier(BillingManager billingManager) {
    this.manager = billingManager;
  }

  @Override
  public void run() {
    if (manager.listener != null) {
      manager.listener.onBillingOptionsUpdated(manager.getPurchases());
    }
  }
}
