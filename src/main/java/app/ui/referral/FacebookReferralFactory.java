/*
 * Fragment spec for the referral screen. It creates a FacebookReferralViewModel that carries the
 * stored type, and it inflates the matching data binding.
 */
package app.ui.referral;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.ui.databinding.FacebookReferralBinding;
import app.fragment.FragmentSpec;
import app.fragment.PurchaseDialogFactory;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.referral.FacebookReferralViewModel;

public final class FacebookReferralFactory implements FragmentSpec {
   /**
    * Passed unchanged to each view model this factory creates.
    */
   public final int type;

   public FacebookReferralFactory(int type) {
      this.type = type;
   }

   @Override
   public FragmentViewModel createViewModel(PurchaseDialogFactory fragment) {
      return new FacebookReferralViewModel(fragment, this.type);
   }

   @Override
   public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup container, FragmentViewModel viewModel) {
      // attachToParent is false, so the container only supplies layout parameters and the caller
      // attaches the root view.
      FacebookReferralBinding binding = FacebookReferralBinding.inflate(inflater, container, false);
      return binding;
   }
}
