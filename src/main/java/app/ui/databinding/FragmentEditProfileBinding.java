package app.ui.databinding;

import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.twogo.godroid.ui.profile.ProfileEditViewModel;

/**
 * Wires the profile edit list from ProfileEditViewModel: layout manager, adapter and item
 * animator. It also attaches itemAdapter to the RecyclerView.
 */
public class FragmentEditProfileBinding extends EditProfileFragmentBinding {
    public long dirtyFlags = -1;
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;

    public FragmentEditProfileBinding(e.l.e_2 component, View view) {
        super(component, view, 1);
        // There are two slots: 0 root layout and 1 recycler view.
        Object[] bindings = ViewDataBinding.B(component, view, 2, null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        view.setTag(e.l.j.a.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
        if (24 != variableId) {
            return false;
        }
        ProfileEditViewModel profileEditViewModel = (ProfileEditViewModel) variable;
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
        f.f.a.a.a.b.b itemAnimator;
        GridLayoutManager gridLayoutManager;
        RecyclerView.Adapter adapter;
        f.f.a.a.a.c.m_2 itemAdapter;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ProfileEditViewModel profileEditViewModel = this.viewModel;
        long changed = flags & 3;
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
            m.l.d.h_2.e(recyclerView, "<this>");
            // All four view model parts must be non-null. If any is missing, the list is left
            // untouched.
            if (adapter != null && gridLayoutManager != null && itemAnimator != null && itemAdapter != null) {
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setItemAnimator(itemAnimator);
                // A null d_5 is reported as a released object, and it is required by the attach
                // step below.
                if (itemAdapter.d_5 == null) {
                    throw new IllegalStateException("Accessing released object");
                }
                // Attaches the item manager to the list; the edge decorator depends on the list orientation
                if (itemAdapter.a_5 == null) {
                    // itemAdapter can be attached to one RecyclerView only. A later pass that
                    // reaches this point with the same itemAdapter throws the exception in the
                    // else branch.
                    itemAdapter.a_5 = recyclerView;
                    recyclerView.h(itemAdapter.e_3);
                    itemAdapter.a_5.r.add(itemAdapter.d_5);
                    itemAdapter.g = itemAdapter.a_5.getResources().getDisplayMetrics().density;
                    itemAdapter.h = ViewConfiguration.get(itemAdapter.a_5.getContext()).getScaledTouchSlop();
                    // The threshold is 1.5 times the touch slop, rounded to the nearest integer. A
                    // slop of 8 gives 12.5, truncated to 12. A slop of 7 gives 11.
                    itemAdapter.i = (int) ((itemAdapter.h * 1.5f) + 0.5f);
                    itemAdapter.T = new f.f.a.a.a.c.m_2.e_2(itemAdapter);
                    int orientation = f.e.b.c.e.p.r.c_2.O(itemAdapter.a_5);
                    // Values other than 0 and 1 leave f_4 as it was. The null check below covers a
                    // decorator that was never set.
                    if (orientation != 0) {
                        if (orientation == 1) {
                            itemAdapter.f_4 = new f.f.a.a.a.c.o_2(itemAdapter.a_5);
                        }
                    } else {
                        itemAdapter.f_4 = new f.f.a.a.a.c.l_2(itemAdapter.a_5);
                    }
                    f.f.a.a.a.c.b decorator = itemAdapter.f_4;
                    // The d flag makes this setup run only once per decorator.
                    if (decorator != null && !decorator.d) {
                        decorator.e_3 = decorator.b(0);
                        decorator.f = decorator.b(1);
                        decorator.a.g(decorator, -1);
                        decorator.d = true;
                    }
                } else {
                    throw new IllegalStateException("RecyclerView instance has already been set");
                }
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
