/*
 * Pairs a CreditsOffer with the store's ProductDetails for display and buying. The sku, the active
 * flag and the amount come from the offer, while the price and title come from the details. Both
 * parts are parceled as nested Parcelables, offer first.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;

public final class CreditsPurchase implements Purchase {
  public final CreditsOffer offer;
  public final ProductDetails details;

  public CreditsPurchase(CreditsOffer offer, ProductDetails details) {
    this.offer = offer;
    this.details = details;
  }

  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public Sku getSku() {
    return this.offer.getSku();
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
    // Trimming first lets trailing whitespace after the suffix still match. For example, "100
    // Credits (2go) " returns "100 Credits ", and the space before the suffix stays. The length
    // check keeps a title of exactly "(2go)" from becoming empty.
    String title = this.details.title.trim();
    if (title.endsWith("(2go)") && title.length() > 5) {
      return title.substring(0, title.length() - 5);
    } else {
      // Without the suffix, the original untrimmed title is returned, whitespace included.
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
    // The private constructor reads the offer and then the details with this class's loader, so
    // this order must be kept.
    dest.writeParcelable(this.offer, 0);
    dest.writeParcelable(this.details, 0);
  }

  public static final Parcelable.Creator<CreditsPurchase> CREATOR = new Parcelable.Creator<CreditsPurchase>() {
    @Override
    public CreditsPurchase createFromParcel(Parcel in) {
      return new CreditsPurchase(in);
    }

    @Override
    public CreditsPurchase[] newArray(int size) {
      return new CreditsPurchase[size];
    }
  };

  private CreditsPurchase(Parcel parcel) {
    this.offer = parcel.readParcelable(CreditsPurchase.class.getClassLoader());
    this.details = parcel.readParcelable(CreditsPurchase.class.getClassLoader());
  }
}
