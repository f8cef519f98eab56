/*
 * Describes a credits offer: a Sku, the fixed GOCREDITS type, an amount and an active flag. Once
 * the store's ProductDetails are known, createPurchase wraps both into a CreditsPurchase. The
 * Parcel form writes the fields in one order that the private constructor reads back.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;

public class CreditsOffer extends BaseOffer {
  public final Sku sku;
  public final OfferType type;
  public final int amount;
  /**
   * The only mutable field; nothing here changes it after construction.
   */
  public boolean active;

  public CreditsOffer(Sku sku, int amount, boolean active) {
    this.sku = sku;
    this.type = OfferType.GOCREDITS;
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
    return new CreditsPurchase(this, from);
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
    // Order is sku, type code, amount, active (sent as 1 or 0) and must match the private
    // constructor.
    dest.writeParcelable(this.sku, 0);
    dest.writeInt(this.type.code);
    dest.writeInt(this.amount);
    dest.writeInt(this.active ? 1 : 0);
  }

  public static final Parcelable.Creator<CreditsOffer> CREATOR = new Parcelable.Creator<CreditsOffer>() {
    @Override
    public CreditsOffer createFromParcel(Parcel in) {
      return new CreditsOffer(in);
    }

    @Override
    public CreditsOffer[] newArray(int size) {
      return new CreditsOffer[size];
    }
  };

  private CreditsOffer(Parcel parcel) {
    this.sku = parcel.readParcelable(CreditsOffer.class.getClassLoader());
    // The type is read back, not fixed to GOCREDITS, so an unknown or negative code throws
    // IllegalArgumentException.
    this.type = OfferType.fromCode(parcel.readInt());
    this.amount = parcel.readInt();
    // Any value other than 1 reads as inactive.
    this.active = 1 == parcel.readInt();
  }
}
