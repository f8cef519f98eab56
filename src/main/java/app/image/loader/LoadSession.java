/*
 * All sessions share nextId, so each new session takes the next unique album id. Items are keyed
 * by sortOrder. findItem hands out copies, while putItem and updateItem change the list itself.
 */
package app.image.loader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//Manages the state of an album being loaded.
public final class LoadSession {
    //Instance fields
    public static final AtomicInteger nextId = new AtomicInteger();
    public final        int           albumId;
    public final        List<ProfileImage> items;
    public int                        itemCount;
    public boolean                    active;
    public boolean                    failed;
    public long                       startTime;

    public LoadSession(boolean active) {
        // getAndIncrement keeps ids unique even when sessions are created on several threads.
        albumId = nextId.getAndIncrement();
        items = new ArrayList<>();
        // With startTime at 0, isExpired reports true until setStarted(false) stamps the current
        // time.
        startTime = 0;
    }

    public List<ProfileImage> copyItems() {
        return new ArrayList<>(items);
    }

    public ProfileImage findItem(int position) {
        // validPosition is true when the position is out of range, so any position below 0 or at
        // or above itemCount yields null.
        boolean validPosition = (position < 0 || position >= itemCount);
        if(validPosition)
            return null;
        for(ProfileImage image: items) {
            if(image.sortOrder == position) {
                // A copy is returned, so callers that change its flags do not alter the session's
                // stored item.
                ProfileImage replica = new ProfileImage(image.id, image.sortOrder, image.caption, image.fileName);
                replica.selected = image.selected;
                replica.flagged = image.flagged;
                replica.visible = image.visible;
                replica.pending = image.pending;
                replica.hidden = image.hidden;
                replica.locked = image.locked;
                return replica;
            }
        }
        return null;
    }

    public void putItem(int position, String localName, String thumbName) {
        // Removes every entry with this sortOrder first, so each position holds at most one item
        // after the add.
        Iterator<ProfileImage> iterator = items.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().sortOrder == position)
                iterator.remove();
        }
        // The new item's id is the album id, and the two names become its caption and file name.
        ProfileImage image = new ProfileImage(albumId, position, localName, thumbName);
        items.remove(image);
        items.add(image);
    }

    public boolean updateItem(int position, boolean newState) {
        // Only the first item at the position is changed. The result is true only when its pending
        // flag actually flips. For example, pending false with newState true clears the other
        // flags, sets pending, and returns true.
        for(ProfileImage image: items) {
            if(image.sortOrder != position)
                continue;
            if(newState) {
                image.flagged = false;
                image.visible = false;
                image.hidden = false;
                image.selected = false;
                image.locked = false;
            }
            boolean changed = (image.pending != newState);
            image.pending = newState;
            return changed;
        }
        // With no item at the position, the method returns false and changes nothing.
        return false;
    }

    public boolean isExpired() {
        // Expired means more than 5000 ms have passed since startTime. For example, stamped at
        // 10000, the session is still live at 15000 and expired at 15001.
        return ((System.currentTimeMillis() - startTime) > (5 * 1000));
    }

    public void setStarted(boolean ready) {
        // Passing true resets startTime to 0, which makes isExpired true from then on. Passing
        // false starts a fresh 5-second window.
        if(ready)
            startTime = 0L;
        else
            startTime = System.currentTimeMillis();
    }
}
