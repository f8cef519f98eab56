/*
 * Spec that builds the match profile card screen for one Jid. createViewModel wraps the host
 * fragment and the stored jid in a MatchProfileViewModel. createBinding inflates a
 * CardProfileBinding without attaching it to the container. createBinding casts its view model
 * argument to MatchProfileViewModel, so it expects the model that createViewModel made.
 */
package app.profile.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.core2.Jid;
import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;
import app.ui.databinding.CardProfileBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.profile.MatchProfileViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class MatchProfileFragmentFactory implements ViewModelSpec {
    public final Jid jid;

    public MatchProfileFragmentFactory(Jid jid) {
        Intrinsics.checkNotNullParameter(jid, "jid");
        this.jid = jid;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel viewModel) {
        // The cast runs before the null check, so a view model of any other type throws
        // ClassCastException first.
        MatchProfileViewModel viewModelI = (MatchProfileViewModel) viewModel;

        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModelI, "viewModel");

        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // adds the view.
        CardProfileBinding binding = CardProfileBinding.inflate(inflater, container, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");

        return binding;
    }

    @Override
    public FragmentViewModel createViewModel(FragmentHost fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return new MatchProfileViewModel(fragment, this.jid);
    }
}
