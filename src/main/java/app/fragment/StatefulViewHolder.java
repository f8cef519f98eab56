package app.fragment;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;

/**
 * ViewHolder that associates a {@link BaseObservable} with bindings.
 */
public class StatefulViewHolder extends BindingViewHolder {

    /**
     * Extra state kept alongside the binding; null until set by the caller.
     */
    public BaseObservable state;

    public StatefulViewHolder(final ViewDataBinding binding) {
        super(binding);
    }
}
