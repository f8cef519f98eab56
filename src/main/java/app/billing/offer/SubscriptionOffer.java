/*
 * Describes a subscription offer: a Sku, the fixed SUBSCRIPTIONS type, an amount and an active
 * flag. createPurchase combines it with store ProductDetails into a SubscriptionPurchase. The
 * Parcel form writes the fields in a fixed order that the private constructor reads back.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;

public class SubscriptionOffer extends BaseOffer {
  public final Sku sku;
  public final OfferType type;
  public final int amount;
  /**
   * The only mutable field; nothing here changes it after construction.
   */
  public boolean active;

  public SubscriptionOffer(Sku sku, int amount, boolean active) {
    this.sku = sku;
    this.type = OfferType.SUBSCRIPTIONS;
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
    return new SubscriptionPurchase(this, from);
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
    // Order is sku, type code, amount, active (as 1 or 0), and it must match the private
    // constructor.
    dest.writeParcelable(this.sku, 0);
    dest.writeInt(this.type.code);
    dest.writeInt(this.amount);
    dest.writeInt(this.active ? 1 : 0);
  }

  public static final Parcelable.Creator<SubscriptionOffer> CREATOR = new Parcelable.Creator<SubscriptionOffer>() {
    @Override
    public SubscriptionOffer createFromParcel(Parcel in) {
      return new SubscriptionOffer(in);
    }

    @Override
    public SubscriptionOffer[] newArray(int size) {
      return new SubscriptionOffer[size];
    }
  };

  private SubscriptionOffer(Parcel parcel) {
    this.sku = parcel.readParcelable(SubscriptionOffer.class.getClassLoader());
    // The type is read rather than set to SUBSCRIPTIONS, so an unknown or negative code throws
    // IllegalArgumentException.
    this.type = OfferType.fromCode(parcel.readInt());
    this.amount = parcel.readInt();
    // Any value other than 1 reads as inactive.
    this.active = 1 == parcel.readInt();
  }
}
