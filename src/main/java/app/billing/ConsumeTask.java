package app.billing;

import android.text.TextUtils;

import java.util.concurrent.Executors;

public class ConsumeTask implements Runnable {
    public final PurchaseManager manager;
    public final String purchaseToken;
    public final f.a.a.a.k_2 listener;

    public ConsumeTask(PurchaseManager manager, String purchaseToken, f.a.a.a.k_2 listener) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.listener = listener;
    }

    @Override
    public void run() {
        f.a.a.a.c_2 client = (f.a.a.a.c_2) manager.billingClient;
        // A client that is not ready reports -1, but execution continues and the token is still
        // checked and possibly submitted.
        if (!client.a()) {
            listener.a(-1, null);
        }
        // Null or empty tokens report code 5 without any request being queued.
        if (TextUtils.isEmpty(purchaseToken)) {
            f.a.a.b.a.f("BillingClient", "Please provide a valid purchase token got from queryPurchases result.");
            listener.a(5, purchaseToken);
        } else {
            f.a.a.a.e_2 consumeRequest = new f.a.a.a.e_2(client, purchaseToken, listener);
            // executor is created lazily on first use
            if (client.j == null) {
                // The pool size comes from a shared constant; the executor is then reused for
                // every later consume request.
                client.j = Executors.newFixedThreadPool(f.a.a.b.a.a);
            }
            client.j.submit(consumeRequest);
        }
    }
}
