package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.core2.ChatDatabase;
import app.core2.MediaStorage;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;
import image.blur.BitmapFilter;
import image.blur.BlurFilter;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Background job that produces a blurred square crop of an image, caching it on disk under diskKey
 * and in memory under memoryKey.
 */
public class RegionLoadTask implements Runnable {
    //Instance fields
    public final ImageCache cache;
    public final String     diskKey;
    public final String     memoryKey;
    public final String     callbackKey;
    public final String     filePath;
    public final String     cacheKey;

    //Constructor
    public RegionLoadTask(ImageCache cache, String diskKey, String memoryKey, String callbackKey, String filePath, String cacheKey) {
        this.cache = cache;
        this.diskKey = diskKey;
        this.memoryKey = memoryKey;
        this.callbackKey = callbackKey;
        this.filePath = filePath;
        this.cacheKey = cacheKey;
    }

    //Implementation
    @Override
    public void run() {
        //If the square-cropped version of this image is already on disk, reload it into memory.
        if(ImageCache.fileExists(diskKey)) {
            try {
                BitmapDrawableWrapper bitmap;
                // Reload the cached crop as RGB_565, which halves memory use against ARGB_8888
                // because the blur has already been applied.
                bitmap = ImageCache.decodeBitmapFile(diskKey, Bitmap.Config.RGB_565);
                if(bitmap != null) {
                    // Clearing the pending key and publishing the bitmap under one lock stops
                    // other threads from queueing the same key again in between.
                    synchronized(cache.lock) {
                        cache.pendingKeys.remove(diskKey);
                        cache.bitmapCache.put(memoryKey, bitmap);
                        bitmap.setCached(true);
                    }
                    //Notify any objects that have asked for this image.
                    ImageCache.notifyImageReady(cache, callbackKey);
                    return;
                }
            } catch(OutOfMemoryError error) {
                AppDiagnostics.sharedInstance.logOutOfMemory(error, "Error loading image from file.");
                return;
            }
            //An unreadable cached crop falls through and is regenerated from the source image.
        }
        //Read the bounds of the source image
        Rect imageBounds = ImageDecoder.readBounds(filePath);
        //Get the image metadata from the database if we haven't already fetched them.
        ImageNames imageInfo;
        // Only the map read is locked; the database lookup below runs outside the lock so it does
        // not block other loaders.
        synchronized(cache.lock) {
            imageInfo = cache.imageInfos.get(cacheKey);
        }
        if(imageInfo == null) {
            imageInfo = ChatDatabase.getImageMetadata(cacheKey);
            //Calculate the square crop for this image and save it to the database.
            if(imageInfo == null) {
                imageInfo = new ImageNames(cacheKey, ImageDecoder.squareCrop(imageBounds));
                ChatDatabase.insertImageMetadata(imageInfo);
            }
        }
        /* Validate the previously computed square crop for this image and recalculate if needed. */
        //Get the previous attributes of this image
        Rect oldRegion = imageInfo.bounds;
        //The cached crop must be a non-empty square
        boolean regionValid = (oldRegion.width() == oldRegion.height() && oldRegion.width() != 0 && oldRegion.height() != 0);
        // A union that leaves the image bounds unchanged means the stored crop lies fully inside
        // the current image.
        if(regionValid) {
            //The cached crop must also lie within the current image bounds.
            Rect newRegion = new Rect(imageBounds);
            // Example: a 100x50 image with a stored crop of (60,0,110,50) gives a union of
            // (0,0,110,50), so the crop is recomputed.
            newRegion.union(oldRegion);
            regionValid = imageBounds.equals(newRegion);
        }
        //Check if the dimensions changed
        if(!regionValid) {
            //Recalculate the square crop and update the metadata.
            Rect newRegion = ImageDecoder.squareCrop(imageBounds);
            // The recomputed crop is used for this decode even if the database write fails.
            imageInfo = new ImageNames(cacheKey, newRegion);
            ChatDatabase.insertImageMetadata(imageInfo);
        }
        //Decode the image at the square crop location and add it to the caches.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        LinkedList<BitmapFilter> filters = new LinkedList<>();
        // Every path after this point applies a blur with argument 10 before caching.
        filters.add(new BlurFilter(10));
        //If the image is already square, no cropping needs to be done.
        if(imageBounds.equals(imageInfo.bounds)) {
            try {
                Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
                if(decoded != null) {
                    decoded = ImageDecoder.applyFilters(filters, decoded);
                }
                bitmap = decoded;
            } catch(OutOfMemoryError error) {
                System.gc();
                AppDiagnostics.sharedInstance.logOutOfMemory(error, "Error loading image from file.");
            }
        } else {
            //Decode only the square crop region from disk.
            try {
                // Region decoding reads only the crop rectangle and avoids holding the full image
                // in memory.
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, true);
                Bitmap decoded = decoder.decodeRegion(imageInfo.bounds, options);
                // The decoder is not recycled when decodeRegion throws.
                decoder.recycle();
                if(decoded != null) {
                    decoded = ImageDecoder.applyFilters(filters, decoded);
                }
                bitmap = decoded;
            } catch(IOException ignore) {
            } catch(OutOfMemoryError error) {
                System.gc();
                AppDiagnostics.sharedInstance.logOutOfMemory(error, "Error loading image from file.");
            }
        }
        //If we were able to successfully load the square crop from an image,
        if(bitmap != null) {
            //Cache the bitmap on disk and then in memory.
            Bitmap.CompressFormat format = ImageDecoder.getCompression();
            try {
                MediaStorage.saveBitmapToPath(diskKey, bitmap, format, 90, false);
            } catch(IOException ignore) {
            }
            BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
            synchronized(cache.lock) {
                // The validated metadata is cached only after a successful decode, so a failed
                // load fetches it from the database again next time.
                cache.imageInfos.put(cacheKey, imageInfo);
                cache.pendingKeys.remove(diskKey);
                cache.bitmapCache.put(memoryKey, drawable);
                drawable.setCached(true);
            }
            //Notify any objects that have asked for this image.
            ImageCache.notifyImageReady(cache, callbackKey);
        }
    }
}
