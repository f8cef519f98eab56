/*
 * Binds a PhotoItem to a photo tile. Each binding pass loads the item's url into the image view
 * and wires a click listener that returns that url to the activity's caller and then finishes the
 * activity. setVariable registers the item and raises a dirty bit, and executeBindings consumes
 * the bits and applies both effects together.
 */
package app.ui.databinding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.core2.AppUtils;
import app.facebook.albums.PhotoItem;

import kotlin.jvm.internal.Intrinsics;

public class ItemFacebookPhotoBinding extends FacebookPhotoBinding {
    /**
     * Created on the first pass that has a non-null photo and reused afterwards, with its photo
     * field re-pointed on each pass.
     */
    public PhotoPickClickListener clickListener;
    public long dirtyFlags = -1;

    /**
     * Handles a tap on the tile by delivering the photo's url as the activity result.
     */
    public static class PhotoPickClickListener implements View.OnClickListener {
        public PhotoItem photo;

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            PhotoItem photoItem = this.photo;
            if (photoItem == null) {
                throw null;
            }
            Intrinsics.checkNotNullParameter(view, "view");
            Intent intent = new Intent();
            // The url travels under the key extra_facebook_image_url, so the receiving side must
            // read that same key.
            intent.putExtra("extra_facebook_image_url", photoItem.url);
            Activity activity = photoItem.fragment.getActivity();
            if (activity != null) {
                // -1 is Activity.RESULT_OK. The result is set before finish so that it reaches the
                // caller.
                activity.setResult(-1, intent);
            }
            // The activity is fetched again and checked separately. If the fragment has no
            // activity, getActivity returns null and the tap does nothing further.
            Activity finishingActivity = photoItem.fragment.getActivity();
            if (finishingActivity != null) {
                finishingActivity.finish();
            }
        }
    }

    public ItemFacebookPhotoBinding(DataBindingComponent component, View view) {
        // There is only one slot: index 0 is the root ImageView itself.
        super(component, view, 1, (ImageView) ViewDataBinding.mapBindings(component, view, 1, null, null)[0]);
        this.imageView.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        PhotoItem photoItem = (PhotoItem) object;
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (24 != variableId) {
            return false;
        }
        PhotoItem photoItem = (PhotoItem) variable;
        updateRegistration(0, photoItem);
        this.photo = photoItem;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long flags;
        PhotoPickClickListener photoPickClickListener;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PhotoItem photoItem = this.photo;
        String imageUrl = null;
        long changed = 3 & flags;
        // No dirty bits, or a null photo, leave both the listener and the url null. When bits are
        // set, the image view then gets a null listener and a null url.
        if (changed == 0 || photoItem == null) {
            photoPickClickListener = null;
        } else {
            String url = photoItem.url;
            PhotoPickClickListener listener = this.clickListener;
            if (listener == null) {
                listener = new PhotoPickClickListener();
                this.clickListener = listener;
            }
            listener.photo = photoItem;
            imageUrl = url;
            photoPickClickListener = listener;
        }
        if (changed != 0) {
            this.imageView.setOnClickListener(photoPickClickListener);
            AppUtils.loadImage(this.imageView, imageUrl);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
