/*
 * Maps the range bar row's views into the binding and performs no data binding beyond that: there
 * are no variables or observed fields, and executeBindings only clears the dirty flags. The
 * constructor still marks one pending pass, so the binding briefly reports pending bindings until
 * that pass runs.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

import io.apptik.widget.MultiSlider;

@SuppressWarnings("unused")
public class SettingsRangeBarBindingImpl extends SettingsRangeBarBinding  {

    /**
     * The three child views are found by id rather than by binding tag and go into slots 1 to 3;
     * slot 0 is the root layout.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put((int) R.id.settings_row_text, (int) 1);
        sViewsWithIds.put((int) R.id.settings_row_text_summary, (int) 2);
        sViewsWithIds.put((int) R.id.settings_row_range_bar, (int) 3);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public SettingsRangeBarBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Four slots cover the root layout plus the three id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private SettingsRangeBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means nothing is observed, so onFieldChange has nothing to handle.
        // Slot 3 is the slider, 1 the title and 2 the summary, matching sViewsWithIds.
        super(bindingComponent, root, 0
                , (MultiSlider) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores the binding on the root view under the library's dataBinding id, so it can be
        // found from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // 0x1 is the only dirty bit; it marks a pending pass, and that pass only resets the flags.
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * There is no variable to set: every id reports success and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No object is ever registered for observation, so there are no field changes to handle.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
