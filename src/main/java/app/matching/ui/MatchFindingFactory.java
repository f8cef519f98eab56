/*
 * Builds the match-finding screen: the view model is made from the fragment host, and the binding
 * is inflated unattached to its container. The binding's right-hand image then gets the loading
 * drawable as its background and a LoadingAttachListener that is given the whole binding and
 * notified as that view attaches or detaches.
 */
package app.matching.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.fragment.FragmentHost;
import app.fragment.ViewModelSpec;
import app.ui.databinding.FragmentMatchFindingBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.matching.MatchFindingViewModel;
import im.twogo.gomatch.R;
import kotlin.jvm.internal.Intrinsics;

public final class MatchFindingFactory implements ViewModelSpec {
    @Override // app.fragment.ViewModelSpec
    public ViewDataBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup, FragmentViewModel fragmentViewModel) {
        // The cast throws ClassCastException if any view model other than MatchFindingViewModel is
        // passed.
        MatchFindingViewModel viewModel = (MatchFindingViewModel) fragmentViewModel;
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        FragmentMatchFindingBinding inflate = FragmentMatchFindingBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        // The background is set before the attach listener is added, so the drawable is already in
        // place when the listener first runs.
        inflate.imageRight.setBackgroundResource(R.drawable.finding_matches_loading);
        inflate.imageRight.addOnAttachStateChangeListener(new LoadingAttachListener(inflate));
        return inflate;
    }

    @Override // app.fragment.ViewModelSpec
    public FragmentViewModel createViewModel(FragmentHost fragmentHost) {
        Intrinsics.checkNotNullParameter(fragmentHost, "fragment");
        return new MatchFindingViewModel(fragmentHost);
    }
}
