/*
 * Abstract data binding base for the order confirmation screen, holding its confirm button, close
 * button, title and message views as supplied by a concrete subclass. inflate creates that
 * subclass from the fragment layout with the default binding component.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

public abstract class OrderConfirmationBinding extends ViewDataBinding {
    public final MaterialButton confirmButton;
    public final ImageButton closeButton;
    public final TextView titleView;
    public final TextView messageView;

    public OrderConfirmationBinding(Object bindingComponent, View root, int localFieldCount, MaterialButton confirmButton2, ImageButton closeButton2, TextView titleView2, TextView messageView2) {
        super(bindingComponent, root, localFieldCount);
        this.confirmButton = confirmButton2;
        this.closeButton = closeButton2;
        this.titleView = titleView2;
        this.messageView = messageView2;
    }

    /**
     * attachToRoot is passed through, so with true the inflated root is added to the given parent,
     * and the cast assumes the layout yields a subclass of this type.
     */
    public static OrderConfirmationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (OrderConfirmationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_order_confirmation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
