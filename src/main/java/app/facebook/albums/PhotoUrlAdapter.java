/*
 * Shows a grid of photos from a list of URL strings. Each cell inflates a FacebookPhotoBinding and
 * binds a fresh PhotoItem holding the URL at its position and the adapter's fragment. List changes
 * are diffed by the shared StringDiffCallback, which compares URLs by value.
 */
package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.databinding.FacebookPhotoBinding;
import app.fragment.BindingViewHolder;

import androidx.recyclerview.widget.ListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoUrlAdapter extends ListAdapter {
    public final Fragment fragment;
    public static final StringDiffCallback DIFF_CALLBACK = new StringDiffCallback();

    public PhotoUrlAdapter(Fragment fragment) {
        super(DIFF_CALLBACK);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without attaching, because RecyclerView adds the view itself.
        FacebookPhotoBinding binding = FacebookPhotoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, parent, false)");
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bVar, int position) {
        BindingViewHolder holder = (BindingViewHolder) bVar;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        // Items must be Strings; any other type fails this cast.
        String url = (String) item;
        Fragment fragment = this.fragment;
        // A new PhotoItem is built on every bind, including when a row is reused for another
        // position.
        holder.bindVariable(24, new PhotoItem(url, fragment));
    }
}
