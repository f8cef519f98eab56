package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.databinding.FacebookAlbumItemBinding;
import app.fragment.BindingViewHolder;

import e.v.d.r_2;

import m.l.d.h_2;

/**
 * Lists albums through a diffing list adapter; each row is bound to an AlbumItem built from the
 * album at that position.
 */
public final class AlbumAdapter extends r_2 {

    public final Fragment fragment;

    public AlbumAdapter(Fragment fragment) {
        super(DIFF_CALLBACK);
        h_2.e(fragment, "fragment");
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.b0 onCreateViewHolder(ViewGroup parent, int viewType) {
        h_2.e(parent, "parent");
        // Passing false leaves attaching the row view to the RecyclerView itself.
        FacebookAlbumItemBinding binding = FacebookAlbumItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        h_2.d(binding, "inflate(inflater, parent, false)");
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.b0 bVar, int position) {
        BindingViewHolder holder = (BindingViewHolder)bVar;
        h_2.e(holder, "holder");
        Object item = a_5.f.get(position);
        h_2.d(item, "getItem(position)");
        Album item1 = (Album) item;
        Fragment fragment = this.fragment;
        // Variable id 24 must match the binding variable the album item layout declares, or the
        // row shows nothing.
        holder.bindVariable(24, new AlbumItem(item1, fragment));
    }

    public static final AlbumDiffCallback DIFF_CALLBACK = new AlbumDiffCallback();
}
