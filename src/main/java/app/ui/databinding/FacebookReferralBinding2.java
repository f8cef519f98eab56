/*
 * Binds a FacebookReferralViewModel to a referral bottom sheet. setVariable registers the model at
 * observable slot 0, and onChangeViewModel turns its change events into dirty bits.
 * executeBindings takes those bits under the lock and updates only what they cover: three click
 * listeners and the visibility of two layouts, both read from rewardGranted. Listener objects are
 * cached in fields and reused, and each rebind points them at the current model.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import app.chat.ShareEvent;
import app.commands.EventLogger;
import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.referral.FacebookReferralViewModel;
import im.twogo.gomatch.R;

import kotlin.jvm.functions.Function0;

public class FacebookReferralBinding2 extends FacebookReferralBinding  {

    /**
     * nameToolbar is found by id and lands at slot 6 of the seven-slot array; the constructor
     * clears the tags of every mapped view except that one.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.nameToolbar, 6);
    }
    public PostToFacebookListener postToFacebookListener;
    public DismissListener dismissListener;
    public CloseListener closeListener;
    // dirty flags: 0x1 view model, 0x2 and 0x4 its fields 20 and 17, 0x8 everything
    public long mDirtyFlags = -1L;
    // views
    public final LinearLayout linkLayout;
    public final MaterialButton postButton;
    public final LinearLayout detailsLayout;
    public final ConstraintLayout rootLayout;

    public FacebookReferralBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private FacebookReferralBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the one observable slot the model uses; slots 1, 6 and 5
        // become the parent's close button, text view and invite button.
        super(bindingComponent, root, 1
            , (ImageButton) bindings[1]
            , (TextView) bindings[6]
            , (MaterialButton) bindings[5]
            );
        this.closeButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.linkLayout = (LinearLayout) bindings[2];
        this.linkLayout.setTag(null);
        this.postButton = (MaterialButton) bindings[3];
        this.postButton.setTag(null);
        this.detailsLayout = (LinearLayout) bindings[4];
        this.detailsLayout.setTag(null);
        this.inviteButton.setTag(null);
        // Storing this under the dataBinding key lets the library find this binding again from the
        // root view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask in executeBindings, so the next pass rewrites all
                // listeners and both visibilities.
                mDirtyFlags = 0x8L;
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
        // Only id 24 is taken; any other id changes nothing and returns false.
        if (24 == variableId) {
            // Registering at slot 0 moves the observer off any earlier model, so that model's
            // events stop reaching onFieldChange.
            updateRegistration(0, (FacebookReferralViewModel) variable);
            this.mViewModel = (FacebookReferralViewModel) variable;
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
                return onChangeViewModel((FacebookReferralViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0, a whole-object change, sets 0x1, which every mask includes. Fields 20 and 17 set
     * bits that reach only the link and details visibility updates, respectively. Any other id
     * returns false.
     */
    private boolean onChangeViewModel(FacebookReferralViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0b1L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                mDirtyFlags |= 0b10L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                mDirtyFlags |= 0b100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing in one locked step means a change arriving during the pass sets
        // fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FacebookReferralViewModel viewModel = mViewModel;
        CloseListener viewModelCloseListener = null;
        PostToFacebookListener viewModelPostToFacebookListener;
        DismissListener viewModelDismissListener;
        int detailsLayoutVisibility;
        int linkLayoutVisibility;

        // Values are computed here, but each apply block below tests its own mask, so a computed
        // value is written only when its bits were set.
        if ((dirtyFlags & 0xfL) != 0) {
            // For a null model, close stays null from its declaration and dismiss and post are
            // nulled below, so all three buttons lose their handlers.
            if ((dirtyFlags & 0x9L) != 0 && viewModel != null) {
                viewModelCloseListener = this.closeListener;
                if (viewModelCloseListener == null) {
                    viewModelCloseListener = new CloseListener();
                    this.closeListener = viewModelCloseListener;
                }
                viewModelCloseListener.value = viewModel;
                viewModelPostToFacebookListener = this.postToFacebookListener;
                if (viewModelPostToFacebookListener == null) {
                    viewModelPostToFacebookListener = new PostToFacebookListener();
                    this.postToFacebookListener = viewModelPostToFacebookListener;
                }
                viewModelPostToFacebookListener.value = viewModel;
                viewModelDismissListener = this.dismissListener;
                if (viewModelDismissListener == null) {
                    viewModelDismissListener = new DismissListener();
                    this.dismissListener = viewModelDismissListener;
                }
                viewModelDismissListener.value = viewModel;
            }
            else {
                // Example: a field 20 change alone gives flags 0x2. Since 0x2 & 0x9 is 0, these
                // nulls are never applied and the buttons keep their handlers. Since 0x2 & 0xb is
                // 2, only linkLayout is rewritten.
                viewModelDismissListener = null;
                viewModelPostToFacebookListener = null;
            }
            // 0xd covers field 17; once the post's reward is granted, details are hidden,
            // otherwise they stay visible, including for a null model.
            if ((dirtyFlags & 0xdL) != 0 && viewModel != null && viewModel.rewardGranted) {
                detailsLayoutVisibility = View.GONE;
            }
            else {
                detailsLayoutVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0xbL) != 0 && viewModel != null) {
                // linkLayout shows the opposite of detailsLayout: visible only once the reward is
                // granted.
                linkLayoutVisibility = viewModel.rewardGranted ? View.VISIBLE : View.GONE;
            }
            else {
                linkLayoutVisibility = View.VISIBLE;
            }
        }
        else {
            viewModelDismissListener = null;
            viewModelPostToFacebookListener = null;
            detailsLayoutVisibility = View.VISIBLE;
            linkLayoutVisibility = View.VISIBLE;
        }
        // The post button gets the dismiss listener and the invite button gets the post listener.
        if ((dirtyFlags & 0x9L) != 0) {
            this.closeButton.setOnClickListener(viewModelCloseListener);
            this.postButton.setOnClickListener(viewModelDismissListener);
            this.inviteButton.setOnClickListener(viewModelPostToFacebookListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.linkLayout.setVisibility(linkLayoutVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.detailsLayout.setVisibility(detailsLayoutVisibility);
        }
    }
    // Listeners
    public static class CloseListener implements View.OnClickListener{
        public FacebookReferralViewModel value;
        @Override
        public void onClick(View arg0) {
            FragmentViewModel value = this.value;
            // A fragment of another type makes this cast throw ClassCastException; a null fragment
            // means the click does nothing.
            BottomSheetDialogFragment dialog = (BottomSheetDialogFragment) value.fragment;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    public static class DismissListener implements View.OnClickListener{
        public FacebookReferralViewModel value;
        @Override
        public void onClick(View arg0) {
            FragmentViewModel value = this.value;
            BottomSheetDialogFragment dialog = (BottomSheetDialogFragment) value.fragment;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
    public static class PostToFacebookListener implements View.OnClickListener{
        public FacebookReferralViewModel value;
        @Override
        public void onClick(View arg0) {
            FacebookReferralViewModel value = this.value;
            Function0 callback = app.ui.referral.PostActions.INSTANCE;
            // The model's referrerId goes to EventLogger with two callbacks. The first passes the
            // model and PostActions.INSTANCE to onPostResult; the second passes only
            // PostActions.INSTANCE to onPostError.
            EventLogger.logAutoLoginAlert("", ShareEvent.POST_TO_FB, "0", value.referrerId,
                    () -> FacebookReferralViewModel.onPostResult(value, callback),
                    () -> FacebookReferralViewModel.onPostError(callback));
        }
    }
}
