/*
 * Binds a PurchaseSuperLikesViewModel to the purchase sheet. Each of the three tiers gets a title,
 * description and background from the view model. The tier two and tier three badges show only
 * when that tier is selected, and tapping a tier layout asks the view model to select it. The
 * close button dismisses the sheet's fragment, and the purchase button opens a confirmation
 * dialog. setVariable and change notices set bit 1, invalidateAll sets bit 2, and executeBindings
 * takes and clears the bits under the lock before touching views.
 */
package app.ui.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.chat.SuperLikesTier;
import app.click.ClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.matching.PurchaseSuperLikesViewModel;
import im.twogo.gomatch.R;

public class PurchaseSuperLikesBindingImpl extends PurchaseSuperLikesBinding implements ClickListener.Callback  {

    /**
     * Places the header image, title and subtitle views, looked up by view id, at slots 14, 15 and
     * 16 of the bindings array.
     */
    public static final SparseIntArray idToIndex = new SparseIntArray();

    static {
        idToIndex.put(R.id.imgPurchaseSuperLikesHeader, 14);
        idToIndex.put(R.id.txtPurchaseSuperLikesTitle, 15);
        idToIndex.put(R.id.txtPurchaseSuperLikesSubtitle, 16);
    }

    public PurchaseSuperLikesBindingImpl(DataBindingComponent _bindingComponent, View root) {
        // Collects 17 views. Slot 0 is the root scroll view and slot 1 the close button. Each tier
        // then takes its layout, title and description (slots 2–4, 5–7 and 8–10). The tier two
        // badge is at 11, the tier three badge at 12, the purchase button at 13, and the idToIndex
        // views at 14–16.
        this(_bindingComponent, root, ViewDataBinding.mapBindings(_bindingComponent, root, 17, null, idToIndex));
    }

    private PurchaseSuperLikesBindingImpl(DataBindingComponent _bindingComponent, View root, Object[] bindings) {
    super(_bindingComponent, root, 1, (MaterialButton) bindings[13], (ImageButton) bindings[1], (ImageView) bindings[14], (TextView) bindings[11], (LinearLayout) bindings[2], (LinearLayout) bindings[5], (LinearLayout) bindings[8], (TextView) bindings[16], (TextView) bindings[15]);
    this.purchaseButton.setTag(null);
    this.closeButton.setTag(null);
    NestedScrollView nestedScrollView = (NestedScrollView) bindings[0];
    this.scrollView = nestedScrollView;
    nestedScrollView.setTag(null);
    TextView textView = (TextView) bindings[10];
    this.tierThreeDescription = textView;
    textView.setTag(null);
    TextView textView2 = (TextView) bindings[12];
    this.tierThreeBadge = textView2;
    textView2.setTag(null);
    TextView textView3 = (TextView) bindings[3];
    this.tierOneTitle = textView3;
    textView3.setTag(null);
    TextView textView4 = (TextView) bindings[4];
    this.tierOneDescription = textView4;
    textView4.setTag(null);
    TextView textView5 = (TextView) bindings[6];
    this.tierTwoTitle = textView5;
    textView5.setTag(null);
    TextView textView6 = (TextView) bindings[7];
    this.tierTwoDescription = textView6;
    textView6.setTag(null);
    TextView textView7 = (TextView) bindings[9];
    this.tierThreeTitle = textView7;
    textView7.setTag(null);
    this.tierTwoBadge.setTag(null);
    this.tierOneLayout.setTag(null);
    this.tierTwoLayout.setTag(null);
    this.tierThreeLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Gives each tier layout a ClickListener with a source id (1 to 3 for tiers one to three) that
    // routes back to onItemClick. These listeners are built once here and attached only on a full
    // refresh.
    this.mCallback20 = new ClickListener(this, 2);
    this.mCallback21 = new ClickListener(this, 3);
    this.mCallback19 = new ClickListener(this, 1);
    synchronized (this) {
        // Sets the full-refresh bit, so the first pass also attaches the tier click listeners.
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
    public void executeBindings() {
        // Holds the three tier constants used to query the view model for each tier's title,
        // description and background.
        SuperLikesTier tierOne = SuperLikesTier.TIER_1;
        SuperLikesTier tierThree = SuperLikesTier.TIER_3;
        SuperLikesTier tierTwo = SuperLikesTier.TIER_2;
        long dirty;
        synchronized(this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        PurchaseSuperLikesViewModel viewModel = mViewModel;
        // changed covers bit 1 and bit 2. Bits 4 to 32, added later in this pass, are set on a
        // local copy and never change which views are updated.
        long changed = dirty & 3L;
        String tierThreeTitleText;
        DismissClickHandler dismissHandler;
        String tierOneTitleText;
        int tierTwoBadgeVisibility;
        VectorDrawableCompat badgeBackground;
        Drawable tierOneBackground;
        String tierTwoDescriptionText;
        Drawable tierTwoBackground;
        int tierThreeBadgeVisibility;
        String tierThreeDescriptionText;
        Drawable tierThreeBackground;
        String tierTwoTitleText;
        String tierOneDescriptionText;
        SmsExplainerClickHandler smsHandler;
        if (changed != 0L) {
            SuperLikesTier selectedTier;
            if (viewModel != null) {
                tierThreeTitleText = viewModel.getTierTitle(tierThree);
                tierTwoBackground = viewModel.getTierBackground(tierTwo);
                // The click handlers are created once per binding and re-pointed at the current
                // view model on every pass that has one.
                smsHandler = smsListener;
                if (smsHandler == null) {
                    smsHandler = new SmsExplainerClickHandler();
                    smsListener = smsHandler;
                }
                smsHandler.viewModel = viewModel;
                tierThreeDescriptionText = viewModel.getTierDescription(tierThree);
                tierThreeBackground = viewModel.getTierBackground(tierThree);
                tierTwoTitleText = viewModel.getTierTitle(tierTwo);
                tierOneDescriptionText = viewModel.getTierDescription(tierOne);
                // The badge background needs the fragment's context for resources and theme. If
                // the fragment is null or getContext returns null, both badges get a null
                // background.
                Fragment fragment = (BottomSheetDialogFragment) viewModel.fragment;
                Context context;
                if (fragment != null && (context = fragment.getContext()) != null) {
                    badgeBackground = VectorDrawableCompat.create(context.getResources(), R.drawable.secondary_gradient_rounded,
                            context.getTheme());
                } else {
                    badgeBackground = null;
                }
                dismissHandler = dismissListener;
                if (dismissHandler == null) {
                    dismissHandler = new DismissClickHandler();
                    dismissListener = dismissHandler;
                }
                dismissHandler.viewModel = viewModel;
                selectedTier = viewModel.selectedTier;
                tierOneTitleText = viewModel.getTierTitle(tierOne);
                tierOneBackground = viewModel.getTierBackground(tierOne);
                tierTwoDescriptionText = viewModel.getTierDescription(tierTwo);
            } else {
                badgeBackground = null;
                tierOneTitleText = null;
                dismissHandler = null;
                tierOneBackground = null;
                tierTwoDescriptionText = null;
                selectedTier = null;
                tierThreeTitleText = null;
                tierTwoBackground = null;
                tierThreeDescriptionText = null;
                tierThreeBackground = null;
                tierTwoTitleText = null;
                tierOneDescriptionText = null;
                smsHandler = null;
            }
            // For example, with selectedTier TIER_2, tierTwoSelected is true and tierThreeSelected
            // is false. The tier two badge becomes VISIBLE (0) and the tier three badge GONE (8).
            // With no view model both comparisons fail, so both badges are gone.
            boolean tierTwoSelected = selectedTier == tierTwo;
            boolean tierThreeSelected = selectedTier == tierThree;
            // flag bits that record which visibility branch was taken
            if (changed != 0L) {
                dirty |= tierTwoSelected ? 32L : 16L;
            }
            if ((dirty & 3L) != 0L) {
                dirty |= tierThreeSelected ? 8L : 4L;
            }
            tierTwoBadgeVisibility = tierTwoSelected ? 0 : 8;
            tierThreeBadgeVisibility = tierThreeSelected ? 0 : 8;
        } else {
            tierThreeDescriptionText = null;
            tierOneDescriptionText = null;
            tierTwoBadgeVisibility = 0;
            tierOneTitleText = null;
            dismissHandler = null;
            tierTwoTitleText = null;
            tierTwoDescriptionText = null;
            badgeBackground = null;
            tierThreeBadgeVisibility = 0;
            smsHandler = null;
            tierThreeTitleText = null;
            tierOneBackground = null;
            tierTwoBackground = null;
            tierThreeBackground = null;
        }
        // With a null view model, this pass clears both button listeners and every tier text and
        // background.
        if ((dirty & 3L) != 0L) {
            purchaseButton.setOnClickListener(smsHandler);
            closeButton.setOnClickListener(dismissHandler);
            TextViewBindingAdapter.setText(tierThreeDescription, tierThreeDescriptionText);
            tierThreeBadge.setVisibility(tierThreeBadgeVisibility);
            TextViewBindingAdapter.setText(tierOneTitle, tierOneTitleText);
            TextViewBindingAdapter.setText(tierOneDescription, tierOneDescriptionText);
            TextViewBindingAdapter.setText(tierTwoTitle, tierTwoTitleText);
            TextViewBindingAdapter.setText(tierTwoDescription, tierTwoDescriptionText);
            TextViewBindingAdapter.setText(tierThreeTitle, tierThreeTitleText);
            tierTwoBadge.setVisibility(tierTwoBadgeVisibility);
            // View.setBackground exists only from API level 16, so on older devices the
            // backgrounds are left unchanged.
            if (ViewDataBinding.getBuildSdkInt() >= 16) {
                tierThreeBadge.setBackground(badgeBackground);
                tierTwoBadge.setBackground(badgeBackground);
                tierOneLayout.setBackground(tierOneBackground);
                tierTwoLayout.setBackground(tierTwoBackground);
                tierThreeLayout.setBackground(tierThreeBackground);
            }
        }
        // The tier click listeners do not depend on the view model, so they are attached only on a
        // full refresh (bit 2), not on each model change.
        if ((2L & dirty) != 0L) {
            tierOneLayout.setOnClickListener(mCallback19);
            tierTwoLayout.setOnClickListener(mCallback20);
            tierThreeLayout.setOnClickListener(mCallback21);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 24 is the id of the bound view model variable
        if (24 == variableId) {
            PurchaseSuperLikesViewModel viewModel = (PurchaseSuperLikesViewModel) variable;
            // Moves change observation to the new view model as local field 0.
            updateRegistration(0, viewModel);
            this.mViewModel = viewModel;
            synchronized(this) {
                dirtyFlags |= 0x1L;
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
                return onChangeViewModel((PurchaseSuperLikesViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PurchaseSuperLikesViewModel object, int fieldId) {
        // 0 stands for a change of any property
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            // Returning true makes the base class schedule a rebind; other field ids are ignored.
            return true;
        }
        return false;
    }

    /**
     * Called by the tier ClickListeners with the source id given at construction. mViewModel is
     * read at click time, and a tap is ignored while no view model is set.
     */
    @Override
    public final void onItemClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                PurchaseSuperLikesViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectTier(SuperLikesTier.TIER_1);
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                PurchaseSuperLikesViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectTier(SuperLikesTier.TIER_2);
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                PurchaseSuperLikesViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.selectTier(SuperLikesTier.TIER_3);
                }
                break;
            }
        }
    }

    public long dirtyFlags = -1L;
    /**
     * Views that only this subclass binds: the root scroll view, the per-tier titles and
     * descriptions, and the tier three badge.
     */
    public final NestedScrollView scrollView;
    public final TextView tierThreeDescription;
    public final TextView tierThreeBadge;
    public final TextView tierOneTitle;
    public final TextView tierOneDescription;
    public final TextView tierTwoTitle;
    public final TextView tierTwoDescription;
    public final TextView tierThreeTitle;
    public final View.OnClickListener mCallback20;
    public final View.OnClickListener mCallback21;
    public final View.OnClickListener mCallback19;

    /**
     * Handlers created on first use and reused across passes; each stays null until a pass runs
     * with a view model.
     */
    public SmsExplainerClickHandler smsListener;
    public DismissClickHandler dismissListener;

    /**
     * Dismisses the sheet's fragment if there is one, reading it from the view model at click
     * time.
     */
    public static class DismissClickHandler implements View.OnClickListener {
        public PurchaseSuperLikesViewModel viewModel;
        @Override
        public void onClick(View view) {
            FragmentViewModel model = this.viewModel;
            // The cast requires the view model's fragment to be a BottomSheetDialogFragment or
            // null.
            BottomSheetDialogFragment fragment = (BottomSheetDialogFragment) model.fragment;
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    /**
     * Shows a confirmation dialog naming the selected tier; Continue calls purchaseTier$lambda_0 and
     * Cancel dismisses.
     */
    public static class SmsExplainerClickHandler implements View.OnClickListener {
        public PurchaseSuperLikesViewModel viewModel;
        @Override
        public void onClick(View view) {
            PurchaseSuperLikesViewModel model = this.viewModel;
            // The dialog uses the clicked view's context, while its title and message strings come
            // from the fragment. When the fragment is null, both are null and the dialog shows
            // only its buttons.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(view.getContext());
            Fragment titleFragment = (BottomSheetDialogFragment) model.fragment;
            // The title string is formatted with the selected tier's title, and the message with
            // that title and the tier's description.
            String title = titleFragment == null ? null
                    : titleFragment.getString(R.string.purchase_super_likes_sms_explainer_title,
                            model.getTierTitle(model.selectedTier));
            builder.setTitle(title);
            Fragment messageFragment = (BottomSheetDialogFragment) model.fragment;
            String message = messageFragment != null
                    ? messageFragment.getString(R.string.purchase_super_likes_sms_explainer_message,
                            model.getTierTitle(model.selectedTier), model.getTierDescription(model.selectedTier))
                    : null;
            builder.setMessage(message);
            AlertDialog.Builder dialogBuilder = builder.setPositiveButton(R.string.general_continue,
                    (dialog, which) -> PurchaseSuperLikesViewModel.purchaseTier$lambda_0(model, view, dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            // Because the dialog is not cancelable, back presses and outside taps leave it open,
            // and only its two buttons close it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
    }
}
