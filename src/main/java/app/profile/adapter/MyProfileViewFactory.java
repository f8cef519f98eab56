/*
 * Pairs the profile card layout with its view model for a fragment host. createBinding inflates
 * the card layout, and createViewModel builds a MyProfileViewModel tied to the given host.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.ui.databinding.CardProfileBinding;
import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.profile.MyProfileViewModel;

public final class MyProfileViewFactory implements ViewModelSpec {
    @Override
    public ViewDataBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup, FragmentViewModel fragmentViewModel) {
        // attachToRoot is false, so the parent only supplies layout parameters and the caller adds
        // the returned root view.
        CardProfileBinding _binding = CardProfileBinding.inflate(layoutInflater, viewGroup, false);

        return _binding;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost _fragment) {
        return new MyProfileViewModel(_fragment);
    }
}
