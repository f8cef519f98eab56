/*
 * Process-wide registry that passes one integer position to every registered position listener.
 */
package app.fragment;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerRegistry {

    public static final ListenerRegistry INSTANCE = new ListenerRegistry();

    public final Set<PositionListener> listeners = new LinkedHashSet<>();

    public final Object lock = new Object();

    public static final Key defaultKey = null;

    /**
     * Passes the position to every listener, in the order they were added.
     */
    public void onPosition(int position) {
        // Iterating under the lock keeps the set from being changed by other code that also
        // synchronizes on lock; the LinkedHashSet drops duplicate listeners.
        synchronized (lock) {
            for (PositionListener listener : listeners) {
                listener.onPosition(position);
            }
        }
    }

    public static final class Key {
    }
}
