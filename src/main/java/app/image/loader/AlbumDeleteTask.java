package app.image.loader;

import java.util.List;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;

/**
 * Sync task that deletes a user's whole profile album from disk, the database and the in-memory
 * cache.
 */
public class AlbumDeleteTask extends ImageCache.AlbumSyncTask {
    //Instance fields
    public final ImageCache cache;
    public final Jid        user;
    public List<ProfileImage> albumRows;
    public int                requestId;

    //Constructor
    public AlbumDeleteTask(ImageCache cache, Jid userId, Jid user) {
        cache.super(userId);
        this.cache = cache;
        this.user = user;
    }

    @Override
    public void onFetchSkipped() {
        //Delete previously cached files.
        for(ProfileImage image: albumRows)
            cache.deleteImageFiles(image.caption);
        //Drop the album metadata from the database.
        ChatDatabase.deleteProfileAlbumImages(user);
        //Drop the album in the database for the logged-in user.
        Jid localUser = AppUtils2.getCurrentUser();
        // The ProfileAlbums row is deleted only when a user is logged in, but the cache entries
        // below are dropped either way.
        if(localUser != null) {
            String[] args = {localUser.jid, user.jid};
            ChatDatabase.database.delete("ProfileAlbums", "localUserId = ? AND jid = ?", args);
        }
        //Drop the album from the cache.
        synchronized(cache.lock) {
            cache.albumsById.remove(requestId);
            cache.albumsByUser.remove(user);
        }
    }

    @Override
    public void applyAlbumState(LoadSession session) {
        albumRows = session.copyItems();
        requestId = session.albumId;
    }

    @Override
    public void onFetchDone() {
    }
}
