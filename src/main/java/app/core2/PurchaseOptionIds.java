/*
 * Lazily creates one shared holder whose atomic counter starts from the stored next SMS purchase
 * option id, with 0 as the default when reading it.
 */
package app.core2;

import java.util.concurrent.atomic.AtomicInteger;

public final class PurchaseOptionIds {

    public static synchronized PurchaseOptionIds getInstance() {
        if(instance == null) {
            instance = new PurchaseOptionIds();
        }

        return instance;
    }

    public PurchaseOptionIds() {
        int nextId = AppPrefs.getInt("next_sms_purchase_option_id", 0);
        this.nextId = new AtomicInteger(nextId);
    }

    public static PurchaseOptionIds instance = null;
    public final AtomicInteger nextId;
}
