/*
 * Wraps a key string, comparing and hashing on key alone; archived is always false, since the only
 * constructor sets it so.
 */
package app.core2;

public class NamedKey {
    public final String key;
    public final boolean archived;

    public NamedKey(String key) {
        this.key = key;
        this.archived = false;
    }

    @Override
    public boolean equals(Object obj) {
        NamedKey nk = (NamedKey) obj;
        return key.equals(nk.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
