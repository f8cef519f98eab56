/*
 * Declares the views of the super likes purchase sheet: purchase and close buttons, a header
 * image, title and subtitle texts, one layout per tier, and the tier two badge. It also holds the
 * view model the sheet is bound to. inflate inflates that layout through the data binding library
 * and casts the result to this type. The remaining tier texts and the tier three badge are held by
 * PurchaseSuperLikesBindingImpl.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.godroid.ui.matching.PurchaseSuperLikesViewModel;
import im.twogo.gomatch.R;

public abstract class PurchaseSuperLikesBinding extends ViewDataBinding {
  public final MaterialButton purchaseButton;

  public final ImageButton closeButton;

  public final ImageView headerImage;

  public final TextView tierTwoBadge;

  public final LinearLayout tierOneLayout;

  public final LinearLayout tierTwoLayout;

  public final LinearLayout tierThreeLayout;

  public final TextView subtitleText;

  public final TextView titleText;

  /**
   * The bound view model. The subclass stores it in setVariable and reads tier titles,
   * descriptions, backgrounds and the selected tier from it while binding.
   */
  public PurchaseSuperLikesViewModel mViewModel;

  /**
   * Stores each view exactly as given. The subclass supplies them from fixed slots of its bindings
   * array.
   */
  public PurchaseSuperLikesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton purchaseButton, ImageButton closeButton, ImageView headerImage,
      TextView tierTwoBadge, LinearLayout tierOneLayout, LinearLayout tierTwoLayout,
      LinearLayout tierThreeLayout, TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.purchaseButton = purchaseButton;
    this.closeButton = closeButton;
    this.headerImage = headerImage;
    this.tierTwoBadge = tierTwoBadge;
    this.tierOneLayout = tierOneLayout;
    this.tierTwoLayout = tierTwoLayout;
    this.tierThreeLayout = tierThreeLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public static PurchaseSuperLikesBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return (PurchaseSuperLikesBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_purchase_super_likes, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
