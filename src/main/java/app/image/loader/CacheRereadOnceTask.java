package app.image.loader;

import android.graphics.Bitmap;

import app.core.AppDiagnostics;
import app.graphics.BitmapDrawableWrapper;

/**
 * Same steps as CacheRereadTask: decode the file, cache it under cacheKey, then notify.
 */
public class CacheRereadOnceTask implements Runnable {

    public final ImageCache owner;
    public final String path;
    public final Bitmap.Config config;
    public final String cacheKey;
    public final String callbackKey;

    /**
     * Creates a new task with the given parameters.
     *
     * @param owner       the owner.
     * @param path        the path.
     * @param config      the config.
     * @param cacheKey    the cache key.
     * @param callbackKey the callback key.
     */
    public CacheRereadOnceTask(ImageCache owner, String path, Bitmap.Config config, String cacheKey, String callbackKey) {
        this.owner = owner;
        this.path = path;
        this.config = config;
        this.cacheKey = cacheKey;
        this.callbackKey = callbackKey;
    }

    @Override
    public void run() {
        try {
            // A null result leaves the path in pendingKeys, and no callback is sent.
            BitmapDrawableWrapper bitmapDrawable = ImageCache.decodeBitmapFile(path, config);
            if (bitmapDrawable != null) {
                synchronized (owner.lock) {
                    // The pending mark is cleared and the bitmap stored under one lock, so readers
                    // never see both or neither.
                    owner.pendingKeys.remove(path);
                    owner.bitmapCache.put(cacheKey, bitmapDrawable);
                    bitmapDrawable.setCached(true);
                }
                // Runs after the lock is released, so receivers that take the lock do not
                // deadlock.
                ImageCache.notifyImageReady(owner, callbackKey);
            }
        } catch (OutOfMemoryError e) {
            // On running out of memory, the error is logged but the path stays pending.
            AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
        }
    }
}
