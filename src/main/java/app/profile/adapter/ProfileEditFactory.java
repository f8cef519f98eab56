/*
 * Supplies the profile edit screen's layout binding and view model. createBinding inflates the
 * edit-profile fragment layout without attaching it to the container. createViewModel builds a
 * ProfileEditViewModel around the fragment host. The inflater, view model and host are checked
 * non-null; the container is not checked.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;
import app.ui.databinding.EditProfileFragmentBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileEditFactory implements ViewModelSpec {
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel viewModel) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // Passing attachToParent false leaves the caller to add the root view.
        EditProfileFragmentBinding inflate = EditProfileFragmentBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        return inflate;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost fragmentHost) {
        Intrinsics.checkNotNullParameter(fragmentHost, "fragment");
        FragmentViewModel viewModel = new ProfileEditViewModel(fragmentHost);
        return viewModel;
    }
}
