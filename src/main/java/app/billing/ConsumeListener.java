/*
 * Handles the billing library's answer to a consume request: on success it looks up the stored
 * purchase for the token and reports its product id and the token to the server as a low-priority
 * "PSP" command whose reply is ignored. Failed consumes and unknown tokens send nothing.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

import java.io.UnsupportedEncodingException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConsumeListener implements ConsumeResponseListener {
    public final PurchaseManager manager;

    public ConsumeListener(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Zero is the billing library's OK code; any other result returns without sending.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        try {
            PurchaseToken productInfo = BillingManager.findPurchase(purchaseToken);
            if (productInfo == null) {
                return;
            }
            String productId = productInfo.productKey.skuId;
            CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "PSP", productId, purchaseToken);
        } catch (UnsupportedEncodingException uee) {
            FirebaseCrashlytics.getInstance().recordException(uee);
        }
    }
}
