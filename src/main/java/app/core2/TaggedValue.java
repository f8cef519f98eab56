package app.core2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief A key with a display label. Equality and hash code depend only on the key.
 */
public final class TaggedValue implements Parcelable {

    public final String label;
    public final String key;

    /**
     * @param value The key of the tag.
     * @param label The label returned by {@link #toString()}.
     */
    public TaggedValue(String value, String label) {
        // The constructor takes the key first and the label second, which is the reverse of the
        // field order.
        this.label = label;
        this.key = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof TaggedValue))
            return false;

        TaggedValue that = (TaggedValue) obj;
        // Only the key decides equality; tags with the same key but different labels are equal.
        // The key must not be null.
        return that.key.equals(this.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * @return The label of this tag
     */
    @Override
    public String toString() {
        return this.label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Label is written before key, and the parcel constructor must read them back in this same
        // order.
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    public static final Creator<TaggedValue> CREATOR = new Creator<TaggedValue>() {
        @Override
        public TaggedValue createFromParcel(Parcel source) {
            return new TaggedValue(source);
        }

        @Override
        public TaggedValue[] newArray(int size) {
            return new TaggedValue[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them: label, then key.
     */
    private TaggedValue(Parcel src) {
        this.label = src.readString();
        this.key = src.readString();
    }
}
