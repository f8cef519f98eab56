/*
 * Declares the views of the profile image cell (add button, image, spacer) plus the
 * ProfileHeaderItem it shows. inflate inflates that layout through the data binding library and
 * casts the result to this type. ProfileImageItemBindingImpl fills in the concrete behaviour.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.profile.adapter.ProfileHeaderItem;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

public abstract class ProfileImageItemBinding extends ViewDataBinding {
  public final FloatingActionButton addButton;

  public final ImageLoaderView image;

  public final Space spacer;

  /**
   * The bound item. The subclass assigns it in setVariable and reads it during executeBindings.
   */
  public ProfileHeaderItem mViewModel;

  public ProfileImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addButton, ImageLoaderView image, Space spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.image = image;
    this.spacer = spacer;
  }

  public static ProfileImageItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return (ProfileImageItemBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.item_profile_edit_profile_image, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
