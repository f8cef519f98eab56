/*
 * Pairs a SKU with a Play Billing library Purchase and gives value equality over both fields.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public final class PurchaseRecord {

  public final Purchase detail;

  public PurchaseRecord(Sku productKey, Purchase detail) {
    this.productKey = productKey;
    this.detail = detail;
  }

  public final Sku productKey;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PurchaseRecord that = (PurchaseRecord) o;

    if (!productKey.equals(that.productKey)) {
      return false;
    }
    return detail.equals(that.detail);
  }

  @Override
  public int hashCode() {
    int result = productKey.hashCode();
    // Combines both hashes with the usual multiplier of 31. Both fields must be non-null, because
    // equals and hashCode dereference them.
    result = 31 * result + detail.hashCode();
    return result;
  }
}
