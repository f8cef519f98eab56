package app.billing.offer;

import android.os.Parcelable;

/**
 * A purchasable offer joined with the product details fetched for its Sku.
 */
public interface Purchase extends Offer, Parcelable {
  /**
   * Mark the purchase as selected.
   *
   * @param selected flag indicating if the {@link Purchase} has been selected
   */
  void setSelected(boolean selected);

  /**
   * A string describing the price of this purchase.
   *
   * @return the price str
   */
  String getPrice();

  /**
   * Gets the title of the product.
   */
  String getTitle();
}
