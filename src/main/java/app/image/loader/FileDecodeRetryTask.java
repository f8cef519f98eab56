/*
 * Runnable that decodes a bitmap file off the calling thread and publishes it to the cache's
 * memory store, then notifies whoever waits on callbackKey. Its body matches the plain decode
 * task.
 */
package app.image.loader;

import android.graphics.Bitmap;

import app.core.AppDiagnostics;
import app.graphics.BitmapDrawableWrapper;

public class FileDecodeRetryTask implements Runnable {
    //Instance fields
    public final ImageCache    cache;
    public final String        filePath;
    public final Bitmap.Config config;
    public final String        memoryKey;
    public final String        callbackKey;

    //Constructor
    public FileDecodeRetryTask(ImageCache cache, String filePath, Bitmap.Config config, String memoryKey, String callbackKey) {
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
            // Decoding runs outside the lock, so other cache users are not blocked while the file
            // is read.
            drawable = ImageCache.decodeBitmapFile(filePath, config);
            if(drawable != null) {
                synchronized(cache.lock) {
                    // The pending-key removal and the cache insert happen under one lock, so no
                    // reader sees the path released before its bitmap is stored.
                    cache.pendingKeys.remove(filePath);
                    cache.bitmapCache.put(memoryKey, drawable);
                    drawable.setCached(true);
                }
                // Runs after the lock is released. If the decode returned null, no key is removed
                // and no callback fires.
                ImageCache.notifyImageReady(cache, callbackKey);
            }
        } catch(OutOfMemoryError outOfMemoryError) {
            // On out-of-memory, the task asks for a collection and logs the error. Nothing is
            // cached or notified.
            System.gc();
            //Log the out-of-memory error so it can be tracked.
            AppDiagnostics.sharedInstance.logOutOfMemory(outOfMemoryError, "Error loading image from file.");
        }
    }
}
