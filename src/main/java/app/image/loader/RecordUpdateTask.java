package app.image.loader;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;

/**
 * Writes name and value into the album slot at index.
 */
public class RecordUpdateTask extends ImageCache.AlbumSyncTask {
    //Instance fields
    public final  int        index;
    public final  Jid        user;
    public final  String     name;
    public final  String     value;
    public final  ImageCache cache;
    public String            pendingName;

    //Constructor
    public RecordUpdateTask(ImageCache cache, Jid userId, int index, Jid user, String name, String value) {
        cache.super(userId);
        this.cache = cache;
        this.index = index;
        this.user = user;
        this.name = name;
        this.value = value;
    }

    @Override
    public void onFetchDone() {
        cache.markLoggedIn(user);
    }

    @Override
    public void onFetchSkipped() {
        //Save the record update in the database.
        ChatDatabase.saveProfileAlbumImage(user, index, name, value);
        //Re-fetch the album.
        cache.fetchAlbumAsync(user);
        //If the backing file's name changed, delete the old images from the cache.
        if(AppUtils2.isNotEmpty(pendingName))
            cache.deleteImageFiles(pendingName);
    }

    @Override
    public void applyAlbumState(LoadSession session) {
        // An out-of-range index resets the session timer and ends the update without changing
        // anything.
        if(index < 0 || index >= session.itemCount) {
            session.setStarted(true);
            cache.markLoggedIn(user);
            return;
        }
        //Check if we need to remove the old image.
        ProfileImage oldImage = session.findItem(index);
        // The old files are deleted only when the slot had a non-empty name that differs from the
        // new one.
        if(oldImage == null)
            pendingName = null;
        else if(!AppUtils2.isNotEmpty(oldImage.caption))
            pendingName = null;
        else if(name.equals(oldImage.caption))
            pendingName = null;
        else
            pendingName = oldImage.caption;
        //Insert the new photo in the session album
        session.putItem(index, name, value);
    }
}
