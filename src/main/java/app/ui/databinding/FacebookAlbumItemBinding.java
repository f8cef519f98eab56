/*
 * Declares the typed view references and the bindable AlbumItem for one album row, and inflates
 * the item_facebook_album layout into a binding through the library's default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.facebook.albums.AlbumItem;
import im.twogo.gomatch.R;

@SuppressWarnings("unused")
public abstract class FacebookAlbumItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView albumImage;
    @Bindable
    public AlbumItem viewModel;

    /**
     * Subclasses pass in the title and image views after mapping the layout, so both are already
     * resolved when this constructor runs; localFieldCount is how many observable objects the
     * binding can watch.
     */
    public FacebookAlbumItemBinding(@NonNull final Object bindingComponent, @NonNull final View root, final int localFieldCount
        , final TextView titleText, final ImageView albumImage
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.albumImage = albumImage;
    }

    /**
     * With attachToRoot false, the row is not added to root, and root only supplies layout
     * parameters; the result is cast to this binding type.
     */
    @NonNull
    public static FacebookAlbumItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return (FacebookAlbumItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_facebook_album,
            root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
