package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

/**
 * Same pictures-required layout binding with no data; it only exposes the buttons.
 */
public class PicturesRequiredBindingImplB extends PicturesRequiredBindingBase {
   
   /**
    * Slots 1 and 2 are the buttons; slot 0 is the root card.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.morePicturesRequired_addPhotos ,1 );
      viewIdIndexes.put(R.id.morePicturesRequired_maybeLater ,2 );
      }
   
   public long dirtyFlags = -1;
   public final CardView rootCard;
   
   public PicturesRequiredBindingImplB(e.l.e_2 component,View root) {
      this(component, root, ViewDataBinding.B(component, root, 3, viewIdIndexes));
   }

   private PicturesRequiredBindingImplB(e.l.e_2 component, View root, Object[] bindings) {
      super(component, root,0
      , (MaterialButton) bindings[1], (MaterialButton) bindings[2]);
      this.rootCard = (CardView) bindings[0];
      this.rootCard.setTag(null);
      root.setTag(e.l.j.a.dataBinding, this);
      synchronized (this) {
         // One initial pass is pending until v() clears it.
         dirtyFlags = 1L;
      }
      F();
   }

   @Override
      public boolean C(int localFieldId, Object object, int fieldId) {
         return false; 
      }
   
   /**
    * Accepts any id without storing it.
    */
   @Override
   public boolean G(int variableId, Object variable)  {
      boolean variableSet = true;
      return variableSet;
   }
   
   /**
    * Only resets the dirty state.
    */
   @Override
   public void v() {
      synchronized(this) {
         this.dirtyFlags = 0;
      }
   }
   @Override
   public boolean x() {
      synchronized(this) {
         if (dirtyFlags != 0) {
            return true;
         }
      }
      return false;
   }
}
