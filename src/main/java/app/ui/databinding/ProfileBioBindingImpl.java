/*
 * Fills the profile bio item's text views from a ProfileDetailsItem: each view takes its text,
 * text color and visibility from fields of the item, and five views also get an icon tinted with
 * that color. A new item from setVariable() or a notification with field id 0 sets bit 0x1, while
 * the constructor and invalidateAll() set 0x2. executeBindings() copies the item's fields when
 * either bit is set but loads icons only under 0x2, so later item changes refill and recolor the
 * views without reloading drawables.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.core2.AppUtils;
import app.profile.adapter.ProfileDetailsItem;
import im.twogo.gomatch.R;

public class ProfileBioBindingImpl extends ProfileBioBindingBase {
   
   /**
    * Only the divider is found by id, into slot 8. Slots 0 to 7 are the container and the seven
    * text views, which the constructor reads directly.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.view_divider ,8 );
      }
   
   /**
    * -1 reports pending work until the constructor sets 0x2; 0x1 means the item changed, 0x2 means
    * a full bind including icons.
    */
   public long dirtyFlags = -1;
   public final LinearLayout container;
   public final TextView homeText;
   
   public ProfileBioBindingImpl(DataBindingComponent component,View root) {
      // 9 slots: the root LinearLayout, seven text views and the divider.
      this(component, root, ViewDataBinding.mapBindings(component, root, 9, null, viewIdIndexes));
   }

   private ProfileBioBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
      // The superclass order differs from slot order: locationText is slot 3, nameText slot 1,
      // ageText slot 2 and workText slot 5. The 1 is the observed-field count, used by the item's
      // registration in slot 0.
      super(component, root,1
      , (TextView) bindings[3], (TextView) bindings[7], (TextView) bindings[6], (TextView) bindings[1], (TextView) bindings[2], (View) bindings[8], (TextView) bindings[5]);
      // Every view except the divider, which was found by id, has its tag cleared.
      this.locationText.setTag(null);
      this.lookingForText.setTag(null);
      this.container = (LinearLayout) bindings[0];
      this.container.setTag(null);
      this.homeText = (TextView) bindings[4];
      this.homeText.setTag(null);
      this.schoolText.setTag(null);
      this.nameText.setTag(null);
      this.ageText.setTag(null);
      this.workText.setTag(null);
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
      synchronized (this) {
         // 0x2 & 0x3 = 0x2, so the first pass runs both the field block and the icon block.
         dirtyFlags = 2L;
      }
      requestRebind();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Resets to 0x2, which matches both masks, so a forced rebind also reloads the icons and
         // any pending 0x1 is covered.
         dirtyFlags = 2L;
      }
      requestRebind();
   }

   @Override
      public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
         switch (localFieldId) { 
            case 0 :return onChangeViewModel((ProfileDetailsItem) object, fieldId);
         }
         return false; 
      }
   
   private boolean onChangeViewModel(ProfileDetailsItem ViewModel, int fieldId) {
      
      // Only field id 0 counts and sets the same bit as a new item; any other id returns false and
      // leaves the views as they are.
      if (fieldId == 0) {
         synchronized (this) {
            dirtyFlags |= 0x1L;
         }
         return true;
      }
      return false;
   }
   
   @Override
   public boolean setVariable(int variableId, Object variable)  {
      boolean variableSet = true;
      // 24 is the only variable id. Registering the item in slot 0 routes its notifications to
      // onChangeViewModel(); other ids return false.
      if (24 == variableId) {
         viewModel = (ProfileDetailsItem) variable;
         updateRegistration(0, viewModel);
         synchronized (this) {
            // 0x1 refreshes text, color and visibility on the next pass but not icons, since 0x1 &
            // 0x2 is 0.
            dirtyFlags |= 0x1L;
         }
         notifyPropertyChanged(24);
         super.requestRebind();
      }
      else {
         variableSet = false; 
      }
      return variableSet;
   }
   
   @Override
   public void executeBindings() {
      long dirtyFlags = 0;
      // Taking and zeroing the flags together under the lock lets a change that arrives mid-pass
      // schedule its own pass.
      synchronized(this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0;
      }
      String viewModelLookingFor = null;
      CharSequence viewModelEducation = null;
      CharSequence viewModelOccupation = null;
      CharSequence viewModelLocation = null;
      ProfileDetailsItem ViewModel = viewModel;
      int viewModelLookingForVisibility = 0;
      int viewModelLocationVisibility = 0;
      int viewModelWorkVisibility = 0;
      String viewModelAboutTitle = null;
      int viewModelBioVisibility = 0;
      int viewModelTextColor = 0;
      int viewModelOccupationVisibility = 0;
      int viewModelEducationVisibility = 0;
      CharSequence viewModelWork = null;
      CharSequence viewModelBio = null;
      
      if ((dirtyFlags & 0x3L) != 0) {
         
            // With a null item every local keeps its default: null texts, color 0 and visibility 0
            // (View.VISIBLE), and the views below are still written with those values.
            if (ViewModel != null) {
               // read viewModel.lookingFor
               viewModelLookingFor = ViewModel.lookingFor;
               // read viewModel.education
               viewModelEducation = ViewModel.education;
               // read viewModel.occupation
               viewModelOccupation = ViewModel.occupation;
               // read viewModel.location
               viewModelLocation = ViewModel.location;
               // read viewModel.lookingForVisibility
               viewModelLookingForVisibility = ViewModel.lookingForVisibility;
               // read viewModel.locationVisibility
               viewModelLocationVisibility = ViewModel.locationVisibility;
               // read viewModel.workVisibility
               viewModelWorkVisibility = ViewModel.workVisibility;
               // read viewModel.aboutTitle
               viewModelAboutTitle = ViewModel.aboutTitle;
               // read viewModel.bioVisibility
               viewModelBioVisibility = ViewModel.bioVisibility;
               // read viewModel.textColor
               viewModelTextColor = ViewModel.textColor;
               // read viewModel.occupationVisibility
               viewModelOccupationVisibility = ViewModel.occupationVisibility;
               // read viewModel.educationVisibility
               viewModelEducationVisibility = ViewModel.educationVisibility;
               // read viewModel.work
               viewModelWork = ViewModel.work;
               // read viewModel.bio
               viewModelBio = ViewModel.bio;
            }
      }
      // batch finished
      if ((dirtyFlags & 0x3L) != 0) {
         
         // Each icon view is tinted with the same color that becomes its text color, so icon and
         // text stay matched.
         AppUtils.setCompoundDrawableTint(this.locationText, viewModelTextColor);
         this.locationText.setText(viewModelLocation);
         this.locationText.setTextColor(viewModelTextColor);
         this.locationText.setVisibility(viewModelLocationVisibility);
         AppUtils.setCompoundDrawableTint(this.lookingForText, viewModelTextColor);
         this.lookingForText.setText(viewModelLookingFor);
         this.lookingForText.setTextColor(viewModelTextColor);
         this.lookingForText.setVisibility(viewModelLookingForVisibility);
         AppUtils.setCompoundDrawableTint(this.homeText, viewModelTextColor);
         // homeText shows the item's occupation and occupationVisibility.
         this.homeText.setText(viewModelOccupation);
         this.homeText.setTextColor(viewModelTextColor);
         this.homeText.setVisibility(viewModelOccupationVisibility);
         AppUtils.setCompoundDrawableTint(this.schoolText, viewModelTextColor);
         this.schoolText.setText(viewModelEducation);
         this.schoolText.setTextColor(viewModelTextColor);
         this.schoolText.setVisibility(viewModelEducationVisibility);
         // nameText shows aboutTitle and ageText shows bio; neither gets an icon or tint, and
         // nameText's visibility is never set here.
         this.nameText.setText(viewModelAboutTitle);
         this.nameText.setTextColor(viewModelTextColor);
         this.ageText.setText(viewModelBio);
         this.ageText.setTextColor(viewModelTextColor);
         this.ageText.setVisibility(viewModelBioVisibility);
         // TextViewBindingAdapter.setText skips the update when the new text equals the current
         // one; the other views are set directly.
         TextViewBindingAdapter.setText(this.workText, viewModelWork);
         AppUtils.setCompoundDrawableTint(this.workText, viewModelTextColor);
         this.workText.setTextColor(viewModelTextColor);
         this.workText.setVisibility(viewModelWorkVisibility);
      }
      if ((dirtyFlags & 0x2L) != 0) {
         
         // The icons read nothing from the item, so they load only on a 0x2 full bind. Each is
         // loaded from its own view's context into the first drawable position, with the other
         // three null.
         AppUtils.setCompoundDrawables(this.locationText, AppCompatResources.getDrawable(locationText.getContext(), R.drawable.ic_location), null, null, null);
         AppUtils.setCompoundDrawables(this.lookingForText, AppCompatResources.getDrawable(lookingForText.getContext(), R.drawable.ic_looking_for), null, null, null);
         AppUtils.setCompoundDrawables(this.homeText, AppCompatResources.getDrawable(homeText.getContext(), R.drawable.ic_home), null, null, null);
         AppUtils.setCompoundDrawables(this.schoolText, AppCompatResources.getDrawable(schoolText.getContext(), R.drawable.ic_school), null, null, null);
         AppUtils.setCompoundDrawables(this.workText, AppCompatResources.getDrawable(workText.getContext(), R.drawable.ic_work), null, null, null);
      }
   }
   @Override
   public boolean hasPendingBindings() {
      // Reflects only this binding's own flags.
      synchronized(this) {
         if (dirtyFlags != 0) {
            return true;
         }
      }
      return false;
   }
}
