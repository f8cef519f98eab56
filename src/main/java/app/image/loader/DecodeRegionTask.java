/*
 * Decodes a square crop of the image at path into an RGB_565 bitmap, optionally downsampled toward
 * sampleSize. The crop rectangle is looked up in owner.imageInfos, then in ChatDatabase under
 * boundsKey; if neither has it, it is computed with squareCrop and inserted into the database. A
 * found crop is replaced and re-stored when it is empty, not square, or reaches outside the image.
 * On success the crop info is cached under boundsKey, the bitmap under bitmapKey, path is cleared
 * from pendingKeys, and callbackKey is notified.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.core2.ChatDatabase;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;

public class DecodeRegionTask implements Runnable {

    public final ImageCache owner;
    public final String path;
    public final int sampleSize;
    public final String boundsKey;
    public final String bitmapKey;
    public final String callbackKey;

    /**
     * Creates a new task with the given parameters.
     *
     * @param owner       the owner.
     * @param path        the path.
     * @param sampleSize  the sampleSize.
     * @param boundsKey   the bounds cacheKey.
     * @param bitmapKey   the bitmap cacheKey.
     * @param callbackKey the callback cacheKey.
     */
    public DecodeRegionTask(ImageCache owner, String path, int sampleSize, String boundsKey, String bitmapKey, String callbackKey) {
        this.owner = owner;
        this.path = path;
        this.sampleSize = sampleSize;
        this.boundsKey = boundsKey;
        this.bitmapKey = bitmapKey;
        this.callbackKey = callbackKey;
    }

    @Override
    public void run() {
        Rect options = ImageDecoder.readBounds(path);

        // A sampleSize of 0 or less means decoding at full size (1). Otherwise this value is
        // computed from the whole image and is used only when the crop is the whole image.
        int inSampleSize = sampleSize > 0 ? ImageCache.calculateInSampleSize(options.width(), options.height(), sampleSize, sampleSize) : 1;

        ImageNames imageNames;
        synchronized (owner.lock) {
            imageNames = owner.imageInfos.get(boundsKey);
        }
        if (imageNames == null) {
            imageNames = ChatDatabase.getImageMetadata(boundsKey);
            if (imageNames == null) {
                imageNames = new ImageNames(boundsKey, ImageDecoder.squareCrop(options));
                ChatDatabase.insertImageMetadata(imageNames);
            }
        }

        Rect crop = imageNames.bounds;
        boolean isSquare = crop.width() == crop.height() && crop.width() > 0 && crop.height() > 0;
        // If the union of the image bounds and the crop differs from the image bounds, the crop
        // extends past the image. For an image of (0,0,100,80), a crop of (10,0,90,80) leaves the
        // union unchanged and is kept, while (0,0,120,120) widens it and forces a recompute. An
        // empty crop does not change the union, but isSquare is false for it, so it is still
        // replaced.
        Rect combined = new Rect(options);
        combined.union(crop);
        if (!options.equals(combined) || !isSquare) {
            crop = ImageDecoder.squareCrop(options);
            imageNames = new ImageNames(boundsKey, crop);
            ChatDatabase.insertImageMetadata(imageNames);
        }
        BitmapFactory.Options decoderOptions = new BitmapFactory.Options();
        // The config here is fixed to RGB_565, whatever the caller needs, so the result has no
        // alpha channel.
        decoderOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = null;
        // The crop equals the image bounds only for a square image. In that case the plain file
        // decode uses the sample size from the image size; otherwise the region decoder uses one
        // computed from the crop size.
        if (options.equals(crop)) {
            decoderOptions.inSampleSize = inSampleSize;
            try {
                bitmap = BitmapFactory.decodeFile(path, decoderOptions);
            } catch (OutOfMemoryError e) {
                System.gc();
                AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
            }
        } else {
            decoderOptions.inSampleSize = 1;
            if (sampleSize > 0) {
                decoderOptions.inSampleSize = ImageCache.calculateInSampleSize(crop.width(), crop.height(), sampleSize, sampleSize);
            }
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, true);
                bitmap = decoder.decodeRegion(crop, decoderOptions);
                decoder.recycle();
            } catch (IOException ignored) {
            } catch (OutOfMemoryError e) {
                System.gc();
                AppDiagnostics.INSTANCE.logOutOfMemory(e, "Error loading image from file.");
            }
        }

        if (bitmap != null) {
            BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
            synchronized (owner.lock) {
                // The crop info is cached in memory only after a successful decode, although the
                // database insert above has already happened by then.
                owner.imageInfos.put(boundsKey, imageNames);
                owner.pendingKeys.remove(path);
                owner.bitmapCache.put(bitmapKey, drawable);
                drawable.setCached(true);
            }
            ImageCache.notifyImageReady(owner, callbackKey);
        }
    }
}
