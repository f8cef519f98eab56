/*
 * Variable-free binding for a card with record and later buttons. The constructor maps three
 * views, passes the two buttons to VoiceIntroBaseBinding, and requests one pass whose only effect
 * is clearing the pending flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class VoiceIntroCardBinding extends VoiceIntroBaseBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Both buttons are found by id at slots 1 and 2, and the card root takes slot 0.
        sViewsWithIds.put(R.id.bttnRecordVoiceIntro, 1);
        sViewsWithIds.put(R.id.bttnRecordVoiceIntroLater, 2);
    }
    /**
     * All bits are set at construction; invalidateAll narrows this to 0x1, and executeBindings
     * clears it to 0.
     */
    public long mDirtyFlags = -1L;
    // views
    public final CardView cardView;

    public VoiceIntroCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private VoiceIntroCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[1]
            , (MaterialButton) bindings[2]
            );
        // The root card is held only by this subclass, because the base class has no field for it.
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
            // Always true, although no variable is stored.
            return variableSet;
    }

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
}
