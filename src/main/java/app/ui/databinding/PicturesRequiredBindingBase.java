/*
 * Holds the add-photos and maybe-later buttons of the pictures-required layout and inflates
 * fragment_more_profile_pictures_required through the default binding component; the
 * PicturesRequiredBindingImpl classes locate the buttons and pass them in.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public abstract class PicturesRequiredBindingBase extends ViewDataBinding {

   public final MaterialButton addPhotosButton;
   public final MaterialButton maybeLaterButton;

   /**
    * index2 goes to ViewDataBinding as the number of observed fields; the shown subclasses pass 0.
    */
   public PicturesRequiredBindingBase(Object obj, View root, int index2,
      MaterialButton addPhotosButton, MaterialButton maybeLaterButton
       ) {
      super(obj, root, index2);
      this.addPhotosButton = addPhotosButton;
      this.maybeLaterButton = maybeLaterButton;
   }
   /**
    * Inflates with root as the parent, applying its layout parameters and attaching the view
    * when attachToRoot is true.
    */
   public static PicturesRequiredBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (PicturesRequiredBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_more_profile_pictures_required, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
