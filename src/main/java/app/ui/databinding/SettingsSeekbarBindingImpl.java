/*
 * Binds the settings seekbar row, which takes no variables and observes nothing. The constructor
 * maps the text, summary and slider, then schedules one pass whose only effect is clearing the
 * dirty flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

import io.apptik.widget.MultiSlider;

public class SettingsSeekbarBindingImpl extends SettingsSeekbarBindingBase {
   
   /**
    * The text, summary and slider ids map to slots 1, 2 and 3; the superclass gets them in slider,
    * text, summary order, and slot 0 is the root ConstraintLayout.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.settings_row_text ,1 );
      viewIdIndexes.put(R.id.settings_row_text_summary ,2 );
      viewIdIndexes.put(R.id.settings_row_seekbar ,3 );
      }
   
   /**
    * -1 until the constructor sets 1; non-zero means hasPendingBindings() returns true.
    */
   public long dirtyFlags = -1;
   public final ConstraintLayout rootLayout;
   
   public SettingsSeekbarBindingImpl(DataBindingComponent component,View root) {
      this(component, root, ViewDataBinding.mapBindings(component, root, 4, null, viewIdIndexes));
   }

   private SettingsSeekbarBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
      // 0 observed fields, so onFieldChange() ignores every notification.
      super(component, root,0
      , (MultiSlider) bindings[3], (TextView) bindings[1], (TextView) bindings[2]);
      this.rootLayout = (ConstraintLayout) bindings[0];
      this.rootLayout.setTag(null);
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
      synchronized (this) {
         // A single initial pass is marked so hasPendingBindings() reports pending until
         // executeBindings().
         dirtyFlags = 1L;
      }
      requestRebind();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Re-marks the single pass; running it changes no view.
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
      // Any id is reported as set, though the value is discarded and nothing is rebound.
      boolean variableSet = true;
      return variableSet;
   }
   
   @Override
   public void executeBindings() {
      // Nothing here is data-driven, so the pass only resets the flag.
      synchronized(this) {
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
