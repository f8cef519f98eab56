/*
 * Tells the manager's listener, if one is set, that a purchase is being processed; otherwise it
 * does nothing.
 */
package app.billing;

public class ProcessingNotifier implements Runnable {

  public final BillingManager manager;

  public ProcessingNotifier(BillingManager target) {
    manager = target;
  }

  @Override
  public void run() {
    if (manager.listener != null) {
      manager.listener.onProcessingPurchase();
    }
  }
}
