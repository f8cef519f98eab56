package app.chat;

import app.image.loader.ImageCache;
import app.image.loader.ImageCallback;

public class PendingRequestHandler extends ThumbnailCache.CacheEntry {

    public final ThumbnailCache owner;
    public final String key;
    public final String contactId;

    public PendingRequestHandler(ThumbnailCache owner, String resource, ThumbnailCache.ViewMode viewMode, String size, String requestKey, String key, String contactId) {

        super(resource, viewMode, size, requestKey);
        this.owner = owner;
        this.key = key;
        this.contactId = contactId;
    }

    @Override
    public void onComplete(String resource, String key, ThumbnailCache.ViewMode viewMode) {

        // Removal, release and queue processing happen together under the owner's lock so the next
        // queued request never sees this entry still counted.
        synchronized (owner.lock) {
            owner.entries.remove(this.key);
            owner.release();
            owner.processQueue();
        }
        // Called outside the lock so listener code cannot block other cache work; the cast
        // requires the owner to be an ImageCallback.
        ImageCache.notifyImageReady(((ImageCallback)owner).imageCache, contactId);
    }
}
