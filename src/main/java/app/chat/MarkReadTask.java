/*
 * Runnable that, when run, stores a banner ad count of zero for its slot and timestamp in
 * ChatDatabase; the controller argument is not kept.
 */
package app.chat;

import app.core2.ChatDatabase;

public class MarkReadTask implements Runnable {
    public final int slot;
    public final long timestamp;

    public MarkReadTask(BannerAdController bannerAdController, int slot, long timestamp) {
        this.slot = slot;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        ChatDatabase.saveBannerAdCount(this.slot, 0, this.timestamp, false);
    }
}
