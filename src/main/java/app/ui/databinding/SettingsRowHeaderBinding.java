package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

public abstract class SettingsRowHeaderBinding extends ViewDataBinding {
	public final TextView textView;

	/**
	 * The text view is the single mapped view, passed up from the subclass.
	 */
	public SettingsRowHeaderBinding(Object databindingComponent, View root, int localFieldCount, TextView textView) {
		super(databindingComponent, root, localFieldCount);
		this.textView = textView;
	}

	/**
	 * Inflates settings_row_header with the shared binding component.
	 */
	public static SettingsRowHeaderBinding inflate (LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
		return inflateInternal(inflater, R.layout.settings_row_header, container, attachToParent, DataBindingUtil.getDefaultComponent());
	}
}
