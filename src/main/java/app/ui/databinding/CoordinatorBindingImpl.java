/*
 * Binds a layout whose only view is a CoordinatorLayout and which takes no variables, so its work
 * reduces to one dirty flag. The constructor and invalidateAll set the flag to 1 and request a
 * rebind; executeBindings only clears it.
 */
package app.ui.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CoordinatorBindingImpl extends CoordinatorBinding {

    public CoordinatorBindingImpl(DataBindingComponent _bindingComponent, View root) {
    // mapBindings returns a one-slot array whose slot 0 is the root coordinator layout. No local
    // fields are observed.
    super(_bindingComponent, root, 0, (CoordinatorLayout) ViewDataBinding.mapBindings(_bindingComponent, root, 1, null, null)[0]);
    this.coordinatorLayout.setTag(null);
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
        // Accepts any variable id and returns true without storing the value.
        return true;
    }

    public long dirtyFlags = -1L;

}
