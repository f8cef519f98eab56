/*
 * Value object with final fields holding a store product's display title, description and price
 * text taken from SkuDetails, plus a Sku built from the given type and the details' sku id.
 * Equality and hashing cover all four fields, so two instances match only when both the text and
 * the key agree. The Parcelable support writes and reads the fields in a fixed order so the object
 * can be carried in a Parcel.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.SkuDetails;

public final class ProductDetails implements Parcelable {
    public final String title;
    public final String description;
    public final String price;
    public final Sku productKey;

    public ProductDetails(Sku.SkuType type, SkuDetails details) {
        // The getters give an empty string for missing keys, so these fields are non-null when
        // built from details.
        title = details.getTitle();
        description = details.getDescription();
        price = details.getPrice();
        productKey = new Sku(type, details.getSku());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductDetails that = (ProductDetails) o;
        if (!title.equals(that.title)) return false;
        if (!description.equals(that.description)) return false;
        if (!price.equals(that.price)) return false;
        return productKey.equals(that.productKey);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same fields in the same order as equals, so equal
        // objects give equal hashes.
        int result = title.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + price.hashCode();
        result = 31 * result + productKey.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the read order in the Parcel constructor; swapping two lines
        // would silently exchange fields on the way back.
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(price);
        parcel.writeParcelable(productKey, 0);
    }

    private ProductDetails(Parcel parcel) {
        title = parcel.readString();
        description = parcel.readString();
        price = parcel.readString();
        // Uses this class's loader to locate Sku's CREATOR when unparcelling.
        productKey = parcel.readParcelable(ProductDetails.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductDetails> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ProductDetails(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new ProductDetails[i];
        }
    };
}
