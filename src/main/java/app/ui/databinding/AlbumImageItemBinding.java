/*
 * Declares the views of the album image cell (add button, image, spacer) and the LinkItem it
 * shows. inflate builds that layout through the data binding library and casts the result to this
 * type, so the layout must be bound to this class.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.profile.adapter.LinkItem;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

public abstract class AlbumImageItemBinding extends ViewDataBinding {
  public final FloatingActionButton addButton;

  public final ImageLoaderView image;

  public final Space spacer;

  /**
   * The bound item. The subclass stores it in setVariable and reads it in executeBindings.
   */
  public LinkItem mViewModel;

  public AlbumImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addButton, ImageLoaderView image, Space spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.image = image;
    this.spacer = spacer;
  }

  public static AlbumImageItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return (AlbumImageItemBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.item_profile_edit_album_image, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
