/*
 * A value type for one stored purchase: a SKU plus its store token, with equality over both.
 * fromString parses the comma-joined form written by BillingManager.savePurchases.
 */
package app.billing;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.billing.Sku.SkuType;
import app.core2.AppUtils2;

public final class PurchaseToken {

  public final Sku productKey;

  public final String token;

  public PurchaseToken(Sku productKey, String token) {
    this.productKey = productKey;
    this.token = token;
  }

  public static PurchaseToken fromString(String stringRep) throws UnsupportedEncodingException {
    final Sku productKey;
    final String token;
    if (!AppUtils2.isNotEmpty(stringRep)) {
      throw new IllegalArgumentException("stringRep must have a value.");
    }

    String[] segmentedParams = stringRep.split(",");
    // Exactly three segments are required. split drops trailing empty strings, so "c,gold," yields
    // only two parts and is rejected.
    if (segmentedParams.length != 3) {
      throw new IllegalArgumentException("stringRep must consist of 3 sub-params.");
    }

    final SkuType productType = SkuType.fromCode(segmentedParams[0]);
    productKey = new Sku(productType, segmentedParams[1]);
    // Reverses the URL encoding applied when saving, so "a%2Cb" becomes "a,b".
    token = URLDecoder.decode(segmentedParams[2], "UTF-8");

    return new PurchaseToken(productKey, token);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PurchaseToken that = (PurchaseToken) o;

    if (!productKey.equals(that.productKey)) {
      return false;
    }
    return token.equals(that.token);
  }

  @Override
  public int hashCode() {
    // Matches equals: the hash uses both the SKU and the token, so two entries with the same SKU
    // but different tokens can coexist in a HashSet.
    int result = productKey.hashCode();
    result = 31 * result + token.hashCode();
    return result;
  }
}
