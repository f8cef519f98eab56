/*
 * Immutable username and password pair that can be written to and rebuilt from a Parcel. Equality
 * and hash use both fields. The write order in writeToParcel must match the read order in CREATOR,
 * username first and then password.
 */
package app.login;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds username & password used in GO login process
 */
public final class GoLoginCredentials implements Parcelable {
    /**
     * Assigned once in the static block below.
     */
    public static final Parcelable.Creator<GoLoginCredentials> CREATOR;

    public final String username;
    public final String password;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel out, int flags) {
        // The order here must match createFromParcel, which reads username first.
        out.writeString(this.username);
        out.writeString(this.password);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        boolean result;
        // The same reference is equal at once; otherwise both fields are compared with
        // null-tolerant areEqual.
        if (this != other) {
            if (other instanceof app.login.GoLoginCredentials) {
                app.login.GoLoginCredentials credentials = (app.login.GoLoginCredentials) other;
                if (Intrinsics.areEqual(this.username, credentials.username) && Intrinsics.areEqual(this.password, credentials.password)) {
                    return true;
                }
            }

            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // For username "a" and password "b" the hash is 97 * 31 + 98 = 3105.
        int result = this.username.hashCode() * 31;
        return result + this.password.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "GoLoginCredentials(username=" + this.username + ", password=" + this.password + ')';
    }

    static {
        class CredentialsCreator implements Parcelable.Creator<GoLoginCredentials> {
            @Override
            public app.login.GoLoginCredentials createFromParcel(@NonNull Parcel parcel) {
                // Java evaluates arguments left to right, so the first read string becomes the
                // username, matching writeToParcel.
                return new GoLoginCredentials(parcel.readString(), parcel.readString());
            }

            @Override
            public GoLoginCredentials[] newArray(int size) {
                // Returns an array of the given size filled with nulls.
                return new app.login.GoLoginCredentials[size];
            }
        }

        CREATOR = new CredentialsCreator();
    }

    public GoLoginCredentials(@NonNull final String username, @NonNull final String password) {
        super();
        this.username = username;
        this.password = password;
    }

}
