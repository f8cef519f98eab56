/*
 * Shows Album objects in a RecyclerView: each row inflates a FacebookAlbumItemBinding, and binding
 * wraps the album at that position in a fresh AlbumItem built with the adapter's fragment.
 * Submitted lists are diffed by the shared AlbumDiffCallback.
 */
package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.databinding.FacebookAlbumItemBinding;
import app.fragment.BindingViewHolder;

import androidx.recyclerview.widget.ListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumAdapter extends ListAdapter {

    public final Fragment fragment;

    public AlbumAdapter(Fragment fragment) {
        super(DIFF_CALLBACK);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToParent false, because RecyclerView adds the row view to the parent
        // itself.
        FacebookAlbumItemBinding binding = FacebookAlbumItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, parent, false)");
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder bVar, int position) {
        BindingViewHolder holder = (BindingViewHolder)bVar;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)");
        Album item1 = (Album) item;
        Fragment fragment = this.fragment;
        // A new AlbumItem is made on every bind and copies the album's fields as they are at that
        // moment, so later changes show only after the row is bound again.
        holder.bindVariable(24, new AlbumItem(item1, fragment));
    }

    /**
     * One instance is shared by every adapter; it holds no state.
     */
    public static final AlbumDiffCallback DIFF_CALLBACK = new AlbumDiffCallback();
}
