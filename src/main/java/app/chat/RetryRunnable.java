/*
 * Timeout check that startFetch schedules for one cache key. Under the cache lock it frees the
 * key's slot. It then drops a closed entry, closes an entry that has used all its attempts, or
 * swaps in a fresh RetryEntry with one more attempt and re-queues the key.
 */
package app.chat;

public class RetryRunnable implements Runnable {
    public final ThumbnailCache cache;
    public final String key;
    public final String id;
    public final ThumbnailCache.ViewMode mode;
    public final String path;
    public final String token;

    public RetryRunnable(final ThumbnailCache cache, final String key, final String id,
            final ThumbnailCache.ViewMode mode, final String path, final String token) {
        this.cache = cache;
        this.key = key;
        this.id = id;
        this.mode = mode;
        this.path = path;
        this.token = token;
    }

    @Override
    public void run() {
        synchronized(cache.lock) {
            ThumbnailCache.CacheEntry entry = cache.entries.get(key);
            // With no entry, for example after clearAll or onComplete has removed it, nothing is
            // done and no slot is freed.
            if(entry != null) {
                if(entry.closed == true) {
                    cache.entries.remove(key);
                    cache.release();
                    cache.processQueue();
                    return;
                }

                // Attempts go up by one per timeout starting from 0, so the fourth timeout closes
                // the entry after at most four fetches; the closed entry stays in entries and
                // pollNext skips it.
                if(entry.attempts >= ThumbnailCache.MAX_ATTEMPTS) {
                    entry.close();
                    cache.release();
                    cache.processQueue();
                    return;
                }

                cache.release();

                int attempts = entry.attempts + 1;

                entry.close();
                entry = new RetryEntry(this, id, mode, path, token);
                entry.attempts = attempts;

                cache.entries.put(key, entry);
                cache.pendingKeys.add(key);
                cache.processQueue();
            }
        }
    }
}
