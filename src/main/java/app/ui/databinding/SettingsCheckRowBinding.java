/*
 * Binds a settings row made of a text, a switch and a summary, with no variables or observed
 * fields. The constructor locates the views and schedules one pass, and that pass only clears the
 * dirty flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

public class SettingsCheckRowBinding extends SettingsCheckBindingBase {
   
   /**
    * Ids map to slots 1 to 3. The superclass receives the switch (slot 2), the text (slot 1) and
    * the summary (slot 3); slot 0 is the root LinearLayout.
    */
   public static final SparseIntArray viewIdIndexes = new SparseIntArray();
   static
      {
      viewIdIndexes.put(R.id.settings_row_check_text ,1 );
      viewIdIndexes.put(R.id.settings_row_check_button ,2 );
      viewIdIndexes.put(R.id.settings_row_check_text_summary ,3 );
      }
   /**
    * -1 until the constructor sets 1; any non-zero value makes hasPendingBindings() return true.
    */
   public long dirtyFlags = -1;
   public final LinearLayout rootLayout;
   
   public SettingsCheckRowBinding(DataBindingComponent component,View root) {
      this(component, root, ViewDataBinding.mapBindings(component, root, 4, null, viewIdIndexes));
   }

   private SettingsCheckRowBinding(DataBindingComponent component, View root, Object[] bindings) {
      // 0 observed fields, which is why onFieldChange() always returns false.
      super(component, root,0
      , (SwitchCompat) bindings[2], (TextView) bindings[1], (TextView) bindings[3]);
      this.rootLayout = (LinearLayout) bindings[0];
      this.rootLayout.setTag(null);
      root.setTag(androidx.databinding.library.R.id.dataBinding, this);
      synchronized (this) {
         // 1 marks the single initial bind so hasPendingBindings() stays true until
         // executeBindings() runs once.
         dirtyFlags = 1L;
      }
      requestRebind();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Restores the single flag and schedules a pass that only clears it again.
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
      // Returns true for every id without keeping the value or requesting a rebind.
      boolean variableSet = true;
      return variableSet;
   }
   
   @Override
   public void executeBindings() {
      // No view reads bound data, so clearing the flag is the whole pass.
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
