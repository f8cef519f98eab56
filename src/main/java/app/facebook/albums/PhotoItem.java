package app.facebook.albums;

import androidx.fragment.app.Fragment;

import m.l.d.h_2;

/**
 * Row model for a single photo URL in the photo grid.
 */
public final class PhotoItem extends e.l.a {
    public final Fragment fragment;
    public final String url;

    public PhotoItem(String url, Fragment fragment) {
        h_2.e(url, "url");
        h_2.e(fragment, "fragment");
        this.url = url;
        this.fragment = fragment;
    }
}
