/*
 * Holds the photo, caption, index text and loading indicator views of the match profile image item
 * together with the ProfileDetailCard they show, and inflates item_match_profile_image through the
 * default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.ProfileDetailCard;
import im.twogo.godroid.ui.common.CircularProgressBar;
import im.twogo.gomatch.R;
import views.ImageLoaderView;

public abstract class ProfileImageBindingBase extends ViewDataBinding {

   public final ImageLoaderView photoView;
   public final TextView captionText;
   public final TextView indexText;
   public final CircularProgressBar loadingIndicator;
   /**
    * Public and not final; it stays null until assigned outside this class.
    */
   public ProfileDetailCard viewModel;

   /**
    * index2 goes to ViewDataBinding as the number of observed fields.
    */
   public ProfileImageBindingBase(Object obj, View root, int index2,
      ImageLoaderView photoView, TextView captionText, TextView indexText, CircularProgressBar loadingIndicator
       ) {
      super(obj, root, index2);
      this.photoView = photoView;
      this.captionText = captionText;
      this.indexText = indexText;
      this.loadingIndicator = loadingIndicator;
   }
   /**
    * When attachToRoot is true the inflated view is added to root; otherwise root only provides
    * layout parameters.
    */
   public static ProfileImageBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (ProfileImageBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.item_match_profile_image, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
