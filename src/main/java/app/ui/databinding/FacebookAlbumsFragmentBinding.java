/*
 * Holds the bindable FacebookAlbumsViewModel for the albums screen and inflates the
 * fragment_facebook_albums layout into a binding; it keeps no view references of its own.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.godroid.ui.photos.FacebookAlbumsViewModel;
import im.twogo.gomatch.R;

@SuppressWarnings("unused")
public abstract class FacebookAlbumsFragmentBinding extends ViewDataBinding {
    @Bindable
    public FacebookAlbumsViewModel viewModel;

    /**
     * The local field count is passed through unchanged, since this binding declares no view
     * fields to assign.
     */
    public FacebookAlbumsFragmentBinding(@NonNull final Object bindingComponent, @NonNull final View root, final int localFieldCount
    ) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Inflates with the default binding component and casts the result; root may be null when
     * there is no parent to attach to.
     */
    @NonNull
    public static FacebookAlbumsFragmentBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return (FacebookAlbumsFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_facebook_albums,
            root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
