package app.image.loader;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import app.commands.EventLogger;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;

import java.io.IOException;

/**
 * Creates a thumbnail from the image file.
 */
public class ThumbnailTask implements Runnable {

    public final ImageCache owner;
    public final String path;
    public final String cacheKey;
    public final String callbackKey;

    /**
     * Creates a new task with the given parameters.
     *
     * @param owner       the owner.
     * @param path        the path.
     * @param cacheKey    the cache key.
     * @param callbackKey the callback key.
     */
    public ThumbnailTask(ImageCache owner, String path, String cacheKey, String callbackKey) {
        this.owner = owner;
        this.path = path;
        this.cacheKey = cacheKey;
        this.callbackKey = callbackKey;
    }

    @Override
    public void run() {
        // At a density of 3, 45dp gives 135x135 pixels.
        int width = AppUtils2.dpToPx(45.0);
        int height = width;

        try {
            // Decodes downsampled toward the target size first, so a large file is never loaded at
            // full resolution.
            Bitmap bitmap = EventLogger.decodeSampledBitmap(path, width, height, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                // The centre crop fills the whole square; any extra along the longer side is cut
                // off. The photo's EXIF orientation turns it upright.
                int rotation = 0;
                try {
                    rotation = ImageDecoder.rotation(new ExifInterface(path));
                } catch (IOException ignored) {
                }
                bitmap = ImageDecoder.scale(bitmap, width, height, ImageDecoder.ScaleType.CENTRE_CROP, rotation);

                BitmapDrawableWrapper bitmapDrawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
                synchronized (owner.lock) {
                    owner.pendingKeys.remove(path);
                    owner.bitmapCache.put(cacheKey, bitmapDrawable);
                    bitmapDrawable.setCached(true);
                }
                ImageCache.notifyImageReady(owner, callbackKey);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }
}
