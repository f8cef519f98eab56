package app.billing;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

import java.io.UnsupportedEncodingException;

/**
 * Reacts to consume results; only a zero response code with a known purchase token sends anything.
 */
public class ConsumeListener implements f.a.a.a.k_2 {
    public final PurchaseManager manager;

    public ConsumeListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(int responseCode, String purchaseToken) {
        if (responseCode != 0) {
            return;
        }
        try {
            // A token with no matching purchase is dropped silently, since no product id is
            // available to report.
            PurchaseToken productInfo = BillingController.findPurchase(purchaseToken);
            if (productInfo == null) {
                return;
            }
            String productId = productInfo.productKey.skuId;
            // Sent with responses ignored and low priority, only while logged in.
            CommandSender.sendMessage(null, null, ConnectionManager.LOGGED_IN, CommandSender.ResponsePolicy.IGNORE, QueuedTask.Priority.LOW_PRIORITY, "PSP", productId, purchaseToken);
        } catch (UnsupportedEncodingException uee) {
            f.e.d.h.d_2.a().c(uee);
        }
    }
}
