package app.billing.offer;

import android.os.Parcelable;

import app.billing.Sku;

public interface Offer extends Parcelable {
  @Override
  String toString();

  /**
   * The {@link Sku} describing the actual product represented by this offer.
   */
  Sku getSku();

  /**
   * The number associated with this offer.
   */
  int getAmount();

  /**
   * Flag indicating if the offer is active.
   */
  boolean isActive();

  /**
   * An enum describing the offer type.
   */
  enum OfferType {
    /**
     * These int codes are written into parcels by the offer classes, so changing one breaks
     * reading offers written with the old value.
     */
    GOCREDITS(0),
    STAR_LEVELS(1),
    SUBSCRIPTIONS(2);

    public int code;

    OfferType(int code) {
      this.code = code;
    }

    /**
     * Resolve a {@link OfferType} from an int code.
     *
     * @param code the int code associated with the {@link OfferType}
     * @return the associated {@link OfferType}
     * @throws IllegalArgumentException if no {@link OfferType} has this code
     */
    public static OfferType fromCode(int code) {
      // Negative codes fail fast; any other code outside the listed values fails after the loop.
      if (code < 0) {
        throw new IllegalArgumentException();
      }

      // Linear scan over three constants; codes must stay unique or the first declared match wins.
      for (OfferType type : OfferType.values()) {
        if (code == type.code) {
          return type;
        }
      }
      throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
      return this.name();
    }
  }

}
