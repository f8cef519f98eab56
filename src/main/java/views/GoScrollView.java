/*
 * A ScrollView that passes each scroll position change to one optional listener, together with
 * itself and the new and old horizontal and vertical offsets.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GoScrollView extends ScrollView
{
    public interface OnScrollChangedListener
    {
        public void onScrollChanged(ScrollView sv, int l, int t, int oldl, int oldt);
    }

    /**
     * Single receiver: setting a new listener replaces the old one, and null stops reporting.
     */
    public OnScrollChangedListener listener;

    public GoScrollView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public GoScrollView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GoScrollView(final Context context)
    {
        this(context, null);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
        // The listener runs after the base class has handled the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
        {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener)
    {
        this.listener = listener;
    }
}
