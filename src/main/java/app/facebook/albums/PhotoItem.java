/*
 * Binding model for one photo cell; it pairs the image URL with the fragment, and both must be
 * non-null.
 */
package app.facebook.albums;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoItem extends BaseObservable {
    public final Fragment fragment;
    public final String url;

    public PhotoItem(String url, Fragment fragment) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.url = url;
        this.fragment = fragment;
    }
}
