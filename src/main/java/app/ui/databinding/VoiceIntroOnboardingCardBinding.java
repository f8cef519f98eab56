/*
 * Variable-free binding that maps the same three views as VoiceIntroCardBinding: a card root plus
 * record and later buttons handed to VoiceIntroBaseBinding. Its only bound state is a dirty flag
 * that invalidateAll sets and executeBindings clears.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class VoiceIntroOnboardingCardBinding extends VoiceIntroBaseBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Record and later buttons are found by id at slots 1 and 2 of a three-slot array, and
        // slot 0 is the root.
        sViewsWithIds.put(R.id.bttnRecordVoiceIntro, 1);
        sViewsWithIds.put(R.id.bttnRecordVoiceIntroLater, 2);
    }
    /**
     * Every bit is set until the constructor's invalidateAll narrows it to 0x1, so the binding is
     * pending from the start.
     */
    public long mDirtyFlags = -1L;
    // views
    public final CardView cardView;

    public VoiceIntroOnboardingCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private VoiceIntroOnboardingCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[1]
            , (MaterialButton) bindings[2]
            );
        // The card is the root view and is held only here; the base class keeps just the two
        // buttons.
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Reports every variable id as set, yet stores nothing and triggers no rebind.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so the pass only resets the flag to 0 and hasPendingBindings then
        // returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
