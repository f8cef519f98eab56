/*
 * Holds the label and three radio buttons of the settings radio row and inflates the
 * settings_radio layout through the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;

import im.twogo.gomatch.R;

public abstract class SettingsRadioBinding2 extends ViewDataBinding {
    public final MaterialRadioButton radioOne;
    public final MaterialRadioButton radioThree;
    public final MaterialRadioButton radioTwo;
    public final TextView rowText;

    /**
     * Views are passed as radioOne, radioTwo, radioThree, rowText. This differs from the field
     * declaration order, so callers must follow the parameter order.
     */
    public SettingsRadioBinding2(Object bindingComponent, View view, int localFieldCount, MaterialRadioButton radioOne, MaterialRadioButton radioTwo, MaterialRadioButton radioThree, TextView rowText) {
        super(bindingComponent, view, localFieldCount);
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.radioThree = radioThree;
        this.rowText = rowText;
    }

    /**
     * The cast assumes that inflating settings_radio yields a subclass of this type.
     */
    public static SettingsRadioBinding2 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return (SettingsRadioBinding2) ViewDataBinding.inflateInternal(layoutInflater, R.layout.settings_radio, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
