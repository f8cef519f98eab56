package app.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import im.twogo.godroid.ui.common.FragmentViewModel;

import java.io.Serializable;

/**
 * Specification for a binding and a view model.
 *
 * @param <F> the type of the view model.
 */
public interface ViewModelSpec<F extends FragmentViewModel<?>> extends Serializable {

    /**
     * The host is passed in so the view model can reach the fragment that owns it.
     */
    F createViewModel(FragmentHost<F> fragmentHost);

    ViewDataBinding createBinding(LayoutInflater inflater,
                                  ViewGroup parent,
                                  F viewModel);
}
