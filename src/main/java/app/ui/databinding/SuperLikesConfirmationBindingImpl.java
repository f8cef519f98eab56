/*
 * Binds the super likes confirmation layout, which takes no variables. The constructor maps five
 * views, passes the start swiping button, the cancel button, and the nameToolbar and message text
 * views to OrderConfirmationBinding, and keeps the root ConstraintLayout. After that it tracks
 * only a single dirty flag, which invalidateAll sets and executeBindings clears.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class SuperLikesConfirmationBindingImpl extends OrderConfirmationBinding  {

    public static final SparseIntArray idToIndex = new SparseIntArray();

    static {
        // Each non-root view is placed by view id at slots 1 to 4; slot 0 is the root layout.
        idToIndex.put(R.id.cancelBtn, 1);
        idToIndex.put(R.id.nameToolbar, 2);
        idToIndex.put(R.id.txtVwPurchaseSuperLikesConfirmationMessage, 3);
        idToIndex.put(R.id.bttnStartSwiping, 4);
    }

    public SuperLikesConfirmationBindingImpl(DataBindingComponent _bindingComponent, View root) {
        this(_bindingComponent, root, ViewDataBinding.mapBindings(_bindingComponent, root, 5, null, idToIndex));
    }

    private SuperLikesConfirmationBindingImpl(DataBindingComponent _bindingComponent, View root, Object[] bindings) {
    // No local fields are observed, so onFieldChange always returns false.
    super(_bindingComponent, root, 0, (MaterialButton) bindings[4], (ImageButton) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
    ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
    this.rootLayout = constraintLayout;
    constraintLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    synchronized (this) {
        this.dirtyFlags = 1;
    }
    requestRebind();
}

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
                // Nothing is bound, so a pass only clears the flag that hasPendingBindings
                // reports.
                this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts every variable id without storing anything.
        return true;
    }

    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
}
