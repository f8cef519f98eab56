/*
 * Holds the seven views of the profile bio item and the ProfileDetailsItem they show, and inflates
 * item_match_profile_bio through the default binding component. ProfileBioBindingImpl passes the
 * views in and sets viewModel.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.ProfileDetailsItem;
import im.twogo.gomatch.R;

public abstract class ProfileBioBindingBase extends ViewDataBinding {

   public final TextView locationText;
   public final TextView lookingForText;
   public final TextView schoolText;
   public final TextView nameText;
   public final TextView ageText;
   public final View dividerView;
   public final TextView workText;
   /**
    * Assigned by ProfileBioBindingImpl.setVariable() for id 24. While it is null,
    * executeBindings() writes empty text, color 0 and View.VISIBLE.
    */
   public ProfileDetailsItem viewModel;

   /**
    * index2 goes to ViewDataBinding as the observed-field count; ProfileBioBindingImpl passes 1.
    */
   public ProfileBioBindingBase(Object obj, View root, int index2,
      TextView locationText, TextView lookingForText, TextView schoolText, TextView nameText, TextView ageText, View dividerView, TextView workText
       ) {
      super(obj, root, index2);
      this.locationText = locationText;
      this.lookingForText = lookingForText;
      this.schoolText = schoolText;
      this.nameText = nameText;
      this.ageText = ageText;
      this.dividerView = dividerView;
      this.workText = workText;
   }
   /**
    * With attachToRoot false, root only supplies layout parameters, and the caller must add the
    * binding's root view itself.
    */
   public static ProfileBioBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (ProfileBioBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.item_match_profile_bio, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
