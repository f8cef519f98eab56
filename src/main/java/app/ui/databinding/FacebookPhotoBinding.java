/*
 * Holds the ImageView of a single photo item and the PhotoItem it shows, and inflates the item
 * layout through the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.facebook.albums.PhotoItem;
import im.twogo.gomatch.R;

public abstract class FacebookPhotoBinding extends ViewDataBinding {
    public final ImageView imageView;
    /**
     * A subclass assigns this when the photo variable is bound, and it is null until then.
     */
    public PhotoItem photo;

    public FacebookPhotoBinding(Object bindingComponent, View view, int localFieldCount, ImageView imageView) {
        super(bindingComponent, view, localFieldCount);
        this.imageView = imageView;
    }

    public static FacebookPhotoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return (FacebookPhotoBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.item_facbook_photo, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
