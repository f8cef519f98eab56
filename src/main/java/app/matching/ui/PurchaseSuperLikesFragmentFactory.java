/*
 * Builds the super-likes purchase screen: createViewModel makes a PurchaseSuperLikesViewModel from
 * the PurchaseDialogFactory host, and createBinding inflates the purchase layout without attaching
 * it to its container. FrameActivityLauncher passes an instance of this factory as the fragment
 * factory for the frame activity.
 */
package app.matching.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.fragment.FragmentSpec;
import app.fragment.PurchaseDialogFactory;
import app.ui.databinding.PurchaseSuperLikesBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.matching.PurchaseSuperLikesViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseSuperLikesFragmentFactory implements FragmentSpec {
    @Override // app.fragment.FragmentSpec
    public ViewDataBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup, FragmentViewModel fragmentViewModel) {
        // The cast throws ClassCastException for any view model that is not a
        // PurchaseSuperLikesViewModel.
        PurchaseSuperLikesViewModel viewModel = (PurchaseSuperLikesViewModel) fragmentViewModel;
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        PurchaseSuperLikesBinding inflate = PurchaseSuperLikesBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        return inflate;
    }

    @Override // app.fragment.FragmentSpec
    public FragmentViewModel createViewModel(PurchaseDialogFactory purchaseDialogFactory) {
        // The host parameter is named fragment in the null check, so a null host reports that
        // name.
        Intrinsics.checkNotNullParameter(purchaseDialogFactory, "fragment");
        return new PurchaseSuperLikesViewModel(purchaseDialogFactory);
    }
}
