/*
 * Base key for cards tracked in the adapter's boundItems. Equality and hash depend only on the id
 * string, so keys of different subclasses with the same id are equal.
 */
package app.matching.ui;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProfileItemKey {
    public final String key;

    public ProfileItemKey(String str) {
        Intrinsics.checkNotNullParameter(str, "id");
        this.key = str;
    }

    public abstract void checkOnTop();

    @Override
    public boolean equals(Object obj) {
        ProfileItemKey profileItemKey = (ProfileItemKey) (!(obj instanceof ProfileItemKey) ? null : obj);
        // A non-key argument maps to null, which never equals this.key because the constructor
        // rejects a null id.
        return Intrinsics.areEqual(profileItemKey == null ? null : profileItemKey.key, this.key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
