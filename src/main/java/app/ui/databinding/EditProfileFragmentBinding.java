/*
 * Holds the ProfileEditViewModel that a concrete subclass reads when binding the edit-profile
 * fragment layout, and inflates that layout through the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;
import im.twogo.gomatch.R;

public abstract class EditProfileFragmentBinding extends ViewDataBinding {
    /**
     * A subclass sets this in setVariable, and it stays null until a model is bound.
     */
    public ProfileEditViewModel viewModel;

    public EditProfileFragmentBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public static EditProfileFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return (EditProfileFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.fragment_edit_profile, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
