/*
 * Concrete binding for the add-image list item that wires a click on the root layout to a
 * ClickableItem view model. setVariable stores the model and registers it in observer slot 0, so
 * later changes arrive through onFieldChange. Both paths raise dirty bits, which executeBindings
 * then consumes. Bit 1 marks the model as changed and bit 2 marks a full invalidation.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.ClickableItem;
import im.twogo.gomatch.R;

public class ProfileImageItemBinding2 extends AddImageItemBinding {
    /**
     * Ids map to slots 1 to 3, and slot 0 is the root ConstraintLayout.
     */
    public static final SparseIntArray viewsWithIds;
    public ClickListener clickListener;
    public long dirtyFlags = -1;

    public final ConstraintLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.addImage, 1);
        viewsWithIds.put(R.id.spaceMargin, 2);
        viewsWithIds.put(R.id.deleteImageButton, 3);
    }

    public ProfileImageItemBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }

    private ProfileImageItemBinding2(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Declares one observable field slot, which the view model occupies.
        super(bindingComponent, root, 1, (ImageView) mapBindings[1], (Space) mapBindings[3], (Space) mapBindings[2]);
        this.rootLayout = (ConstraintLayout) mapBindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int index, Object localFieldObject, int fieldId) {
        // Only slot 0 is ever registered, by setVariable.
        if (index != 0) {
            return false;
        }
        return onChangeViewModel((ClickableItem) localFieldObject, fieldId);
    }

    private boolean onChangeViewModel(ClickableItem viewModel, int fieldId) {
        // Only field id 0 marks the model dirty, and any other field change is reported as
        // unhandled.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 24 is handled; returning false tells the caller that this binding does
        // not own the variable.
        if (24 != variableId) {
            return false;
        }
        ClickableItem item = (ClickableItem) variable;
        // Re-registering slot 0 moves change observation from the previous model to the new one.
        updateRegistration(0, item);
        this.viewModel = item;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        ClickListener clickListener;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickableItem viewModel = this.viewModel;
        // Mask 3 covers both bits. A null model yields a null listener, which clears the root's
        // click handling; for example, setVariable(24, null) sets bit 1, so the root gets
        // setOnClickListener(null).
        if ((dirtyFlags & 3) == 0 || viewModel == null) {
            clickListener = null;
        } else {
            // The listener is created once and reused, and only its model reference is updated on
            // each pass.
            ClickListener listener = this.clickListener;
            if (listener == null) {
                listener = new ClickListener();
                this.clickListener = listener;
            }
            listener.viewModel = viewModel;
            clickListener = listener;
        }
        if ((dirtyFlags & 3) != 0) {
            this.rootLayout.setOnClickListener(clickListener);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public ClickableItem viewModel;

        @Override
        public void onClick(View arg0) {
            ClickableItem clickableItem = this.viewModel;
            clickableItem.onClick.invoke(arg0);
        }
    }
}
