/*
 * Decodes the image file at path into a bitmap using the given config. A non-square image is
 * decoded only within the region returned by ImageDecoder.squareCrop; a square image is decoded
 * whole. On success the bitmap is wrapped and stored in owner.bitmapCache under cacheKey, path is
 * removed from owner.pendingKeys, and callbackKey is notified. On an IOException or out-of-memory
 * error nothing is cached or notified, and path stays pending.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;

public class DecodeFileTask implements Runnable {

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
    public DecodeFileTask(ImageCache owner, String path, Bitmap.Config config, String cacheKey, String callbackKey) {
        this.owner = owner;
        this.path = path;
        this.config = config;
        this.cacheKey = cacheKey;
        this.callbackKey = callbackKey;
    }

    @Override
    public void run() {
        Rect bounds = ImageDecoder.readBounds(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;

        Bitmap bitmap = null;
        // Equal width and height means no crop is needed, so the cheaper whole-file decode is
        // used.
        if (bounds.width() != bounds.height()) {
            Rect croppedBounds = ImageDecoder.squareCrop(bounds);
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, true);
                bitmap = decoder.decodeRegion(croppedBounds, options);
                decoder.recycle();
            } catch (IOException ignored) {
            } catch (OutOfMemoryError e) {
                // Requests a collection after running out of memory, then logs the error. bitmap
                // stays null, so the code below caches nothing.
                System.gc();
                AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
            }
        } else {
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                System.gc();
                AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
            }
        }

        if (bitmap != null) {
            BitmapDrawableWrapper bitmapDrawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
            // The pending-key removal and the cache insert happen together under the owner's lock;
            // the notification is sent only after the lock is released.
            synchronized (owner.lock) {
                owner.pendingKeys.remove(path);
                owner.bitmapCache.put(cacheKey, bitmapDrawable);
                bitmapDrawable.setCached(true);
            }
            ImageCache.notifyImageReady(owner, callbackKey);
        }
    }
}
