/*
 * Abstract binding base holding final references to a coordinator root, a material toolbar and a
 * fragmentContainer frame, which a subclass maps and passes to this constructor.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class ToolbarBaseBinding extends ViewDataBinding {
    public final CoordinatorLayout rootLayout;
    public final MaterialToolbar toolbar;
    public final FrameLayout fragmentContainer;

    /**
     * Parameter order differs from field order, so subclasses pass the frame before the toolbar.
     */
    public ToolbarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CoordinatorLayout rootLayout
        , FrameLayout fragmentContainer
        , MaterialToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.fragmentContainer = fragmentContainer;
        this.toolbar = toolbar;
    }
}
