/*
 * Transfer listener that updates one album item's flags as a transfer starts and clears a flag
 * when it finishes. position2 is used as the album id, and sessionId as the item's sort order.
 * mode picks the behaviour: 1 hides the item, 0 locks it. Items are found and changed under the
 * cache lock. The album-changed notice is sent only after the lock is released, and only when a
 * flag actually changed.
 */
package app.image.loader;

public class StatusListener extends ImageCache.TaggedRequest {
    //Instance fields
    public final int        mode;
    public final int        position2;
    public final int        sessionId;
    public final ImageCache cache;

    //Constructor
    public StatusListener(ImageCache cache, String key, String path, String name, String profileUrl, int mode, int position2, int sessionId) {
        super(key, path, name, profileUrl);
        this.cache = cache;
        this.mode = mode;
        this.position2 = position2;
        this.sessionId = sessionId;
    }

    @Override
    public void onRecordStarted(String localPath, String cacheKey, int transferState) {
        boolean modified;
        // Only transfer state 2 is acted on. Every other state returns at once.
        if(transferState != 2)
            return;
        if(mode == 1) {
            int operationId;
            operationId = position2;
            int entryId = sessionId;
            ProfileImage item = null;
            synchronized(cache.lock) {
                LoadSession session = cache.albumsById.get(operationId);
                // A session is used only while it is active or failed. Otherwise no item is found
                // and nothing changes.
                boolean usable = (session != null) && (session.active || session.failed);
                if(usable) {
                    for(ProfileImage candidate: session.items) {
                        if(candidate.sortOrder == entryId) {
                            item = candidate;
                            break;
                        }
                    }
                }
                if(item != null) {
                    item.flagged = false;
                    item.visible = false;
                    item.pending = false;
                    // modified is true only if the item was not already hidden, so a repeated
                    // event does not notify again.
                    modified = !item.hidden;
                    item.hidden = true;
                } else {
                    modified = false;
                }
            }
            // Notifying outside the lock keeps listeners from running while the cache is held.
            if(modified)
                cache.notifyAlbumChanged(operationId);
        } else if(mode == 0) {
            int operationId;
            operationId = position2;
            int entryId = sessionId;
            ProfileImage item = null;
            synchronized(cache.lock) {
                LoadSession session = cache.albumsById.get(operationId);
                boolean usable = (session != null) && (session.active || session.failed);
                if(usable) {
                    for(ProfileImage candidate: session.items) {
                        if(candidate.sortOrder == entryId) {
                            item = candidate;
                            break;
                        }
                    }
                }
                if(item != null) {
                    // As with hiding, a change is reported only the first time the item becomes
                    // locked.
                    modified = !item.locked;
                    item.locked = true;
                } else {
                    modified = false;
                }
            }
            if(modified)  {
                cache.notifyAlbumChanged(operationId);
            }
        }
    }

    @Override
    public void onRecordFinished(String tag, String localPath, String thumbPath, String displayName) {
        ImageCache.notifyImageReady(cache, this.tag);
        // After announcing the image as ready, mode 1 clears the item's selected state and mode 0
        // clears its flagged state. Any other mode only announces.
        if(mode == 1)
            cache.setImageSelected(position2, sessionId, false);
        else if(mode == 0)
            cache.setImageFlagged(position2, sessionId, false);
    }

    @Override
    public void onRecordProgress(String tag, int current, int total) {
    }
}
