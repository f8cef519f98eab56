package app.fragment;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that holds a {@link ViewDataBinding}.
 */
public class BindingViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    /**
     * The holder's item view is the binding's root view.
     */
    public BindingViewHolder(final ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Sets a variable on the binding and refreshes the binding when the variable was accepted.
     *
     * @param variableId the id of the binding variable.
     * @param value the variable value.
     * @return {@code true} iff the variable was set.
     */
    public boolean bindVariable(final int variableId, final Object value) {
        if (this.binding.setVariable(variableId, value)) {
            // Runs the pending bindings at once so the view reflects the new value before the next
            // frame.
            this.binding.executePendingBindings();
            return true;
        }

        return false;
    }
}
