/*
 * Spec for the voice note editing screen. createViewModel makes a
 * ProfileEditProfileVoiceNoteViewModel for the host fragment. createBinding inflates the layout
 * and gives the binding's record view to that model as waveformView, so the model must already
 * exist when the binding is made.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;
import app.ui.databinding.EditProfileVoiceNoteFragmentBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.profile.ProfileEditProfileVoiceNoteViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceNoteFragmentFactory implements ViewModelSpec {
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel viewModel) {
        // The cast runs before the null check; a view model of another type throws
        // ClassCastException.
        ProfileEditProfileVoiceNoteViewModel viewModelI = (ProfileEditProfileVoiceNoteViewModel) viewModel;

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModelI, "viewModel");

        EditProfileVoiceNoteFragmentBinding binding = EditProfileVoiceNoteFragmentBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");

        // The view model keeps this view reference after inflation.
        viewModelI.waveformView = binding.recordView;

        return binding;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return new ProfileEditProfileVoiceNoteViewModel(fragment);
    }
}
