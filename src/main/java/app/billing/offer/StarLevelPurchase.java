/*
 * Pairs a StarLevelOffer with the store's ProductDetails and holds a selected flag. The active
 * flag and the amount come from the offer, while the sku, price and title come from the details.
 * Offer and details are parceled as nested Parcelables. The selected flag is not written, so a
 * rebuilt instance starts unselected.
 */
package app.billing.offer;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.ProductDetails;
import app.billing.Sku;

public final class StarLevelPurchase implements Purchase {
  public final StarLevelOffer offer;
  public final ProductDetails details;
  public boolean selected;

  public StarLevelPurchase(StarLevelOffer offer, ProductDetails details) {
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
    // Taken from the details' productKey rather than from the offer; toString below prints the
    // offer's sku instead.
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
    // "Gold Star (2go)" returns "Gold Star " with its inner space kept. A title that is exactly
    // "(2go)" fails the length check and comes back unchanged.
    String title = this.details.title.trim();
    if (title.endsWith("(2go)") && title.length() > 5) {
      return title.substring(0, title.length() - 5);
    } else {
      // The untrimmed original is returned when there is no suffix.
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
    // The offer must precede the details to match the private constructor's reads.
    dest.writeParcelable(this.offer, 0);
    dest.writeParcelable(this.details, 0);
  }

  public static final Parcelable.Creator<StarLevelPurchase> CREATOR = new Parcelable.Creator<StarLevelPurchase>() {
    @Override
    public StarLevelPurchase createFromParcel(Parcel in) {
      return new StarLevelPurchase(in);
    }

    @Override
    public StarLevelPurchase[] newArray(int size) {
      return new StarLevelPurchase[size];
    }
  };

  private StarLevelPurchase(Parcel parcel) {
    this.offer = parcel.readParcelable(StarLevelPurchase.class.getClassLoader());
    this.details = parcel.readParcelable(StarLevelPurchase.class.getClassLoader());
  }
}
