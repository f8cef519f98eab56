/*
 * Binding model for one album row. It copies the album's name, id and cover URL, and formats its
 * photo count through a string resource.
 */
package app.facebook.albums;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;

import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumItem extends BaseObservable {
    public final String photoCountText;
    public final Fragment fragment;
    public final String name;
    public final String id;
    public final String coverPhotoUrl;

    public AlbumItem(Album album, Fragment fragment) {
        Intrinsics.checkNotNullParameter(album, "album");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
        this.coverPhotoUrl = album.coverPhotoUrl;
        // fragment.getString needs the fragment to be attached to a context; photoCount goes in as
        // the resource's format argument.
        this.photoCountText = fragment.getString(R.string.album_photo_count, album.photoCount);
        this.name = album.name;
        this.id = album.id;
    }
}
