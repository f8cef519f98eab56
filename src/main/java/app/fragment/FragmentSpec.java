/*
 * Serializable recipe for a bottom-sheet dialog fragment. createBinding takes the view model that
 * createViewModel builds from the factory, so the view model must be created before the binding is
 * inflated under the parent.
 */
package app.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.twogo.godroid.ui.common.FragmentViewModel;

import java.io.Serializable;

public interface FragmentSpec<F extends FragmentViewModel<BottomSheetDialogFragment>> extends Serializable {

    F createViewModel(PurchaseDialogFactory<F> factory);

    ViewDataBinding createBinding(LayoutInflater inflater,
                                  ViewGroup parent,
                                  F viewModel);
}
