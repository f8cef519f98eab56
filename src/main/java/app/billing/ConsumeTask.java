/*
 * Runnable that starts an asynchronous consume of one purchase token on the manager's billing
 * client, so the request can be queued and run later.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumeTask implements Runnable {
    public final PurchaseManager manager;
    public final String purchaseToken;
    public final ConsumeResponseListener listener;

    public ConsumeTask(PurchaseManager manager, String purchaseToken, ConsumeResponseListener listener) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingClient client = manager.billingClient;
        // Returns at once; the outcome arrives later through the given listener's
        // onConsumeResponse.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
    }
}
