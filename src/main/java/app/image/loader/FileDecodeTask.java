/*
 * Runnable that reads an image file into a bitmap drawable with the given config and, on success,
 * stores it in the shared memory cache under memoryKey. It then signals listeners keyed by
 * callbackKey.
 */
package app.image.loader;

import android.graphics.Bitmap;

import app.core.AppDiagnostics;
import app.graphics.BitmapDrawableWrapper;

public class FileDecodeTask implements Runnable {
    //Instance fields
    public final ImageCache    cache;
    public final String        filePath;
    public final Bitmap.Config config;
    public final String        memoryKey;
    public final String        callbackKey;

    //Constructor
    public FileDecodeTask(ImageCache cache, String filePath, Bitmap.Config config, String memoryKey, String callbackKey) {
        this.cache = cache;
        this.filePath = filePath;
        this.config = config;
        this.memoryKey = memoryKey;
        this.callbackKey = callbackKey;
    }

    //Implementation
    @Override
    public void run() {
        try {
            BitmapDrawableWrapper drawable;
            // A null result leaves the file path in pendingKeys and skips the notification.
            drawable = ImageCache.decodeBitmapFile(filePath, config);
            if(drawable != null) {
                // Clearing the pending path and storing the drawable share the cache lock so they
                // are seen together. The drawable is then marked as cached.
                synchronized(cache.lock) {
                    cache.pendingKeys.remove(filePath);
                    cache.bitmapCache.put(memoryKey, drawable);
                    drawable.setCached(true);
                }
                // The ready notification is sent outside the lock.
                ImageCache.notifyImageReady(cache, callbackKey);
            }
        } catch(OutOfMemoryError outOfMemoryError) {
            // An out-of-memory failure is absorbed here. A collection is requested and the error
            // logged, and the run ends without caching anything.
            System.gc();
            //Log the out-of-memory error so it can be tracked.
            AppDiagnostics.sharedInstance.logOutOfMemory(outOfMemoryError, "Error loading image from file.");
        }
    }
}
