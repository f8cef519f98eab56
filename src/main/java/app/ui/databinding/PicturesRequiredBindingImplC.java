/*
 * Binds the pictures-required card layout without any variables. The constructor picks out the
 * root card and both buttons and marks a single pending pass. When that pass runs, it does nothing
 * beyond clearing the flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public class PicturesRequiredBindingImplC extends PicturesRequiredBindingBase {
   
   /**
    * The button ids fill slots 1 and 2 for the base class; slot 0 is taken directly as the root
    * CardView.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.morePicturesRequired_addPhotos ,1 );
      viewIdIndexes.put(R.id.morePicturesRequired_maybeLater ,2 );
      }
   
   /**
    * Starts as -1, replaced by 1 in the constructor; any non-zero value means a pass is still
    * pending.
    */
   public long dirtyFlags = -1;
   public final CardView rootCard;
   
   public PicturesRequiredBindingImplC(DataBindingComponent component,View root) {
      this(component, root, ViewDataBinding.mapBindings(component, root, 3, null, viewIdIndexes));
   }

   private PicturesRequiredBindingImplC(DataBindingComponent component, View root, Object[] bindings) {
      // No fields are observed (0), so onFieldChange() has nothing to react to.
      super(component, root,0
      , (MaterialButton) bindings[1], (MaterialButton) bindings[2]);
      this.rootCard = (CardView) bindings[0];
      this.rootCard.setTag(null);
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
      synchronized (this) {
         // One initial pass is pending until executeBindings() clears it.
         dirtyFlags = 1L;
      }
      requestRebind();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // invalidateAll() only re-marks the one pending pass; nothing visible changes when it
         // runs.
         dirtyFlags = 1L;
      }
      requestRebind();
   }

   @Override
      public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
         return false; 
      }
   
   @Override
   public boolean setVariable(int variableId, Object variable)  {
      // true is returned for any id, although the value is dropped and no rebind follows.
      boolean variableSet = true;
      return variableSet;
   }
   
   @Override
   public void executeBindings() {
      synchronized(this) {
         // Clearing the flag is the whole pass, since no view here reads bound data.
         this.dirtyFlags = 0;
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
