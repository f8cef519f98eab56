/*
 * Binds the settings radio row layout, which has no variables. Construction finds the row text and
 * three radio buttons by id and hands them to the base class, and binding passes only clear
 * dirtyFlags.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;

import im.twogo.gomatch.R;

public class SettingsRadioBinding extends SettingsRadioBinding2 {
    public long dirtyFlags = -1;
    public final LinearLayout rootLayout;
    /**
     * Assigns slots by view id: 1 is the row text and 2 to 4 are the three radio buttons; slot 0
     * is the root LinearLayout.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.settings_row_text, 1);
        viewIdMap.put(R.id.settings_radio_1, 2);
        viewIdMap.put(R.id.settings_radio_2, 3);
        viewIdMap.put(R.id.settings_radio_3, 4);
    }

    public SettingsRadioBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, null, viewIdMap));
    }

    private SettingsRadioBinding(DataBindingComponent component, View view, Object[] bindings) {
        // The slot order must match the base constructor's parameters: slots 2, 3 and 4 become
        // radioOne, radioTwo and radioThree, and slot 1 becomes rowText.
        super(component, view, 0, (MaterialRadioButton) bindings[2], (MaterialRadioButton) bindings[3], (MaterialRadioButton) bindings[4], (TextView) bindings[1]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            // Value 1 is the only dirty bit, and executeBindings resets it to 0.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so this handles no change notification.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id without storing it.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
