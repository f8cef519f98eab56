package app.matching.ui;

import androidx.fragment.app.Fragment;

import e.l.a;

/**
 * Item model for the promotional card; it only holds the hosting fragment.
 */
public final class PromotionalProfileViewModel extends a {
    public final Fragment fragment;

    public PromotionalProfileViewModel(Fragment fragment) {
        this.fragment = fragment;
    }
}
