package app.billing.offer;

import app.billing.ProductDetails;

/**
 * Base for the concrete offers; each subclass pairs itself with its own Purchase type.
 */
public abstract class BaseOffer implements Offer {

  /**
   * Construct a {@link Purchase} from an {@link Offer} and the details of the product.
   *
   * @param details the details of the product
   * @return the offer to purchase the product
   */
  public abstract Purchase createPurchase(ProductDetails details);
}
