/*
 * Abstract binding base for item_promotional_profile that holds a button, title and subtitle
 * texts, and the bound PromotionalProfileViewModel. Its static inflate creates the layout's
 * binding through the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import app.matching.ui.PromotionalProfileViewModel;
import im.twogo.gomatch.R;

public abstract class PromotionalProfileBaseBinding extends ViewDataBinding {
    public final MaterialButton button;
    public final TextView subtitleText;
    public final TextView titleText;
    public PromotionalProfileViewModel mViewModel;

    public PromotionalProfileBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton button
        , TextView subtitleText
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    public static PromotionalProfileBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast relies on the binding generated for item_promotional_profile extending this
        // class; the parent receives the view only when attachToRoot is true.
        return (PromotionalProfileBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_promotional_profile, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
