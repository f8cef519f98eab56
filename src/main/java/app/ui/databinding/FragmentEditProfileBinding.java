/*
 * Binds a ProfileEditViewModel to a layout holding a RecyclerView, giving the list its layout
 * manager, adapter, item animator and drag-drop manager from the model. Setting the model, or a
 * whole-object change, raises bit value 1; the constructor and invalidateAll set value 2;
 * executeBindings consumes both under a lock.
 */
package app.ui.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;

import kotlin.jvm.internal.Intrinsics;

public class FragmentEditProfileBinding extends EditProfileFragmentBinding {
    /**
     * The constructor body overwrites this with 2 before the first rebind request.
     */
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;

    public FragmentEditProfileBinding(DataBindingComponent component, View view) {
        super(component, view, 1);
        // There are two slots: 0 is the root ConstraintLayout and 1 the RecyclerView. The base
        // class is built first, with one observed local field.
        Object[] bindings = ViewDataBinding.mapBindings(component, view, 2, null, null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the bound model, with field id 0 marks the binding dirty; any other
        // id returns false and causes no rebind.
        if (localFieldId != 0) {
            return false;
        }
        ProfileEditViewModel profileEditViewModel = (ProfileEditViewModel) object;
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
        // 24 is the only variable id handled here. Returning false tells the caller that this
        // binding has no such variable.
        if (24 != variableId) {
            return false;
        }
        ProfileEditViewModel profileEditViewModel = (ProfileEditViewModel) variable;
        // Registers the model as observed local field 0 so that its change notifications reach
        // onFieldChange.
        updateRegistration(0, profileEditViewModel);
        this.viewModel = profileEditViewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
        return true;
    }

    @Override
    public void executeBindings() {
        long flags;
        DraggableItemAnimator itemAnimator;
        GridLayoutManager gridLayoutManager;
        RecyclerView.Adapter adapter;
        RecyclerViewDragDropManager itemAdapter;
        synchronized (this) {
            // The flags are taken and cleared under the lock, so bits set during this pass lead to
            // a later pass instead of being erased.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ProfileEditViewModel profileEditViewModel = this.viewModel;
        long changed = flags & 3;
        // A null model yields four nulls, so the check below skips the list setup entirely.
        if (changed == 0 || profileEditViewModel == null) {
            adapter = null;
            gridLayoutManager = null;
            itemAnimator = null;
            itemAdapter = null;
        } else {
            itemAnimator = profileEditViewModel.itemAnimator;
            itemAdapter = profileEditViewModel.itemAdapter;
            gridLayoutManager = profileEditViewModel.layoutManager;
            adapter = profileEditViewModel.adapter;
        }
        if (changed != 0) {
            RecyclerView recyclerView = this.recyclerView;
            Intrinsics.checkNotNullParameter(recyclerView, "<this>");
            // All four parts must be present. If any is null, nothing is applied and the list
            // keeps its earlier manager, adapter and animator, never a partial mix.
            if (adapter != null && gridLayoutManager != null && itemAnimator != null && itemAdapter != null) {
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setItemAnimator(itemAnimator);
                // Attaches the drag-drop manager to the list. itemAdapter can be attached to one
                // RecyclerView only: a later pass that reaches this point with the same itemAdapter
                // throws IllegalStateException, as does a released manager.
                itemAdapter.attachRecyclerView(recyclerView);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
