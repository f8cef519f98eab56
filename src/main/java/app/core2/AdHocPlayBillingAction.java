/*
 * Carries the details of one ad-hoc Play billing purchase and, when launched, hands all five
 * values to the billing dialog activity. Instances compare by value over all five fields, and
 * hashCode combines the same five.
 */
package app.core2;

import android.app.Activity;

import app.billing.offer.Purchase;

import im.twogo.godroid.activities.dialogs.AdHocPlayBillingDialogActivity;

/**
 * @brief An activity initiator to show a dialog for an ad-hoc Google Play billing purchase.
 */
public final class AdHocPlayBillingAction extends ActivityAction {

    public AdHocPlayBillingAction(Purchase source, String skuId, String title, String message, String priceText) {
        this.source = source;
        this.skuId = skuId;
        this.title = title;
        this.message = message;
        this.priceText = priceText;
    }

    @Override
    public void launch(Activity activity) {
        // Passes the fields in the order the constructor received them. They are read at call
        // time, so changes to the public fields before launch reach the dialog.
        AdHocPlayBillingDialogActivity.startActivity(activity, source, skuId, title, message, priceText);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        AdHocPlayBillingAction other = (AdHocPlayBillingAction) o;

        // Every field is dereferenced here and in hashCode, so all five must be non-null.
        if (!source.equals(other.source)) return false;

        if (!skuId.equals(other.skuId)) return false;

        if (!title.equals(other.title)) return false;

        if (!message.equals(other.message)) return false;

        return priceText.equals(other.priceText);

    }

    @Override
    public int hashCode() {
        int result = source.hashCode();
        result = 31 * result + skuId.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + message.hashCode();
        result = 31 * result + priceText.hashCode();
        return result;
    }

    public Purchase source;
    public String skuId;
    public String title;
    public String message;
    public String priceText;
}
