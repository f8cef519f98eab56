/*
 * Album sync step that writes one image into the album session, then cleans up and queues that
 * image's downloads. applyAlbumState runs first and snapshots the session into fields: the new
 * item, the full item list, the item count and the album id. onFetchSkipped reads those fields. It
 * removes the old file, queues a maximised and a thumbnail download, and reports the album as
 * shown. onFetchDone only marks the user as logged in.
 */
package app.image.loader;

import java.io.File;
import java.util.List;

import app.core2.AppUtils2;
import app.core2.Jid;

public class FileCleanupTask extends ImageCache.AlbumSyncTask {
    //Instance fields
    public final String       sourceUrl;
    public final int          position;
    public final String       key;
    public final Jid          user;
    public final ImageCache   cache;
    public String             tempPath;
    public ProfileImage       item;
    public List<ProfileImage> items;
    public int                index;
    public int                version;

    //Constructor
    public FileCleanupTask(ImageCache cache, Jid userId, String sourceUrl, int position, String key, Jid user) {
        cache.super(userId);
        this.cache = cache;
        this.sourceUrl = sourceUrl;
        this.position = position;
        this.key = key;
        this.user = user;
    }

    @Override
    public void onFetchDone() {
        cache.markLoggedIn(user);
    }

    @Override
    public void onFetchSkipped() {
        File file;
        // If applyAlbumState never ran or found no item at the position, nothing is cleaned up or
        // queued.
        if(item == null)
            return;
        //Delete the temp file if it exists.
        if(AppUtils2.isNotEmpty(tempPath)) {
            // tempPath was set to the same maximised path used below, so this removes any stale
            // file at the target of the maximised download.
            file = new File(tempPath);
            if(file.exists())
                file.delete();
        }
        //Register the maximised and thumbnail versions of this record.
        String maximisedTitle = ImageNames.maxName(sourceUrl);
        String maximisedPath = Ig2ImageFile.ig2MaximisedPath(sourceUrl);
        // The two downloads share the item's id, order, caption and file name, and differ only in
        // title, path and the final argument.
        ImageCache.queueAlbumImageDownload(cache, maximisedTitle, item.id, item.sortOrder, item.caption, item.fileName, maximisedPath, 1);
        String thumbTitle = ImageNames.thumbName(sourceUrl);
        String thumbPath = Ig2ImageFile.ig2ThumbnailPath(sourceUrl);
        ImageCache.queueAlbumImageDownload(cache, thumbTitle, item.id, item.sortOrder, item.caption, item.fileName, thumbPath, 0);
        cache.notifyProfileAlbumShown(version, index, items);
    }

    @Override
    public void applyAlbumState(LoadSession session) {
        // Stores the entry before reading it back, so item reflects the new values (or is null if
        // the position is outside the session's item count).
        tempPath = Ig2ImageFile.ig2MaximisedPath(sourceUrl);
        session.putItem(position, sourceUrl, key);
        item = session.findItem(position);
        items = session.copyItems();
        // The index passed to notifyProfileAlbumShown is the item count at this moment, not the
        // position.
        index = session.itemCount;
        version = session.albumId;
    }
}
