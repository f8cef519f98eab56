package app.chat;

/**
 * Single-method callback carrying only the new boolean status, with no source or previous value.
 */
public interface StatusListener {

    /**
     * Called when the status changes.
     *
     * @param status the new status
     */
    void onStatusChanged(boolean status);
}
