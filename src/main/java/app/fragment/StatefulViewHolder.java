package app.fragment;

import androidx.databinding.ViewDataBinding;

import e.l.a;

/**
 * ViewHolder that associates a {@link a} with bindings.
 */
public class StatefulViewHolder extends BindingViewHolder {

    /**
     * Extra state kept alongside the binding; null until set by the caller.
     */
    public a state;

    public StatefulViewHolder(final ViewDataBinding binding) {
        super(binding);
    }
}
