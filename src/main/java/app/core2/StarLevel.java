package app.core2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief A parcelable star level value.
 */
public final class StarLevel implements Parcelable {

    /**
     * @see #fromValue(int)
     */
    public StarLevel(int level) {
        // This constructor does not validate; use fromValue to reject negative levels.
        this.level = level;
    }

    /**
     * @param level The level of the StarLevel to be constructed
     * @return A StarLevel from the given value.
     * @throws IllegalArgumentException if level is negative
     */
    public static StarLevel fromValue(int level) {
        // Zero is accepted; only negative levels are rejected.
        if (level < 0) {
            throw new IllegalArgumentException(level + " is not a valid value for a star level.");
        }

        return new StarLevel(level);
    }

    /** The star level value */
    public final int level;

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single int is written, matching the single readInt in the parcel constructor.
        dest.writeInt(this.level);
    }

    /**
     * Unparcelling goes through the private constructor, so it skips the negative check in
     * fromValue.
     */
    public static final Parcelable.Creator<StarLevel> CREATOR = new Parcelable.Creator<StarLevel>() {
        @Override
        public StarLevel createFromParcel(Parcel source) {
            return new StarLevel(source);
        }

        @Override
        public StarLevel[] newArray(int size) {
            return new StarLevel[size];
        }
    };

    private StarLevel(Parcel src) {
        this.level = src.readInt();
    }
}
