/*
 * Image item that serves an original or a thumbnail from the cache's memory store and queues
 * background work on a miss. Every other request type returns null. Callers get null while work is
 * pending, and later learn of the result through the cache's ready notifications.
 */
package app.image.loader;

import android.graphics.Bitmap;

import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;
import app.util.MessageBuilder;
import contracts.ImageCallback;
import app.graphics.BitmapDrawableWrapper;

public class ThumbnailRequest extends ImageItem {
    //Instance fields
    public final ImageCache cache;

    //Constructor
    public ThumbnailRequest(ImageCache cache, String key) {
        super(key);
        this.cache = cache;
    }

    @Override
    public BitmapDrawableWrapper loadOriginal(ImageCallback ignore) {
        BitmapDrawableWrapper original;
        original = cache.getCachedBitmap(key);
        if(original != null) {
            return original;
        }
        // On a miss, the same key is passed as all three keys to the cache's fetch, decoding as
        // RGB_565.
        original = ImageCache.queueImageFetch(cache, key, key, key, Bitmap.Config.RGB_565);
        return original;
    }

    @Override
    public BitmapDrawableWrapper loadThumbnail(ImageCallback ignore) {
        BitmapDrawableWrapper original;
        // Thumbnails live under the key with a THUMB_ prefix. For example, key a.jpg is stored as
        // THUMB_a.jpg.
        original = cache.getCachedBitmap(MessageBuilder.newBuilder("THUMB_").append(key).toString());
        if(original != null) {
            return original;
        }
        String thumbKey = MessageBuilder.newBuilder("THUMB_").append(key).toString();
        BitmapDrawableWrapper thumbnail = null;
        //Queue the thumbnail for decoding unless it is already cached or pending.
        if(AppUtils2.isNotEmpty(thumbKey)) {
            BitmapDrawableWrapper cached = cache.getCachedBitmap(thumbKey);
            if(cached != null) {
                thumbnail = cached;
            } else {
                synchronized(cache.lock) {
                    // pendingKeys is checked with the plain key, not the thumbnail key. A second
                    // request while a decode is queued returns null instead of queuing again.
                    if(cache.pendingKeys.contains(key)) {
                        return thumbnail;
                    }
                    // Adding the key in the same locked block as the check means only one caller
                    // can queue the task.
                    cache.pendingKeys.add(key);
                }
                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                ThumbnailTask task = new ThumbnailTask(cache, key, thumbKey, key);
                // The thumbnail task runs on the shared background executor with priority 10, and
                // the method returns null right away.
                executor.executor.execute(new PriorityFutureTask(executor, task, 10));
            }
        }
        return thumbnail;
    }

    @Override
    public BitmapDrawableWrapper loadFromDisk(ImageCallback ignore) {
        return null;
    }

    @Override
    public BitmapDrawableWrapper loadFromNetwork(ImageCallback ignore) {
        return null;
    }

    @Override
    public BitmapDrawableWrapper loadScaled(ImageCallback ignore) {
        return null;
    }

    @Override
    public BitmapDrawableWrapper loadSmall(ImageCallback ignore) {
        return null;
    }

    @Override
    public BitmapDrawableWrapper loadLarge(ImageCallback ignore) {
        return null;
    }
}
