/*
 * Builds the match-found screen for one fixed profile: the profile given at construction goes into
 * every view model this factory creates, and the binding is inflated without further setup.
 * createBinding casts its view model argument to MatchFoundViewModel, so it only accepts models
 * made by this factory's createViewModel.
 */
package app.matching.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.chat.MatchProfile;
import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;
import app.ui.databinding.MatchFoundBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.matching.MatchFoundViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class MatchFoundFactory implements ViewModelSpec {
    /**
     * Required non-null by the constructor and shared by every view model this factory creates.
     */
    public final MatchProfile matchProfile;

    public MatchFoundFactory(MatchProfile matchProfile) {
        Intrinsics.checkNotNullParameter(matchProfile, "matchProfile");
        this.matchProfile = matchProfile;
    }

    @Override // app.fragment.ViewModelSpec
    public ViewDataBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup, FragmentViewModel fragmentViewModel) {
        // The cast throws ClassCastException for any other view model type.
        MatchFoundViewModel viewModel = (MatchFoundViewModel) fragmentViewModel;
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        MatchFoundBinding inflate = MatchFoundBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        return inflate;
    }

    @Override // app.fragment.ViewModelSpec
    public FragmentViewModel createViewModel(FragmentHost fragmentHost) {
        Intrinsics.checkNotNullParameter(fragmentHost, "fragment");
        return new MatchFoundViewModel(fragmentHost, this.matchProfile);
    }
}
