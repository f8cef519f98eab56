package app.matching.ui;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;

/**
 * Bindable model for promotional cards; it only carries the hosting fragment, which is not
 * null-checked, into the layout.
 */
public final class PromotionalProfileViewModel extends BaseObservable {
    public final Fragment fragment;

    public PromotionalProfileViewModel(Fragment fragment) {
        this.fragment = fragment;
    }
}
