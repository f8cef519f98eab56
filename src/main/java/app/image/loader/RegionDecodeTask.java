package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;

import java.io.IOException;

/**
 * Decodes a centred square crop of filePath into the memory cache only, with no disk copy and no
 * blur.
 */
public class RegionDecodeTask implements Runnable {
    //Instance fields
    public final ImageCache    cache;
    public final String        filePath;
    public final Bitmap.Config config;
    public final String        memoryKey;
    public final String        callbackKey;

    //Constructor
    public RegionDecodeTask(ImageCache cache, String filePath, Bitmap.Config config, String memoryKey, String callbackKey) {
        this.cache = cache;
        this.filePath = filePath;
        this.config = config;
        this.memoryKey = memoryKey;
        this.callbackKey = callbackKey;
    }

    //Implementation
    @Override
    public void run() {
        Rect bounds = ImageDecoder.readBounds(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = null;
        //Check if the preloaded image's width and height are not equal.
        if(bounds.width() != bounds.height()) {
            //Decode only the square crop region.
            Rect region = ImageDecoder.squareCrop(bounds);
            try {
                // If decodeRegion throws, recycle is skipped.
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, true);
                bitmap = decoder.decodeRegion(region, options);
                decoder.recycle();
            } catch(IOException ignore) {
            } catch(OutOfMemoryError error) {
                System.gc();
                AppDiagnostics.sharedInstance.logOutOfMemory(error, "Error loading image from file.");
            }
        } else {
            //If the image is already square, decode the whole file.
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch(OutOfMemoryError error) {
                System.gc();
                AppDiagnostics.sharedInstance.logOutOfMemory(error, "Error loading image from file.");
            }
        }
        //If the bitmap was successfully decoded, try to add it to the cache.
        if(bitmap != null) {
            //Add the bitmap to the in-memory cache
            BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
            synchronized(cache.lock) {
                // The pending entry is removed only after a successful decode, so a failed key
                // stays pending and is not queued again.
                cache.pendingKeys.remove(filePath);
                cache.bitmapCache.put(memoryKey, drawable);
                drawable.setCached(true);
            }
            //Notify any objects that have asked for this image.
            ImageCache.notifyImageReady(cache, callbackKey);
        }
    }
}
