/*
 * Binds a settings header whose layout maps to one text view and has no variables; the constructor
 * passes that view straight to the superclass and executeBindings only clears the dirty bit.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

public class SettingsRowHeaderBindingImpl extends SettingsRowHeaderBinding {

	public long dirtyFlags = -1;

	public SettingsRowHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
		// mapBindings runs inline as a superclass argument because the super call must come first
		// and the class has no second constructor to receive the array.
		super(bindingComponent, root, 0,(TextView) mapBindings(bindingComponent, root, 1, null, null)[0]);

		this.textView.setTag(null);

		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
			// hasPendingBindings reports true from here until the first executeBindings clears the
			// bit.
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		return variableSet;
	}

	@Override
	public void executeBindings() {
		synchronized (this) {
			this.dirtyFlags = 0;
		}
	}
}
