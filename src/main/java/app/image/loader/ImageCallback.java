package app.image.loader;

import android.content.Context;

import java.io.IOException;

import app.chat.PendingRequestHandler;
import app.chat.ThumbnailCache;
import app.core.GoApplication;

/**
 * The image cache's queue of profile image downloads (IG). The parts the server sends back are
 * written into the app's files; a finished file wakes the views waiting on its callback key.
 */
public class ImageCallback extends ThumbnailCache {
    public final ImageCache imageCache;

    public ImageCallback(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Queues the download of the image into fileName in the app's files, unless it is queued
     * already.
     */
    public void fetch(String imageId, ViewMode mode, String fileName, String callbackKey) {
        synchronized (lock) {
            if (entries.containsKey(fileName)) {
                return;
            }
            entries.put(fileName, new PendingRequestHandler(this, imageId, mode, fileName, callbackKey, fileName, callbackKey));
            pendingKeys.add(fileName);
        }
        processQueue();
    }

    /**
     * Writes one part of the file; the last part (partId parts - 1) completes it. A failed write
     * deletes the file, and the download is tried again when it times out.
     */
    public void writePart(String fileName, short parts, short partId, byte[] data) {
        CacheEntry entry;
        synchronized (lock) {
            entry = entries.get(fileName);
        }
        if (entry == null || entry.closed || entry.closing) {
            return;
        }
        try {
            if (entry.outputStream == null) {
                entry.outputStream = GoApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            entry.outputStream.write(data);
            if (partId == parts - 1) {
                entry.outputStream.close();
                entry.outputStream = null;
                entry.closed = true;
                entry.onComplete(entry.id, entry.path, entry.mode);
            }
        } catch (IOException e) {
            entry.close();
        }
    }
}
