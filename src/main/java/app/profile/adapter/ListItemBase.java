/*
 * Base row that gives each instance a random stable id and bases equality and hashing on that id
 * alone.
 */
package app.profile.adapter;

import java.util.UUID;

public abstract class ListItemBase implements ListItem {
    // Random non-negative id, used as the item's stable id.
    public final long stableId;

    public ListItemBase() {
        // Masking with Long.MAX_VALUE clears the sign bit, which keeps the id non-negative.
        stableId = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    }

    @Override
    public long getItemId() {
        return stableId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ListItem) {
            final Long otherId = ((ListItem) obj).getItemId();
            // Any ListItem with the same id counts as equal, whatever its class.
            return otherId != null && otherId == stableId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits, so equal ids always give equal hashes.
        return (int) stableId;
    }
}
