package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * One purchase to launch: the sku and its type code, and the activity the store's purchase flow
 * starts from once the sku's store details have arrived.
 */
public final class PurchaseLaunchRequest implements SkuDetailsResponseListener {
    public final PurchaseManager manager;
    public final String skuId;
    public final String skuType;
    public final Activity activity;

    /**
     * oldSku would name a subscription this purchase replaces; no caller replaces one.
     */
    public PurchaseLaunchRequest(PurchaseManager manager, String oldSku, String skuId, String skuType, Activity activity) {
        this.manager = manager;
        this.skuId = skuId;
        this.skuType = skuType;
        this.activity = activity;
    }

    /**
     * A flow that cannot start is reported with the store's response code; a sku the store does
     * not know counts as unavailable.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (detailsList == null || detailsList.isEmpty()) {
                responseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
            } else {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(detailsList.get(0)).build();
                responseCode = manager.billingClient.launchBillingFlow(activity, params).getResponseCode();
            }
        }
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            manager.callbacks.onBillingUpdated(responseCode);
        }
    }
}
