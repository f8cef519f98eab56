/*
 * Pairs a SubscriptionOffer with the store's ProductDetails and keeps a selected flag. The active
 * flag and the amount come from the offer, while the sku, price and title come from the details.
 * Only the offer and the details are parceled, offer first, so an instance rebuilt from a Parcel
 * is unselected.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;

public final class SubscriptionPurchase implements Purchase {
  public final SubscriptionOffer offer;
  public final ProductDetails details;
  public boolean selected;

  public SubscriptionPurchase(SubscriptionOffer offer, ProductDetails details) {
    this.offer = offer;
    this.details = details;
    this.selected = selected;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public Sku getSku() {
    // Uses the details' productKey, not the offer's sku, which is what toString prints.
    return this.details.productKey;
  }

  @Override
  public boolean isActive() {
    return this.offer.isActive();
  }

  @Override
  public String getPrice() {
    return this.details.price;
  }

  @Override
  public String getTitle() {
    // Trims before testing the suffix: "Monthly Plan (2go)" returns "Monthly Plan " with the space
    // kept. A bare "(2go)" is returned unchanged because of the length check.
    String title = this.details.title.trim();
    if (title.endsWith("(2go)") && title.length() > 5) {
      return title.substring(0, title.length() - 5);
    } else {
      // The untrimmed original is returned when the suffix is absent.
      return this.details.title;
    }
  }

  @Override
  public String toString() {
    return this.offer.getSku().toString();
  }

  @Override
  public int getAmount() {
    return this.offer.getAmount();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The private constructor reads the offer, then the details, with this class's loader; keep
    // the order the same.
    dest.writeParcelable(this.offer, 0);
    dest.writeParcelable(this.details, 0);
  }

  public static final Parcelable.Creator<SubscriptionPurchase> CREATOR = new Parcelable.Creator<SubscriptionPurchase>() {
    @Override
    public SubscriptionPurchase createFromParcel(Parcel in) {
      return new SubscriptionPurchase(in);
    }

    @Override
    public SubscriptionPurchase[] newArray(int size) {
      return new SubscriptionPurchase[size];
    }
  };

  private SubscriptionPurchase(Parcel parcel) {
    this.offer = parcel.readParcelable(SubscriptionPurchase.class.getClassLoader());
    this.details = parcel.readParcelable(SubscriptionPurchase.class.getClassLoader());
  }

}
