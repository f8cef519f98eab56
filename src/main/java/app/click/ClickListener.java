/*
 * Forwards a view click to the callback along with the position fixed at construction, so each
 * listener instance stands for one item.
 */
package app.click;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

    public final Callback callback;
    public final int position;

    public ClickListener(final Callback callback,
                         final int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        this.callback.onItemClick(this.position, view);
    }

    public interface Callback {

        void onItemClick(int position, View view);
    }
}
