/*
 * Produces a blurred square copy of an image and caches it, using path as the location of the
 * blurred file. If that file exists, it is simply decoded in RGB_565. Otherwise the image at
 * sourcePath is decoded in ARGB_8888, cut to the squareCrop region if it is not square, blurred
 * with BlurFilter(10), saved to path and used directly. Both branches store the result in
 * owner.bitmapCache under cacheKey, remove path from pendingKeys and notify callbackKey. When
 * decoding fails, neither branch caches or notifies anything.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.util.LinkedList;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.core2.MediaStorage;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;
import image.blur.BitmapFilter;
import image.blur.BlurFilter;

public class ImageDecodeTask implements Runnable {

    public final ImageCache owner;
    public final String path;
    public final String cacheKey;
    public final String callbackKey;
    public final String sourcePath;

    /**
     * Creates a new task with the given parameters.
     *
     * @param owner       the owner.
     * @param path        the path.
     * @param cacheKey    the cache key.
     * @param callbackKey the callback key.
     * @param sourcePath  the sourcePath.
     */
    public ImageDecodeTask(ImageCache owner, String path, String cacheKey, String callbackKey, String sourcePath) {
        this.owner = owner;
        this.path = path;
        this.cacheKey = cacheKey;
        this.callbackKey = callbackKey;
        this.sourcePath = sourcePath;
    }

    @Override
    public void run() {
        // Checking for the saved output first skips the costly decode and blur when an earlier run
        // has already written the file.
        if (ImageCache.fileExists(path)) {
            try {
                BitmapDrawableWrapper bitmapDrawable = ImageCache.decodeBitmapFile(path, Bitmap.Config.RGB_565);
                if (bitmapDrawable != null) {
                    synchronized (owner.lock) {
                        owner.pendingKeys.remove(path);
                        owner.bitmapCache.put(cacheKey, bitmapDrawable);
                        bitmapDrawable.setCached(true);
                    }
                    ImageCache.notifyImageReady(owner, callbackKey);
                }
            } catch (OutOfMemoryError e) {
                AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
            }
        } else {
            Rect options = ImageDecoder.readBounds(sourcePath);
            BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
            // Full ARGB_8888 is used for the blur source, unlike the RGB_565 reread of an existing
            // output file.
            decoderOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            LinkedList<BitmapFilter> filters = new LinkedList<>();
            filters.add(new BlurFilter(10));

            Bitmap bitmap = null;
            Bitmap decoded;
            if (options.width() != options.height()) {
                Rect croppedOptions = ImageDecoder.squareCrop(options);
                try {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(sourcePath, true);
                    decoded = decoder.decodeRegion(croppedOptions, decoderOptions);
                    decoder.recycle();

                    // Filters are applied only when decoding returned a bitmap, and the filtered
                    // result replaces the decoded one.
                    if (decoded != null) {
                        decoded = ImageDecoder.applyFilters(filters, decoded);
                    }
                    bitmap = decoded;
                } catch (IOException ignored) {
                } catch (OutOfMemoryError e) {
                    System.gc();
                    AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
                }
            } else {
                try {
                    decoded = BitmapFactory.decodeFile(sourcePath, decoderOptions);
                    if (decoded != null) {
                        decoded = ImageDecoder.applyFilters(filters, decoded);
                    }
                    bitmap = decoded;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
                }
            }

            if (bitmap != null) {
                Bitmap.CompressFormat compressFormat = ImageDecoder.getCompression();
                try {
                    // Saved at quality 90 in the format chosen by ImageDecoder.getCompression. A
                    // failed save is ignored and the bitmap is still cached, but the file stays
                    // missing, so the next run blurs the image again.
                    MediaStorage.saveBitmapToPath(path, bitmap, compressFormat, 90, false);
                } catch (IOException ignored) {
                }

                BitmapDrawableWrapper bitmapDrawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
                synchronized (owner.lock) {
                    // Clears the pending entry keyed by the output path, not by sourcePath.
                    owner.pendingKeys.remove(path);
                    owner.bitmapCache.put(cacheKey, bitmapDrawable);
                    bitmapDrawable.setCached(true);
                }
                ImageCache.notifyImageReady(owner, callbackKey);
            }
        }
    }
}
