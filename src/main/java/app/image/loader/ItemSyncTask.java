/*
 * Album sync step that removes the photo at one position. applyAlbumState clears that entry in the
 * session and remembers its caption and the album id. onFetchSkipped then deletes the database row
 * and cached files and re-fetches the album. onFetchDone reports the deletion as failed,
 * re-fetches the album and marks the user logged in.
 */
package app.image.loader;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;

public class ItemSyncTask extends ImageCache.AlbumSyncTask {
    //Instance fields
    public final  int        position;
    public final  Jid        user;
    public final  ImageCache cache;
    public String            itemTitle;
    public int               requestId;

    //Constructor
    public ItemSyncTask(ImageCache cache, Jid userId, int position, Jid user) {
        cache.super(userId);
        this.cache = cache;
        this.position = position;
        this.user = user;
    }

    @Override
    public void onFetchDone() {
        // requestId comes from applyAlbumState, so that method must have run first for the failure
        // report to name the right album.
        cache.notifyImageDeletionFailed(requestId, position);
        cache.fetchAlbumAsync(user);
        cache.markLoggedIn(user);
    }

    @Override
    public void onFetchSkipped() {
        //Delete the photo record in the profile album.
        ChatDatabase.deleteProfileAlbumImage(user, position);
        //Delete previously cached files.
        if(AppUtils2.isNotEmpty(itemTitle))
            cache.deleteImageFiles(itemTitle);
        cache.fetchAlbumAsync(user);
    }

    @Override
    public void applyAlbumState(LoadSession session) {
        ProfileImage image = session.findItem(position);
        requestId = session.albumId;
        // A missing item leaves itemTitle unset, so no cached files are deleted later.
        if(image != null)
            itemTitle = image.caption;
        //Clear the photo's entry in the session.
        session.putItem(position, null, null);
        // After putItem, the position holds a blank entry, and its pending flag is set to false.
        session.updateItem(position, false);
    }
}
