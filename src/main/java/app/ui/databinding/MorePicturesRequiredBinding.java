/*
 * Binding for a card with two buttons that declares no variables: views are located once at
 * construction and nothing is ever rebound. The dirty flag exists only so that invalidateAll and
 * hasPendingBindings follow the usual pending-rebind cycle, which executeBindings ends by clearing
 * the flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class MorePicturesRequiredBinding extends PicturesRequiredBindingBase {
    /**
     * Maps the two button ids to array slots 1 and 2, and slot 0 holds the root card.
     */
    public static final SparseIntArray viewsWithIds;
    public long dirtyFlags = -1;

    public final CardView rootCard;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.morePicturesRequired_addPhotos, 1);
        viewsWithIds.put(R.id.morePicturesRequired_maybeLater, 2);
    }

    public MorePicturesRequiredBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots are needed: the root card plus both buttons.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewsWithIds));
    }

    private MorePicturesRequiredBinding(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        super(bindingComponent, root, 0, (MaterialButton) mapBindings[1], (MaterialButton) mapBindings[2]);
        this.rootCard = (CardView) mapBindings[0];
        this.rootCard.setTag(null);
        // Tagging the root lets the library find this binding from the view, and the flag is set
        // before requestRebind so the scheduled pass sees pending work.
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
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int index, Object v) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
