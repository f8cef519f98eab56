/*
 * Holds one fastlane entry: its ordering key, id, revision and notify counters, notify flag,
 * display strings, image id, action and colours. fromCursor builds an entry from the current row
 * of a cursor by looking up each column by name, and copy builds a fresh entry from the same field
 * values. Sorting goes by orderingKey, while equals and hashCode go by entryId alone. Two entries
 * with the same ordering key therefore compare as 0 yet can be unequal, and two with the same id
 * are equal whatever their order.
 */
package app.fastlane;

import android.database.Cursor;

public class FastlaneEntry implements Comparable {

    public FastlaneEntry(int orderingKey, long entryId, int revisionCounter, int notifyCounter, boolean notifyFlag, String title,
                         String marketingText, String imageId, int actionType, String actionText, String actionContent,
                         int backgroundColour, int titleTextColour) {
        this.orderingKey = orderingKey;
        this.entryId = entryId;
        this.revisionCounter = revisionCounter;
        this.notifyCounter = notifyCounter;
        this.notifyFlag = notifyFlag;
        this.title = title;
        this.marketingText = marketingText;
        this.imageId = imageId;
        this.actionType = actionType;
        this.actionText = actionText;
        this.actionContent = actionContent;
        this.backgroundColour = backgroundColour;
        this.titleTextColour = titleTextColour;
        // The only constructor sets valid to true. expanded is not a constructor argument, so
        // every new entry, copies included, starts with it false.
        valid = true;
    }

    public int orderingKey;
    public long entryId;
    public int revisionCounter;
    public int notifyCounter;
    public boolean notifyFlag;
    public String title;
    public String marketingText;
    public String imageId;
    public int actionType;
    public String actionContent;
    public String actionText;
    public int backgroundColour;
    public int titleTextColour;

    public boolean valid;
    /** Whether the entry's row shows its marketing text; set by the list, not stored. */
    public boolean expanded;

    /**
     * Reads whatever row the cursor is positioned on; it neither moves nor closes the cursor, so
     * the caller must position it first.
     */
    public static FastlaneEntry fromCursor(Cursor cursor) {
        int orderingKey = cursor.getInt(cursor.getColumnIndex("orderingKey"));
        long entryId = cursor.getLong(cursor.getColumnIndex("entryId"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String marketingText = cursor.getString(cursor.getColumnIndex("marketingText"));
        String imageId = cursor.getString(cursor.getColumnIndex("imageId"));
        int actionType = cursor.getInt(cursor.getColumnIndex("actionType"));
        String actionContent = cursor.getString(cursor.getColumnIndex("actionContent"));
        String actionText = cursor.getString(cursor.getColumnIndex("actionText"));
        int backgroundColour = cursor.getInt(cursor.getColumnIndex("backgroundColour"));
        int titleTextColour = cursor.getInt(cursor.getColumnIndex("titleTextColour"));
        int revisionCounter = cursor.getInt(cursor.getColumnIndex("revisionCounter"));
        int notifyCounter = cursor.getInt(cursor.getColumnIndex("notifyCounter"));
        // The flag is stored as an integer: 1 or more reads as true, and 0 or negative reads as
        // false; for example, a stored 2 gives true.
        boolean notifyFlag = cursor.getInt(cursor.getColumnIndex("notifyFlag")) >= 1;
        return new FastlaneEntry(orderingKey, entryId, revisionCounter, notifyCounter, notifyFlag, title, marketingText, imageId, actionType, actionText, actionContent, backgroundColour, titleTextColour);
    }

    /**
     * The new entry shares the same String references. valid is true and expanded is false,
     * whatever this entry held.
     */
    public FastlaneEntry copy() {
        return new FastlaneEntry(orderingKey, entryId, revisionCounter, notifyCounter, notifyFlag, title, marketingText, imageId, actionType, actionText, actionContent, backgroundColour, titleTextColour);
    }

    @Override
    public int compareTo(Object another) {
        // Compares with explicit branches instead of subtracting, so extreme keys such as
        // Integer.MIN_VALUE against 1 cannot overflow into the wrong sign.
        int lhs = orderingKey;
        int rhs = ((FastlaneEntry) another).orderingKey;

        if (lhs < rhs) {
            return -1;
        } else if (lhs > rhs) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FastlaneEntry)) return false;
        // The double negation is simply entryId == other.entryId; no other field takes part.
        return !(((FastlaneEntry) o).entryId != entryId);
    }

    @Override
    public int hashCode() {
        long x = entryId;
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, matching equals,
        // which also uses only entryId; for example, id 5 gives 5.
        return (int) (x ^ (x >>> 32));
    }
}
