/*
 * Binds a PromotionalProfileViewModel to a promotional card whose only bound behavior is the
 * button's click handler, which opens a super-likes purchase dialog. Title and subtitle texts are
 * located by id and passed to the base class, but nothing here writes to them. setVariable
 * registers the model at slot 0 and marks 0x1, and invalidateAll marks 0x2. executeBindings then
 * reattaches the cached PurchaseClickListener, or clears it for a null model.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;

import app.fragment.PurchaseDialogFactory;
import app.matching.ui.PromotionalProfileViewModel;
import app.matching.ui.PurchaseSuperLikesFragmentFactory;
import im.twogo.gomatch.R;

public class PromotionalCardBinding extends PromotionalProfileBaseBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Title and subtitle sit at slots 2 and 3. The constructor passes them in the base class
        // order of button, subtitle, title, so slot 3 comes before slot 2.
        sViewsWithIds.put(R.id.txtPromotionalCardTitle, 2);
        sViewsWithIds.put(R.id.txtPromotionalCardSubtitle, 3);
    }
    // views
    public final CardView cardView;
    // variables
    public PurchaseClickListener clickListener;
    /**
     * All bits are set until the constructor's invalidateAll narrows them to 0x2, so
     * hasPendingBindings is true from construction.
     */
    public long mDirtyFlags = -1L;

    public PromotionalCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private PromotionalCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (MaterialButton) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.button.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Requests the first pass; if no model has been set by then, it runs with null and leaves
        // the button without a listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        if (24 == variableId) {
            updateRegistration(0, (PromotionalProfileViewModel) variable);
            this.mViewModel = (PromotionalProfileViewModel) variable;
            synchronized(this) {
                mDirtyFlags |= 0b1L;
            }
            notifyPropertyChanged(24);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PromotionalProfileViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PromotionalProfileViewModel viewModel, int fieldId) {
        // Only a whole-object change (field 0) is acted on; other field ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0b1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PromotionalProfileViewModel viewModel = mViewModel;
        // Stays null for a null model, so the button's listener is removed rather than left
        // pointing at an earlier model.
        PurchaseClickListener viewModelClickListener = null;
        long viewModelDirty = dirtyFlags & 0x3L;

        if (viewModelDirty != 0 && viewModel != null) {
            viewModelClickListener = clickListener;
            if (viewModelClickListener == null) {
                viewModelClickListener = new PurchaseClickListener();
                clickListener = viewModelClickListener;
            }
            viewModelClickListener.value = viewModel;
        }
        if (viewModelDirty != 0) {
            this.button.setOnClickListener(viewModelClickListener);
        }
    }
    // Listeners
    public static class PurchaseClickListener implements View.OnClickListener{
        public PromotionalProfileViewModel value;
        @Override
        public void onClick(View arg0) {
            PromotionalProfileViewModel value = this.value;
            FragmentActivity activity = null;
            Fragment fragment = value.fragment;
            // Clicks do nothing when the model has no fragment or the fragment has no activity, as
            // happens once a fragment is detached.
            if (fragment != null) {
                activity = fragment.getActivity();
            }
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    // A purchase dialog for super likes is built with false as its second argument
                    // and shown in the activity's fragment manager under the tag purchase.
                    PurchaseDialogFactory.newInstance(new PurchaseSuperLikesFragmentFactory(), false).show(supportFragmentManager, "purchase");
                }
            }
        }
    }
}
