/*
 * Abstract data binding base for the add-image item layout: it holds the image view and two
 * spacers handed in by a concrete subclass, plus a view model slot that the subclass fills when
 * its variable is set. inflate builds the concrete binding for that layout.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.profile.adapter.ClickableItem;
import im.twogo.gomatch.R;

public abstract class AddImageItemBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final Space leftSpacer;
    public final Space rightSpacer;
    public ClickableItem viewModel;

    public AddImageItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView2, Space leftSpacer2, Space rightSpacer2) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView2;
        this.leftSpacer = leftSpacer2;
        this.rightSpacer = rightSpacer2;
    }

    /**
     * Uses the default binding component, and the cast assumes the layout yields a subclass of
     * this type.
     */
    public static AddImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (AddImageItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_profile_edit_add_image, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
