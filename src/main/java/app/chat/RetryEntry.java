/*
 * Cache entry that RetryRunnable creates for a refetch. On completion it removes its key, frees
 * its slot and drains the queue under the cache lock, then reports the token to the image cache
 * outside the lock.
 */
package app.chat;

import app.image.loader.ImageCache;
import app.image.loader.ImageCallback;

public class RetryEntry extends ThumbnailCache.CacheEntry {
    public final RetryRunnable runnable;

    public RetryEntry(RetryRunnable runnable, final String id, final ThumbnailCache.ViewMode mode,
            final String path, final String token) {
        super(id, mode, path, token);
        this.runnable = runnable;
    }

    @Override
    public void onComplete(String id, String path, ThumbnailCache.ViewMode mode) {
        synchronized(runnable.cache.lock) {
            runnable.cache.entries.remove(runnable.key);
            runnable.cache.release();
            runnable.cache.processQueue();
        }
        ImageCache.notifyImageReady(((ImageCallback) runnable.cache).imageCache, runnable.token);
    }
}
