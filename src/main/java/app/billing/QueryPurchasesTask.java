package app.billing;

import java.util.LinkedList;
import java.util.List;

public class QueryPurchasesTask implements Runnable {
    public final PurchaseManager manager;

    public QueryPurchasesTask(PurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // In-app and subscription purchases are gathered into one list so the manager receives a
        // single update.
        List<PurchaseRecord> purchases = new LinkedList<>();
        {
            Sku.SkuType type = Sku.SkuType.IN_APP;
            f.a.a.a.m_2.a result = manager.billingClient.b("inapp");
            // A nonzero result code skips this purchase type without failing the whole query.
            if (result.b == 0) {
                List<f.a.a.a.m_2> rawPurchases = result.a;
                for (f.a.a.a.m_2 rawPurchase : rawPurchases) {
                    // A missing productId yields an empty string rather than null.
                    Sku productKey = new Sku(type, rawPurchase.c.optString("productId"));
                    purchases.add(new PurchaseRecord(productKey, rawPurchase));
                }
            }
        }
        f.a.a.a.c_2 client = (f.a.a.a.c_2) manager.billingClient;
        // subscriptions are only queried when the client is ready and supports them
        if ((client.a() ? client.g ? 0 : -2 : -1) == 0) {
            Sku.SkuType type = Sku.SkuType.SUBSCRIPTION;
            f.a.a.a.m_2.a result = manager.billingClient.b("subs");
            if (result.b == 0) {
                List<f.a.a.a.m_2> rawPurchases = result.a;
                for (f.a.a.a.m_2 rawPurchase : rawPurchases) {
                    Sku productKey = new Sku(type, rawPurchase.c.optString("productId"));
                    purchases.add(new PurchaseRecord(productKey, rawPurchase));
                }
            }
        }
        // Called even when both queries fail, passing an empty list.
        manager.callbacks.handlePurchaseUpdate(purchases);
    }
}
