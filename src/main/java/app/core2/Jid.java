/*
 * Wraps an identifier string stored lowercased with Locale.US, so equals, hashCode, compareTo and
 * toString all work on that lowercase form. It can travel in a Parcel, as a single string, or be
 * serialized. Parcel reads lowercase the string again but skip the emptiness check the public
 * constructor makes.
 */
package app.core2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public final class Jid implements Comparable, Parcelable, Serializable {

    public String jid;

    /**
     * A null argument throws at trim(). Only the emptiness check uses the trimmed form; the stored
     * value keeps any outer whitespace. Locale.US keeps the lowercasing independent of the device
     * locale.
     */
    public Jid(String jid) {
        if (!AppUtils2.isNotEmpty(jid.trim())) {
            throw new IllegalArgumentException("Invalid Jid: " + jid);
        }
        this.jid = jid.toLowerCase(Locale.US);
    }

    public static Jid fromUsername(String username) {
        if (!AppUtils2.isNotEmpty(username.trim())) {
            throw new IllegalArgumentException("Invalid username: " + username);
        }
        return new Jid(username + "@chat.example");
    }

    /**
     * A non-Jid argument throws ClassCastException. The order is plain string order on the
     * lowercase values, consistent with equals.
     */
    @Override
    public int compareTo(Object o) {
        Jid other = (Jid) o;
        return jid.compareTo(other.jid);
    }

    public String getLocalPart() {
        return jid.split("@")[0];
    }

    public boolean isHidden() {
        return jid.startsWith("_");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Jid)) { return false;  }
        Jid other = (Jid) o;
        return other.jid.equals(jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode();
    }

    @Override
    public String toString() {
        return jid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.jid);
    }

    /**
     * Android finds this public static field by its name, CREATOR, when it rebuilds a Jid from a
     * Parcel.
     */
    public static final Creator<Jid> CREATOR = new Creator<Jid>() {
        public Jid createFromParcel(Parcel parcel) {
            return new Jid(parcel);
        }

        public Jid[] newArray(int size) {
            return new Jid[size];
        }
    };

    private Jid(Parcel parcel) {
        this.jid = parcel.readString().toLowerCase(Locale.US);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
