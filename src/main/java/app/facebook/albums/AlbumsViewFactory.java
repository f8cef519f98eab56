/*
 * Supplies the album list screen. createViewModel builds a FacebookAlbumsViewModel for the host
 * fragment, and createBinding inflates the FacebookAlbumsFragmentBinding layout. Unlike the photos
 * factory, it keeps no state of its own.
 */
package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.ui.databinding.FacebookAlbumsFragmentBinding;
import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.photos.FacebookAlbumsViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumsViewFactory implements ViewModelSpec {
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel model) {
        // Any other model type makes the cast throw ClassCastException; beyond that, the model is
        // only checked for null.
        FacebookAlbumsViewModel viewModel = (FacebookAlbumsViewModel) model;
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // Inflated without attaching to container.
        FacebookAlbumsFragmentBinding binding = FacebookAlbumsFragmentBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        return (ViewDataBinding) binding;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return new FacebookAlbumsViewModel(fragment);
    }
}
