/*
 * Binds a match profile card to a MatchProfileViewModel. The model's adapter drives the ViewPager2
 * and its scroll bar, its currentPage picks the page, and its share state decides whether the
 * share button or the progress bar shows. onFieldChange() turns each model notification into one
 * dirty bit, and setVariable() swaps the model and marks it wholly dirty. executeBindings() takes
 * and clears the bits under the lock and reruns only the blocks whose mask matches. The share
 * button uses one ShareClickListener, which is pointed at the current model on each full bind.
 */
package app.ui.databinding;

import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.commands.EventLogger;
import app.profile.adapter.ProfileAdapter;
import app.core2.AppUtils2;
import app.ui.referral.PostActions;
import im.twogo.godroid.ui.common.CardViewScrollBar;
import im.twogo.godroid.ui.matching.MatchProfileViewModel;
import im.twogo.gomatch.R;
import app.chat.MatchProfile;
import app.chat.ShareEvent;
import model.Request;
import views.SecondaryTintedProgressBar;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class MatchProfileActionsBinding extends ItemMatchProfileBinding {
   
   /**
    * Maps the two overlay ids to slots 5 and 6, which the private constructor passes to the
    * superclass as ImageViews.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.left_overlay ,5 );
      viewIdIndexes.put(R.id.right_overlay ,6 );
      }
   /**
    * Built on the first bind that has a non-null model and reused afterwards; only its ViewModel
    * field is replaced, so a click acts on the model from the last bind that had one.
    */
   public ShareClickListener shareListener;
   
   /**
    * Starts at -1 (all bits set) so hasPendingBindings() reports pending work before the
    * constructor narrows it.
    * Bits 0x1 to 0x8 mark view-model field changes and 0x10 marks the first full bind.
    */
   public long dirtyFlags = -1;
   public final CardView cardView;
   public final ImageButton shareButton;
   public final SecondaryTintedProgressBar progressBar;
   public final CardViewScrollBar scrollBar;
   
   public MatchProfileActionsBinding(DataBindingComponent component,View root) {
      // 7 is the slot count: the root card (0), pager (1), share button (2), progress bar (3),
      // scroll bar (4) and the two overlays (5, 6).
      this(component, root, ViewDataBinding.mapBindings(component, root, 7, null, viewIdIndexes));
   }

   private MatchProfileActionsBinding(DataBindingComponent component, View root, Object[] bindings) {
      // 1 is the number of observed fields, matching the single registration slot 0 that
      // setVariable() uses for the model.
      super(component, root,1
      , (ImageView) bindings[5], (ImageView) bindings[6], (ViewPager2) bindings[1]);
      this.cardView = (CardView) bindings[0];
      this.cardView.setTag(null);
      this.shareButton = (ImageButton) bindings[2];
      this.shareButton.setTag(null);
      this.progressBar = (SecondaryTintedProgressBar) bindings[3];
      this.progressBar.setTag(null);
      this.scrollBar = (CardViewScrollBar) bindings[4];
      this.scrollBar.setTag(null);
      this.viewPager.setTag(null);
      // Storing the binding under the dataBinding tag id lets DataBindingUtil.getBinding(root)
      // return it later.
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
      synchronized (this) {
         // 16 (0x10) forces every masked block in executeBindings() to run on the first pass,
         // because each mask includes 0x10.
         dirtyFlags = 16L;
      }
      requestRebind();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Assigns rather than ORs, because 0x10 alone already satisfies every mask in
         // executeBindings(), so any pending field bits add nothing.
         dirtyFlags = 16L;
      }
      requestRebind();
   }

   @Override
      public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
         switch (localFieldId) { 
            // Only slot 0, the view model, is observed; any other slot returns false, so no rebind
            // is requested.
            case 0 :return onChangeViewModel((MatchProfileViewModel) object, fieldId);
         }
         return false; 
      }
   
   private boolean onChangeViewModel(MatchProfileViewModel ViewModel, int fieldId) {
      
      // Field id 0 sets 0x1, which is in every mask. Ids 9, 19 and 18 set 0x2, 0x4 and 0x8, which
      // reach only the page, share-button and progress-bar blocks. For example, id 18 gives 0x8;
      // 0x8 & 0x19 is non-zero, while its AND with 0x11, 0x15 and 0x13 is zero. Other ids return
      // false.
      if (fieldId == 0) {
         synchronized (this) {
            dirtyFlags |= 0x1L;
         }
         return true;
      }
      else if (fieldId == 9) {
         synchronized (this) {
            dirtyFlags |= 0x2L;
         }
         return true;
      }
      else if (fieldId == 19) {
         synchronized (this) {
            dirtyFlags |= 0x4L;
         }
         return true;
      }
      else if (fieldId == 18) {
         synchronized (this) {
            dirtyFlags |= 0x8L;
         }
         return true;
      }
      return false;
   }
   
   @Override
   public boolean setVariable(int variableId, Object variable)  {
      boolean variableSet = true;
      // Any id other than 24 returns false, telling the caller the variable does not belong to
      // this layout.
      if (24 == variableId) {
         // Observing the new model on slot 0 routes its change callbacks through onFieldChange()
         // into onChangeViewModel.
         mViewModel = (MatchProfileViewModel) variable;
         updateRegistration(0, mViewModel);
         synchronized (this) {
            // 0x1 is in every mask, so a new model refreshes the adapter, the listener, the page
            // and both visibilities on the next pass.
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
   public void executeBindings() {
      long dirtyFlags = 0;
      // Copying and zeroing the flags in one locked step means a change that arrives while views
      // update sets fresh bits and gets its own pass instead of being lost.
      synchronized(this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0;
      }
      MatchProfileViewModel ViewModel = mViewModel;
      ProfileAdapter<MatchProfile> viewModelAdapter = null;
      ShareClickListener viewModelShareAndroidViewViewOnClickListener = null;
      // Both visibilities start at 0 (View.VISIBLE) and only change to 8 (View.GONE) below, so a
      // null model leaves the share button and progress bar visible.
      int progressBarVisibilityAndroidViewViewGoneViewVISIBLE = 0;
      int viewModelCurrentPage = 0;
      int shareButtonVisibility = 0;
      
      // With a null model the listener local stays null, and setOnClickListener(null) below
      // removes click handling.
      if ((dirtyFlags & 0x11L) != 0) {
         
            if (ViewModel != null) {
               // read viewModel.adapter
               viewModelAdapter = ViewModel.adapter;
                  if (shareListener == null) {
                     shareListener = new ShareClickListener();
                     
                  }
               shareListener.ViewModel = ViewModel;
               viewModelShareAndroidViewViewOnClickListener = shareListener;
            }
      }
      if ((dirtyFlags & 0x15L) != 0) {
         
            if (ViewModel != null) {
               // hidden unless WhatsApp can take the text and the profile is not the user's own
               Intent intent = new Intent("android.intent.action.SEND");
               intent.setType("text/plain");
               intent.setPackage("com.whatsapp");
               // shareReady pairs this block with the progress bar block. With shareReady true the
               // button is GONE and the progress bar stays VISIBLE. With it false, the progress
               // bar is GONE and the button shows if the other two tests pass.
               if (!AppUtils2.isIntentAvailable(intent) || Intrinsics.areEqual(ViewModel.profile.jid, AppUtils2.getCurrentUser()) || ViewModel.shareReady) {
                  shareButtonVisibility = 8;
               }
            }
      }
      if ((dirtyFlags & 0x19L) != 0) {
         
            if (ViewModel != null && !ViewModel.shareReady) {
               progressBarVisibilityAndroidViewViewGoneViewVISIBLE = 8;
            }
      }
      if ((dirtyFlags & 0x13L) != 0) {
         
            if (ViewModel != null) {
               // read viewModel.currentPage
               viewModelCurrentPage = ViewModel.currentPage;
            }
      }
      // batch finished
      if ((dirtyFlags & 0x15L) != 0) {
         
         this.shareButton.setVisibility(shareButtonVisibility);
      }
      if ((dirtyFlags & 0x11L) != 0) {
         
         this.shareButton.setOnClickListener(viewModelShareAndroidViewViewOnClickListener);
         // A null adapter leaves the pager's existing adapter in place; the scroll bar is attached
         // only after the pager has its adapter.
         if (viewModelAdapter != null) {
            this.viewPager.setAdapter(viewModelAdapter);
            this.scrollBar.setViewPager(this.viewPager);
         }
      }
      if ((dirtyFlags & 0x19L) != 0) {
         
         this.progressBar.setVisibility(progressBarVisibilityAndroidViewViewGoneViewVISIBLE);
      }
      if ((dirtyFlags & 0x13L) != 0) {
         // The page is moved only when an adapter exists, the page differs and the pager is not
         // fake dragging. This avoids feedback from a page the pager already shows.
         if (this.viewPager.getAdapter() != null && viewModelCurrentPage != this.viewPager.getCurrentItem() && !this.viewPager.isFakeDragging()) {
            this.viewPager.setCurrentItem(viewModelCurrentPage);
         }
      }
   }
   // Listener Stub Implementations
   public static class ShareClickListener implements View.OnClickListener{
      /**
       * executeBindings() reassigns this on each bind with a non-null model. onClick() copies it
       * into a local, so both callbacks keep that model even if a later bind changes the field.
       */
      public MatchProfileViewModel ViewModel;
      
      @Override
      public void onClick(View arg0) {
         MatchProfileViewModel viewModel = this.ViewModel;
         Function0 callback = PostActions.INSTANCE;
         // getAndIncrement() returns the counter's current value and advances it, so successive
         // clicks use successive ids; the success callback gets this id back with the model.
         int requestId = Request.nextId.getAndIncrement();
         // report the share start; the view model continues once it is answered
         EventLogger.logAutoLoginAlert(viewModel.profile.jid.getLocalPart(), ShareEvent.SHARE_STARTED, "1", requestId,
               () -> MatchProfileViewModel.onShareSucceeded(viewModel, requestId, callback), () -> MatchProfileViewModel.onShareFailed(callback));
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
}
