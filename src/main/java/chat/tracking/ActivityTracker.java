package chat.tracking;

import android.app.Activity;

/**
 * The main activity while it exists; it sets and clears the reference itself.
 */
public final class ActivityTracker {
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    public volatile Activity activity;
}
