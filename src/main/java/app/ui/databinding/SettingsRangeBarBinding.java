/*
 * Gives a settings row containing a range slider, a title and a summary text typed references to
 * those views, and inflates the settings_rangebar layout into a binding.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import im.twogo.gomatch.R;

import io.apptik.widget.MultiSlider;

@SuppressWarnings("unused")
public abstract class SettingsRangeBarBinding extends ViewDataBinding {
    @NonNull
    public final MultiSlider rangeSlider;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView summaryText;

    /**
     * Subclasses pass in the views found by mapping the layout; there is no bindable variable, so
     * callers set text and slider values directly on these fields.
     */
    public SettingsRangeBarBinding(@NonNull final Object bindingComponent, @NonNull final View root, final int localFieldCount
        , final MultiSlider rangeSlider, final TextView titleText, final TextView summaryText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rangeSlider = rangeSlider;
        this.titleText = titleText;
        this.summaryText = summaryText;
    }

    /**
     * attachToRoot decides whether the inflated row is added to root or only takes its layout
     * parameters from it.
     */
    @NonNull
    public static SettingsRangeBarBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return (SettingsRangeBarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.settings_rangebar,
            root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
