/*
 * Supplies a fragment host with the parts for one album's photo grid. createViewModel builds a
 * FacebookPhotosViewModel for the stored album id, and createBinding inflates the
 * FacebookPhotosBinding layout.
 */
package app.facebook.albums;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.ui.databinding.FacebookPhotosBinding;
import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.photos.FacebookPhotosViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumPhotosFactory implements ViewModelSpec {
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel model) {
        // Any model other than a FacebookPhotosViewModel makes this cast throw ClassCastException;
        // here the model is only checked for null.
        FacebookPhotosViewModel viewModel = (FacebookPhotosViewModel) model;
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // Inflated without attaching to container.
        FacebookPhotosBinding binding = FacebookPhotosBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        return binding;
    }

    public AlbumPhotosFactory(String albumId) {
        // albumId must be non-null; every later createViewModel call passes it on.
        Intrinsics.checkNotNullParameter(albumId, "albumId");
        this.albumId = albumId;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return new FacebookPhotosViewModel(fragment, albumId);
    }

    public final String albumId;
}
