package contracts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An item that supplies its own view.
 */
public interface ViewRenderer {
    /**
     * @return The view type integer for the item.
     */
    int getViewType();

    /**
     * Returns the view that should be used
     * for this item.
     * @param convertView the old view to reuse, if possible.
     * @param inflater which inflates {@link View} from xml.
     * @param parent The parent.
     * @return the view for this item.
     */
    View getView(View convertView, LayoutInflater inflater, ViewGroup parent);
}
