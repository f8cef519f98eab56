/*
 * Abstract binding base holding a floating action button, a Space and an ImageLoaderView, plus the
 * bound LinkItem; a subclass maps these views and passes them in.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.Space;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.profile.adapter.LinkItem;
import views.ImageLoaderView;

public abstract class FloatingImageBaseBinding extends ViewDataBinding {
    public final FloatingActionButton fab;
    public final Space spacer;
    public final ImageLoaderView image;
    public LinkItem mViewModel;

    /**
     * Parameter order is fab, image, spacer, so subclasses pass the image slot before the spacer
     * slot.
     */
    public FloatingImageBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FloatingActionButton fab
        , ImageLoaderView image
        , Space spacer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fab = fab;
        this.spacer = spacer;
        this.image = image;
    }
}
