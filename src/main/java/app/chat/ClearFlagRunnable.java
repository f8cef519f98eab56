/*
 * Clears SegmentSettings.segRequested, letting a later init send another request.
 */
package app.chat;

public final class ClearFlagRunnable implements Runnable {
    public void run() {
        SegmentSettings.segRequested = false;
    }
}
