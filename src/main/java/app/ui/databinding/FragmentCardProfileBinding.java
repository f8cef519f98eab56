/*
 * Binds a CardProfileViewModel to a card layout made of an action button, card, content layout,
 * pager and scroll bar. setVariable and onFieldChange only raise bits in dirtyFlags;
 * executeBindings later takes and clears those bits, reads the model and pushes its adapter,
 * radius, colour, visibility and click listener into the views. Value 1 marks a model change and
 * value 2 a full rebind, which only the constructor and invalidateAll set.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import app.profile.adapter.ProfileAdapter;
import im.twogo.godroid.activities.ProfileEditActivity;
import im.twogo.godroid.ui.common.CardViewScrollBar;
import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.profile.CardProfileViewModel;

import kotlin.jvm.internal.Intrinsics;

public class FragmentCardProfileBinding extends CardProfileBinding {
    /**
     * Created on the first pass that has a non-null model and reused afterwards; each pass only
     * re-points its model field.
     */
    public EditProfileClickListener clickListener;
    public long dirtyFlags = -1;
    public final CardViewScrollBar scrollBar;

    /**
     * Opens the profile editor from the card's action button, using the fragment held by the
     * current model.
     */
    public static class EditProfileClickListener implements View.OnClickListener {
        public CardProfileViewModel model;

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            FragmentViewModel fragmentViewModel = this.model;
            if (fragmentViewModel == null) {
                throw null;
            }
            Intrinsics.checkNotNullParameter(view, "view");
            Fragment fragment = fragmentViewModel.fragment;
            // The model's fragment must be set by the time of the click, or this check fails and
            // no activity is started.
            Intrinsics.checkNotNull(fragment);
            ProfileEditActivity.startProfileEditActivity(fragment.getContext());
        }
    }

    public FragmentCardProfileBinding(DataBindingComponent component, View view) {
        // There are five binding slots: 0 is the content layout, 1 the card, 2 the pager, 3 the
        // scroll bar and 4 the action button, and the private constructor casts each slot to that
        // type.
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, null, null));
    }

    private FragmentCardProfileBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 1, (MaterialButton) bindings[4], (CardView) bindings[1], (LinearLayout) bindings[0], (ViewPager2) bindings[2]);
        this.actionButton.setTag(null);
        this.cardView.setTag(null);
        this.contentLayout.setTag(null);
        this.scrollBar = (CardViewScrollBar) bindings[3];
        this.scrollBar.setTag(null);
        this.pager.setTag(null);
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
        // Only local field 0, the model registered in setVariable, is observed. A notification
        // with a field id other than 0 returns false and causes no rebind.
        if (localFieldId != 0) {
            return false;
        }
        CardProfileViewModel cardProfileViewModel = (CardProfileViewModel) object;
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
        CardProfileViewModel cardProfileViewModel = (CardProfileViewModel) variable;
        // Registers the model as local field 0 so that its change notifications reach
        // onFieldChange.
        updateRegistration(0, cardProfileViewModel);
        this.mViewModel = cardProfileViewModel;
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
        Integer color;
        EditProfileClickListener editProfileClickListener;
        int visibility;
        int backgroundColor;
        float radius;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits for another pass instead of being wiped.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CardProfileViewModel cardProfileViewModel = this.mViewModel;
        ProfileAdapter profileAdapter = null;
        // Mask 3 covers both bits. After setVariable alone, flags is 1: 1 & 3 is non-zero, so the
        // views are rebound, while 1 & 2 is 0, so the page limit below is skipped.
        if ((flags & 3) != 0) {
            if (cardProfileViewModel != null) {
                profileAdapter = cardProfileViewModel.card;
                editProfileClickListener = this.clickListener;
                if (editProfileClickListener == null) {
                    editProfileClickListener = new EditProfileClickListener();
                    this.clickListener = editProfileClickListener;
                }
                editProfileClickListener.model = cardProfileViewModel;
                radius = cardProfileViewModel.getPadding();
                color = cardProfileViewModel.getBackgroundColor();
                visibility = cardProfileViewModel.getSpacing();
            } else {
                editProfileClickListener = null;
                radius = 0.0f;
                color = null;
                visibility = 0;
            }
            // A null colour, including the null-model case, becomes 0, which is a fully
            // transparent colour.
            backgroundColor = color != null ? color : 0;
        } else {
            color = null;
            editProfileClickListener = null;
            radius = 0.0f;
            visibility = 0;
            backgroundColor = 0;
        }
        if ((3 & flags) != 0) {
            this.actionButton.setOnClickListener(editProfileClickListener);
            this.actionButton.setVisibility(visibility);
            this.cardView.setRadius(radius);
            this.contentLayout.setBackgroundColor(backgroundColor);
            CardViewScrollBar cardViewScrollBar = this.scrollBar;
            ViewPager2 viewPager = this.pager;
            Intrinsics.checkNotNullParameter(cardViewScrollBar, "<this>");
            Intrinsics.checkNotNullParameter(viewPager, "viewPager");
            // With a null adapter, the pager and scroll bar keep whatever they had before. The
            // scroll bar is linked only after the pager has its adapter.
            if (profileAdapter != null) {
                viewPager.setAdapter(profileAdapter);
                cardViewScrollBar.setViewPager(viewPager);
            }
        }
        // Only the full-rebind bit reaches this, so it runs on the first pass and after
        // invalidateAll, and not on model changes.
        if ((flags & 2) != 0) {
            this.pager.setOffscreenPageLimit(1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
