/*
 * Album load callback that marks the user as logged in after a load, but only when the load
 * reports that something was modified. This holds whether the album came back empty or with items.
 */
package app.image.loader;

import java.util.List;

import app.core2.Jid;

public class RefreshListener extends ImageCache.AlbumLoadTask {
    //Instance fields
    public final Jid        user;
    public final ImageCache cache;

    //Constructor
    public RefreshListener(ImageCache cache, Jid userId, Jid user) {
        cache.super(userId);
        this.cache = cache;
        this.user = user;
    }

    @Override
    public void onLoadedEmpty(int id, boolean modified) {
        // The id is ignored, and an unmodified empty result does nothing.
        if(modified)
            cache.markLoggedIn(user);
    }

    @Override
    public void onLoadedWithAlbum(int id, int size, List<ProfileImage> items, boolean modified) {
        if(modified)
            cache.markLoggedIn(user);
    }
}
