/*
 * Declares the views of the referral interstitial layout (close button, invite text, invite
 * button) together with its referral view model. inflate inflates that layout through the data
 * binding library and casts the result to this type.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.godroid.ui.referral.FacebookReferralViewModel;
import im.twogo.gomatch.R;

public abstract class FacebookReferralBinding extends ViewDataBinding {
  public final ImageButton closeButton;

  public final TextView inviteText;

  public final MaterialButton inviteButton;

  public FacebookReferralViewModel mViewModel;

  public FacebookReferralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton closeButton, TextView inviteText, MaterialButton inviteButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.inviteText = inviteText;
    this.inviteButton = inviteButton;
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root, as with LayoutInflater.
   */
  public static FacebookReferralBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return (FacebookReferralBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_referral_interstitial, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
