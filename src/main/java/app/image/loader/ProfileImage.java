/*
 * One image in a profile album, with a fixed id and sort order plus a mutable caption, file name
 * and state flags. Sorting uses sortOrder alone, while equals and hashCode use both id and
 * sortOrder. Caption, file name and flags never affect equality. Two different images with the
 * same sortOrder compare as 0 yet are unequal.
 */
package app.image.loader;

public final class ProfileImage implements Comparable {

    public final int id;
    public final int sortOrder;
    public String caption;
    public String fileName;
    public boolean visible;
    public boolean flagged;
    public boolean hidden;
    public boolean selected;
    public boolean pending;
    public boolean locked;

    public ProfileImage(int id, int sortOrder, String caption, String fileName) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.caption = caption;
        this.fileName = fileName;
    }

    @Override
    public int compareTo(Object another) {
        int lhs = sortOrder;
        int rhs = ((ProfileImage) another).sortOrder;

        // Explicit comparisons avoid the overflow that subtracting two sort orders could cause.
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
        // Requires the exact same class.
        if (o == null || getClass() != o.getClass()) return false;

        ProfileImage that = (ProfileImage) o;

        if (sortOrder != that.sortOrder) return false;
        //noinspection SimplifiableIfStatement
        return !(id != that.id);
    }

    @Override
    public int hashCode() {
        // Combines the two fields with the usual 17/31 scheme; for id 2 and sortOrder 3 this gives
        // 31*17+2 = 529, then 31*529+3 = 16402.
        int result = 17;
        result = 31 * result + id;
        result = 31 * result + sortOrder;
        return result;
    }
}
