/*
 * Shows a profile album as a RecyclerView of image rows and add-image slots, chosen per item from
 * its caption, fileName and flagged fields. getItemViewType picks type 1 or 2, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder refreshes the holder's
 * position and listener, then draws the image state. Holders forward clicks to the Listener copied
 * in at bind time, so a listener set later only reaches rows bound afterwards.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import app.image.loader.ImageCache;
import app.image.loader.ProfileImage;
import app.core2.AppUtils;

import views.ImageLoaderView;

/**
 * Album adapter for album images.
 */
public class AlbumAdapter extends RecyclerView.Adapter
{
    public interface Listener
    {
        void onAddNewImageClicked(View view, int index);

        void onImageViewClicked(View view, int index);
    }

    public Listener listener;

    /**
     * Copy of the list given to the constructor, so later changes to the caller's list are not
     * seen here; list order is display order.
     */
    public final List<ProfileImage> photos;

    /**
     * Drawable ids resolved from the theme once at construction: failedIcon is used for locked
     * images, and placeholderIcon for images that are missing, flagged, pending or selected.
     */
    public final int failedIcon;
    public final int placeholderIcon;

    public AlbumAdapter(Context context, List<ProfileImage> images)
    {
        photos = new ArrayList<>(images);

        failedIcon = AppUtils.resolveThemeAttribute(context, R.attr.profileAlbumImageFailedIcon, false);
        placeholderIcon = AppUtils.resolveThemeAttribute(context, R.attr.profileAlbumImagePlaceholderIcon, false);
    }

    @Override
    public int getItemCount()
    {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        ProfileImage pictureItem = photos.get(position);

        // Flagged items count as image rows even without a caption or file name. Example: caption
        // null, fileName null and flagged false give type 2, an add-image slot.
        if (pictureItem.caption != null || pictureItem.fileName != null)
            return 1; // Image
        else if (pictureItem.flagged)
            return 1; // Flagged
        return 2; // Add image
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only creates BaseViewHolder subclasses.
        // Position and listener are rewritten on every bind because recycled holders keep the
        // values from their previous row.
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        baseViewHolder.position = position;
        baseViewHolder.listener = listener;

        // Add-image slots need nothing per item, so only type 1 has a case.
        switch (getItemViewType(position))
        {
            case 1:
            {
                ImageViewHolder imageViewHolder = (ImageViewHolder) baseViewHolder;

                ProfileImage pictureItem = photos.get(position);
                ImageLoaderView imageLoader = imageViewHolder.imageLoader;
                ProgressBar progressBar = imageViewHolder.progressBar;

                // Checks run in priority order, so a flagged, pending or selected item shows the
                // spinner and placeholder even if it is also locked. Only an unlocked item with a
                // caption, a fileName and none of those flags is loaded from ImageCache. Example:
                // caption set, fileName null and not flagged gives type 1 but falls to the plain
                // placeholder branch.
                if (pictureItem.flagged || pictureItem.pending || pictureItem.selected)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    imageLoader.setImageResource(placeholderIcon, true);
                }
                else if (pictureItem.locked)
                {
                    progressBar.setVisibility(View.GONE);
                    imageLoader.setImageResource(failedIcon, true);
                }
                else if (pictureItem.caption == null || pictureItem.fileName == null)
                {
                    progressBar.setVisibility(View.GONE);
                    imageLoader.setImageResource(placeholderIcon, true);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    ImageCache.instance.loadAlbumImageIntoView(pictureItem, imageLoader, 0);
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position)
    {
        BaseViewHolder viewHolder;

        // The parameter named position actually holds the view type from getItemViewType: 1
        // inflates the image layout, and any other value inflates the add-image layout.
        if (position == 1)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item_view, parent, false);
            viewHolder = new ImageViewHolder(view);
        }
        else
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_image_list_item_view, parent, false);
            viewHolder = new AddImageViewHolder(view);
        }

        return viewHolder;
    }


    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public Listener listener;
        public int position;

        public BaseViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public final static class ImageViewHolder extends BaseViewHolder
    {
        public final ImageLoaderView imageLoader;
        public final ProgressBar progressBar;

        public ImageViewHolder(View itemView)
        {
            super(itemView);

            imageLoader = (ImageLoaderView) itemView.findViewById(R.id.image_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.image_progress_bar);

            imageLoader.setOnClickListener(this);
            progressBar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            final Listener listener = this.listener;

            if (listener != null)
            {
                // Both branches call onImageViewClicked, so a tap on the progress bar is reported
                // the same way as a tap on the image.
                if (view instanceof ImageLoaderView)
                    listener.onImageViewClicked(view, position);
                else if (view instanceof ProgressBar)
                    listener.onImageViewClicked(view, position);
            }
        }
    }

    public final static class AddImageViewHolder extends BaseViewHolder
    {
        public final ImageView imageView;

        public AddImageViewHolder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            final Listener listener = this.listener;

            if (listener != null && view instanceof ImageView)
                listener.onAddNewImageClicked(view, position);
        }
    }
}
