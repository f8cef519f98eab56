package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.ui.databinding.FacebookPhotoItemBinding;
import app.fragment.BindingViewHolder;

import e.v.d.r_2;

import m.l.d.h_2;

/**
 * Lists photo URLs as plain strings, using string equality to diff them.
 */
public final class PhotoUrlAdapter extends r_2 {
    public final Fragment fragment;
    public static final StringDiffCallback DIFF_CALLBACK = new StringDiffCallback();

    public PhotoUrlAdapter(Fragment fragment) {
        super(DIFF_CALLBACK);
        h_2.e(fragment, "fragment");
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.b0 onCreateViewHolder(ViewGroup parent, int viewType) {
        h_2.e(parent, "parent");
        FacebookPhotoItemBinding binding = FacebookPhotoItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        h_2.d(binding, "inflate(inflater, parent, false)");
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.b0 bVar, int position) {
        BindingViewHolder holder = (BindingViewHolder) bVar;
        h_2.e(holder, "holder");
        Object item = a_5.f.get(position);
        h_2.d(item, "getItem(position)");
        String url = (String) item;
        Fragment fragment = this.fragment;
        // Uses the same variable id 24 as the album rows; the photo layout must declare it for the
        // binding to work.
        holder.bindVariable(24, new PhotoItem(url, fragment));
    }
}
