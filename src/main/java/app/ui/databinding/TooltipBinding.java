/*
 * Binding for a tooltip layout that spans several root views and declares no variables. The views
 * of all roots are collected into one seven-slot array, split between this class and the base, and
 * every root is tagged with this binding. Only the dirty flag cycle remains: invalidateAll marks
 * pending work and executeBindings clears it, because nothing is bound.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

public class TooltipBinding extends TooltipBindingBase {
    /**
     * Ids map to slots 2 to 6, while slots 0 and 1, the root layout and one image view, come from
     * layout tags.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    public long dirtyFlags = -1;

    public final LinearLayout rootLayout;

    static {
        viewsWithIds.put(R.id.tooltip_arrow_left, 2);
        viewsWithIds.put(R.id.cardViewTooltip, 3);
        viewsWithIds.put(R.id.tooltip_title_view, 4);
        viewsWithIds.put(R.id.tooltip_text_view, 5);
        viewsWithIds.put(R.id.tooltip_arrow_right, 6);
    }

    public TooltipBinding(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, collectBindings(bindingComponent, root));
    }

    private TooltipBinding(DataBindingComponent bindingComponent, View[] root, Object[] mapBindings) {
        // Only the first root goes to the base class, so the array must hold at least one view.
        super(bindingComponent, root[0], 0, (CardView) mapBindings[3], (ImageView) mapBindings[1], (ImageView) mapBindings[2], (ImageView) mapBindings[6], (TextView) mapBindings[4], (TextView) mapBindings[5]);
        this.rootLayout = (LinearLayout) mapBindings[0];
        this.rootLayout.setTag(null);
        this.firstIcon.setTag(null);
        // Every root is tagged, so the binding can be found from whichever root view is at hand.
        for (View view : root) {
            view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        }
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    // Gathers the bound views of all root views into one array
    private static Object[] collectBindings(DataBindingComponent bindingComponent, View[] root) {
        // Seven slots cover the highest mapped index, 6.
        return ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewsWithIds);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int index, Object v) {
        // Accepts any variable id without storing it.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
