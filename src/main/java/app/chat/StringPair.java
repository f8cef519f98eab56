/*
 * An Android Parcelable pair of strings whose identity rests on the first string alone. It is
 * written to and rebuilt from a Parcel field by field through CREATOR.
 */
package app.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPair implements Parcelable {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj != null) {
            Class cls = obj.getClass();

            // The exact class must match, so an instance of a subclass is never equal to a
            // StringPair.
            if (StringPair.class == cls) {
                StringPair other = (StringPair) obj;
                // Only first is compared, so two pairs with the same first and different seconds
                // are equal; hashCode uses the same field to stay consistent.
                return this.first.equals(other.first);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return first.hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: first, then
        // second.
        dest.writeString(this.first);
        dest.writeString(this.second);
    }

    private StringPair(Parcel parcel) {
        this(parcel.readString(), parcel.readString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Parcelable.Creator<StringPair> CREATOR = new Creator() {
        public StringPair createFromParcel(Parcel parcel) {
            return new StringPair(parcel);
        }

        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };
}
