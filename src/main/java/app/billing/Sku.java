/*
 * Identifies a store product by a type and an id, and carries it across Android Parcels. The type
 * travels as its short code string and comes back through SkuType.fromCode, so equality, hashing
 * and the parcel round trip all rest on the same two fields.
 */
package app.billing;

import android.os.Parcel;
import android.os.Parcelable;

import app.core2.AppUtils2;

/**
 * Object describing a product.
 */
public final class Sku implements Parcelable {
  public final SkuType type;
  public final String skuId;

  public Sku(SkuType type, String skuId) {
    this.type = type;
    this.skuId = skuId;
  }

  /**
   * Only an exact Sku matches (subclasses never do), with the same enum constant and an equal
   * skuId; skuId must be non-null or this throws.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (null != o && o.getClass() == Sku.class) {
      final Sku other = (Sku) o;
      if (this.type != other.type) {
        return false;
      }
      return this.skuId.equals(other.skuId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, combined with the usual 31 multiplier, so equal Skus
    // hash alike.
    int result = this.type.hashCode();
    result = (result * 31) + this.skuId.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Prints the enum name, not its code: an in-app id "gold" gives "IN_APP : gold".
    return this.type.name() + " : " + this.skuId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in the order the private constructor reads: code, then id.
    dest.writeString(this.type.code);
    dest.writeString(this.skuId);
  }

  public static final Parcelable.Creator<Sku> CREATOR = new Parcelable.Creator<Sku>() {
    @Override
    public Sku createFromParcel(Parcel in) {
      return new Sku(in);
    }

    @Override
    public Sku[] newArray(int size) {
      return new Sku[size];
    }
  };

  private Sku(Parcel parcel) {
    this.type = SkuType.fromCode(parcel.readString());
    this.skuId = parcel.readString();
  }

  public enum SkuType {
    IN_APP("inapp"),
    SUBSCRIPTION("subs");

    public String code;

    SkuType(String code) {
      this.code = code;
    }

    /**
     * Lookup a Skutype by its code.
     */
    public static SkuType fromCode(String code) {
      // Codes that AppUtils2.isNotEmpty rejects, and codes matching no constant, throw
      // IllegalArgumentException; only "inapp" and "subs" resolve.
      if (!AppUtils2.isNotEmpty(code)) {
        throw new IllegalArgumentException();
      }
      for (SkuType type : SkuType.values()) {
        if (code.equals(type.code)) {
          return type;
        }
      }
      throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
      return this.code;
    }
  }
}
