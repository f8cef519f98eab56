/*
 * Runnable that, when run, increments the banner ad count for its slot at its timestamp in
 * ChatDatabase, passing true as the final flag.
 */
package app.chat;

import app.core2.ChatDatabase;

public class ReadReceiptTask implements Runnable {
    public final int slot;
    public final long timestamp;

    public ReadReceiptTask(BannerAdController bannerAdController, int slot, long timestamp) {
        this.slot = slot;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        ChatDatabase.incrementBannerAdCount(this.slot, this.timestamp, true);
    }
}
