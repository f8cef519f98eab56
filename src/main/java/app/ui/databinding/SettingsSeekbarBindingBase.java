/*
 * Holds the MultiSlider, title and summary views of the settings seekbar row and inflates
 * settings_seekbar through the default binding component; SettingsSeekbarBindingImpl supplies the
 * views to the constructor.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

import io.apptik.widget.MultiSlider;

public abstract class SettingsSeekbarBindingBase extends ViewDataBinding {

   public final MultiSlider seekBar;
   public final TextView titleText;
   public final TextView summaryText;

   /**
    * index2 goes to ViewDataBinding as the observed-field count; SettingsSeekbarBindingImpl passes
    * 0.
    */
   public SettingsSeekbarBindingBase(Object obj, View root, int index2,
      MultiSlider seekBar, TextView titleText, TextView summaryText
       ) {
      super(obj, root, index2);
      this.seekBar = seekBar;
      this.titleText = titleText;
      this.summaryText = summaryText;
   }
   /**
    * With attachToRoot false, root only supplies layout parameters and the caller adds the
    * returned root view.
    */
   public static SettingsSeekbarBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (SettingsSeekbarBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.settings_seekbar, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
