/*
 * Abstract binding for the settings row layout that exposes its single text view and inflates
 * settings_row with the default binding component; it declares no variables.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

public abstract class SettingsRowBinding extends ViewDataBinding {
	public final TextView text;

	/**
	 * The text view must be supplied here because the field is final.
	 */
	public SettingsRowBinding(Object databindingComponent, View root, int localFieldCount, TextView text) {
		super(databindingComponent, root, localFieldCount);
		this.text = text;
	}

	public static SettingsRowBinding inflate (LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
		return inflateInternal(inflater, R.layout.settings_row, container, attachToParent, DataBindingUtil.getDefaultComponent());
	}
}
