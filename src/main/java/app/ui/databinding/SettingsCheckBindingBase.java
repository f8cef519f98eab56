package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

/**
 * Holds the switch and its two labels in the settings switch row.
 */
public abstract class SettingsCheckBindingBase extends ViewDataBinding {

   public final SwitchCompat checkBox;
   public final TextView titleText;
   public final TextView summaryText;

   public SettingsCheckBindingBase(Object obj, View root, int index2,
      SwitchCompat checkBox, TextView titleText, TextView summaryText
       ) {
      super(obj, root, index2);
      this.checkBox = checkBox;
      this.titleText = titleText;
      this.summaryText = summaryText;
   }
   /**
    * Inflates settings_row_switch with the given parent and attach flag.
    */
   public static SettingsCheckBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return (SettingsCheckBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.settings_row_switch, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }
}
