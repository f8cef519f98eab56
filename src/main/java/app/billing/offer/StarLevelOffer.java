/*
 * Describes a star-level offer: a Sku, the fixed STAR_LEVELS type, a StarLevel, an amount and an
 * active flag. createPurchase wraps it with store ProductDetails into a StarLevelPurchase. Its
 * Parcel form writes the fields in one order, and the private constructor reads them back in that
 * order.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;
import app.core2.StarLevel;

public class StarLevelOffer extends BaseOffer {
  public final Sku sku;
  public final OfferType type;
  /**
   * Mutable, unlike sku and amount; writeToParcel dereferences it, so it must be non-null before
   * parceling.
   */
  public StarLevel level;
  public final int amount;
  public boolean active;

  public StarLevelOffer(Sku sku, StarLevel level, int amount, boolean active) {
    this.sku = sku;
    this.type = OfferType.STAR_LEVELS;
    this.level = level;
    this.amount = amount;
    this.active = active;
  }

  @Override
  public Sku getSku() {
    return this.sku;
  }

  @Override
  public boolean isActive() {
    return this.active;
  }

  @Override
  public Purchase createPurchase(ProductDetails from) {
    return new StarLevelPurchase(this, from);
  }

  @Override
  public String toString() {
    return this.sku.toString() + " : " + this.type.name();
  }

  @Override
  public int getAmount() {
    return this.amount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.sku, 0);
    dest.writeInt(this.type.code);
    dest.writeInt(this.amount);
    // Only the level's int travels; the reader rebuilds it through StarLevel.fromValue. It sits
    // after amount and before active in both the write and the read.
    dest.writeInt(this.level.level);
    dest.writeInt(this.active ? 1 : 0);
  }

  public static final Parcelable.Creator<StarLevelOffer> CREATOR = new Parcelable.Creator<StarLevelOffer>() {
    @Override
    public StarLevelOffer createFromParcel(Parcel in) {
      return new StarLevelOffer(in);
    }

    @Override
    public StarLevelOffer[] newArray(int size) {
      return new StarLevelOffer[size];
    }
  };

  private StarLevelOffer(Parcel parcel) {
    this.sku = parcel.readParcelable(StarLevelOffer.class.getClassLoader());
    // An unknown or negative type code throws IllegalArgumentException here.
    this.type = OfferType.fromCode(parcel.readInt());
    this.amount = parcel.readInt();
    this.level = StarLevel.fromValue(parcel.readInt());
    // Any value but 1 reads as inactive.
    this.active = 1 == parcel.readInt();
  }
}
