/*
 * Binds a settings row that has no variables or expressions: the constructor only looks up the
 * root LinearLayout and the text view, and executeBindings just clears the dirty bit.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import im.twogo.gomatch.R;

public class SettingsRowBindingImpl extends SettingsRowBinding {

	/**
	 * Maps the view with id settings_row_text to slot 1 of the array mapBindings returns, which is
	 * where the constructor reads the text view; slot 0 is read as the root LinearLayout.
	 */
	public static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.settings_row_text, 1);
	}
	public final LinearLayout root;

	public long dirtyFlags = -1;

	public SettingsRowBindingImpl(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
	}

	// the views are mapped before the super constructor runs
	private SettingsRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// A local field count of 0 means no observable is registered, which is why onFieldChange
		// always returns false.
		super(bindingComponent, root, 0, (TextView) bindings[1]);

		this.root = (LinearLayout) bindings[0];
		this.root.setTag(null);

		// In this constructor the parameter root hides the field, so this tag goes on the view
		// passed in, while this.root is the mapped LinearLayout.
		root.setTag(androidx.databinding.library.R.id.dataBinding, this);

		synchronized (this) {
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
		// Returns true for any variable id without storing the value.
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
