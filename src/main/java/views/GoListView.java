/*
 * A ListView that keeps a requested selection through layout passes, and that logs accessibility
 * index errors to Crashlytics before rethrowing them. Every setSelection call goes through
 * setSelectionOnLayout, including the one from scrollToBottom. That method scrolls at once, then
 * attaches a global layout listener that repeats the scroll after each layout until the target row
 * lies between the first and last visible positions, and then detaches itself. Only one such
 * listener is held, and a request for a new position replaces it.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppUtils2;

public class GoListView extends ListView
{
    /**
     * Pending listener for the latest requested position, or null once that position has been seen
     * on screen; the listener clears this field itself.
     */
    public CustomOnGlobalLayoutListener layoutListener;
    public int                          currentListViewHeight;
    public String                       logTag;                // Logged along with an IndexOutOfBoundsException from onInitializeAccessibilityNodeInfoForItem()

    public GoListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        logTag = null;
        currentListViewHeight = 0;
    }

    public GoListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        logTag = null;
        currentListViewHeight = 0;
    }

    public GoListView(final Context context)
    {
        super(context);
        logTag = null;
        currentListViewHeight = 0;
    }

    @Override
    public void addFooterView(final View v)
    {
        // Header and footer calls fail at runtime, so list positions here match adapter positions
        // one to one.
        throw new RuntimeException("No. Don't do this.");
    }

    @Override
    public void addHeaderView(final View v)
    {
        throw new RuntimeException("No. Don't do this.");
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(final View view, final int position, final AccessibilityNodeInfo info)
    {
        try
        {
            super.onInitializeAccessibilityNodeInfoForItem(view, position, info);
        }
        catch (final IndexOutOfBoundsException e)
        {
            // The exception is logged along with the tag and then rethrown, so the crash still
            // happens; an unset tag is logged as null.
            if (AppUtils2.isNotEmpty(logTag))
            {
                FirebaseCrashlytics.getInstance().log("logTag: " + logTag);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            else
            {
                FirebaseCrashlytics.getInstance().log("logTag: null");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            throw e;
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        currentListViewHeight = Math.max(currentListViewHeight, 0);
        // Same width but smaller height: keep the last item visible
        if (w == oldw && h < oldh)
        {
            // Example: the width stays 1080 while the height drops from 1800 to 1200, so the list
            // selects its last item; a width change or a taller size does nothing.
            scrollToBottom();
        }
    }

    public void scrollToBottom()
    {
        // With 10 items this selects position 9, and because it goes through the overridden
        // setSelection, the layout listener keeps that last row in view.
        setSelection(getCount() - 1);
    }

    public void setLogTag(final String logTag)
    {
        this.logTag = logTag;
    }

    @Override
    public void setSelection(final int position)
    {
        setSelectionOnLayout(position);
    }

    public void setSelectionOnLayout(final int position)
    {
        // The listener below repeats this scroll after each later layout until the row is visible.
        super.setSelection(position); // scroll asap
        // A repeated request for the same position keeps the existing listener, so listeners do
        // not stack up.
        if (layoutListener == null)
        {
            layoutListener = new CustomOnGlobalLayoutListener(position);
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        else if (layoutListener.listPosition != position)
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = new CustomOnGlobalLayoutListener(position);
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Marks the view for redraw and re-layout, so a layout pass follows and the listener gets
        // to check the target.
        invalidate();
        forceLayout();
    }

    public final class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        public final int listPosition;

        public CustomOnGlobalLayoutListener(final int listPosition)
        {
            this.listPosition = listPosition;
        }

        @Override
        public void onGlobalLayout()
        {
            final ListAdapter adapter = getAdapter();
            // Nothing happens until the adapter holds the target; for example, position 9 waits
            // while getCount() is 9 or less.
            if (adapter != null && adapter.getCount() > listPosition)
            {
                if (getLastVisiblePosition() >= listPosition && getFirstVisiblePosition() <= listPosition)
                {
                    // When the target is visible, the listener detaches and clears the field, so
                    // the next request starts a fresh listener.
                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
                else
                {
                    // Calls super directly so the scroll does not re-enter setSelectionOnLayout
                    // and replace this listener.
                    GoListView.super.setSelection(listPosition);
                }
            }
        }
    }
}
