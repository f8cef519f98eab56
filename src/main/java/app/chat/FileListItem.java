/*
 * Row model for a file list: holds a file with its title, info text and either a thumbnail URL or
 * a drawable resource id, and renders itself into a recycled row view through FileItemViewHolder.
 * Items sort by title and count as equal when their file paths match.
 */
package app.chat;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core2.AppUtils2;
import app.image.loader.ImageCache;
import app.image.loader.ImageItem;
import app.image.loader.ThumbnailRequest;

import contracts.ImageCallback;
import contracts.ViewRenderer;

import im.twogo.gomatch.R;

import java.io.File;
import java.io.Serializable;

import views.ImageLoaderView;

public class FileListItem implements ViewRenderer, Serializable, Comparable {
    public static final long serialVersionUID = 679898792943151604L;
    public File file;
    public String info;
    public String thumbUrl;
    /**
     * Used only when thumbUrl is empty; a value of 0 or below hides the thumbnail.
     */
    public int thumbResId;
    public String title;

    public FileListItem(File file, String title, String info, String thumbUrl, int thumbResId) {
        this.file = file;
        this.title = title;
        this.info = info;
        this.thumbUrl = thumbUrl;
        this.thumbResId = thumbResId;
    }

    @Override // java.lang.Comparable
    public int compareTo(Object o) {
        // Plain String ordering, so it is case-sensitive and a null title throws
        // NullPointerException.
        return this.title.compareTo(((FileListItem) o).title);
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (!(o instanceof FileListItem)) {
            return false;
        }
        // Two items with the same path are equal even if their titles or info differ.
        return ((FileListItem) o).file.getPath().equals(this.file.getPath());
    }

    @Override // contracts.ViewRenderer
    public View getView(View view, LayoutInflater layoutInflater, ViewGroup parent) {
        FileItemViewHolder holder;
        // A fresh row is inflated and its three views looked up once; a recycled row reuses the
        // holder stored in the view's tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.file_list_item, parent, false);
            holder = new FileItemViewHolder((ImageLoaderView) view.findViewById(R.id.file_thumb_icon), (TextView) view.findViewById(R.id.file_title), (TextView) view.findViewById(R.id.file_info));
            view.setTag(holder);
        } else {
            holder = (FileItemViewHolder) view.getTag();
        }
        String thumbUrl = this.thumbUrl;
        int resId = this.thumbResId;
        String title = this.title;
        String info = this.info;
        holder.titleView.setText(title);
        // Visibility 0 is VISIBLE and 8 is GONE; each branch sets it because a recycled row may
        // still show the previous item's state.
        if (AppUtils2.isNotEmpty(info)) {
            holder.infoView.setText(info);
            holder.infoView.setVisibility(0);
        } else {
            holder.infoView.setVisibility(8);
        }

        if (AppUtils2.isNotEmpty(thumbUrl)) {
            TypedValue tw = new TypedValue();
            // The theme attribute resolves into tw.data, which is used as the placeholder resource
            // shown while the thumbnail loads.
            holder.thumbView.getContext().getTheme().resolveAttribute(R.attr.chatShareImageIcon, tw, true);
            holder.thumbView.setPlaceholderResourceId(tw.data);
            ImageCache cache = ImageCache.instance;
            ImageCallback thumbView = holder.thumbView;
            if (cache == null) {
                throw null;
            }
            // The thumbnail is loaded through a ThumbnailRequest on the shared ImageCache and
            // handed to the view with request.key.
            ImageItem request = new ThumbnailRequest(cache, thumbUrl);
            thumbView.setImageWrapper(request, request.key, 0);
            holder.thumbView.setVisibility(0);
        } else if (resId > 0) {
            holder.thumbView.setImageResource(resId);
            holder.thumbView.setVisibility(0);
        } else {
            holder.thumbView.setVisibility(8);
        }
        return view;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // File.hashCode derives from the path, so items that are equal by path hash alike.
        return this.file.hashCode();
    }

    @Override // contracts.ViewRenderer
    public int getViewType() {
        // Every item uses the same single row layout, view type 0.
        return 0;
    }

    /**
     * Caches the row's three views in the view tag so getView avoids repeated findViewById calls.
     */
    public static class FileItemViewHolder {
        public final TextView infoView;
        public final ImageLoaderView thumbView;
        public final TextView titleView;

        public FileItemViewHolder(ImageLoaderView thumbView, TextView titleView, TextView infoView) {
            this.thumbView = thumbView;
            this.titleView = titleView;
            this.infoView = infoView;
        }
    }

}
