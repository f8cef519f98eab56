/*
 * A ViewPager whose paging by touch and keys depends on allowViewSwiping, and which holds a
 * requested page through layout passes. Every two-argument setCurrentItem call goes through
 * setCurrentItemOnLayout. That method switches pages at once, then attaches a global layout
 * listener that repeats the switch after each layout until getCurrentItem reports the target, and
 * then detaches itself. Measure errors are logged to Crashlytics with the tag and page counts and
 * then rethrown, while the caught touch errors are recorded and swallowed.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppUtils2;

/**
 * A pager whose view swiping can be disabled via setAllowViewSwiping(false)
 */
public class GoViewPager extends ViewPager
{
    /**
     * Java's default of false keeps swiping off until setAllowViewSwiping(true) is called; while
     * it is false the && short-circuits, so the base touch and key handlers never run.
     */
    public boolean                      allowViewSwiping;
    public CustomOnGlobalLayoutListener layoutListener;
    public String                       logTag;
    /**
     * Last page requested through setCurrentItemOnLayout, or -1 before any request; it is read
     * only by the onMeasure log lines.
     */
    public int                          currentItem;

    /**
     * Constructor
     * 
     * @param context
     */
    public GoViewPager(final Context context)
    {
        super(context);
        logTag = null;
        currentItem = -1;
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public GoViewPager(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        logTag = null;
        currentItem = -1;
    }

    @Override
    public boolean canScrollHorizontally(final int direction)
    {
        return (allowViewSwiping && super.canScrollHorizontally(direction));
    }

    @Override
    public boolean executeKeyEvent(final KeyEvent event)
    {
        return (allowViewSwiping && super.executeKeyEvent(event));
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        try
        {
            // An IllegalArgumentException from the base handler is recorded, and the touch is
            // treated as not intercepted instead of crashing.
            return (allowViewSwiping && super.onInterceptTouchEvent(event));
        }
        catch (final IllegalArgumentException x)
        {
            FirebaseCrashlytics.getInstance().recordException(x);
            return false;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        try
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (final IndexOutOfBoundsException e)
        {
            if (AppUtils2.isNotEmpty(logTag))
            {
                // Logs the child count, the pager's own current item and the last requested item
                // side by side, so a mismatch among them shows up in the report.
                FirebaseCrashlytics.getInstance().log("logTag: " + logTag + ", getChildCount(): " + getChildCount() + ", getCurrentItem(): " + getCurrentItem() + ", currentItem: " +
                        currentItem);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            else
            {
                FirebaseCrashlytics.getInstance().log("logTag: null, getChildCount(): " + getChildCount() + ", getCurrentItem(): " + getCurrentItem() + ", currentItem: " + currentItem);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // The exception still propagates after logging, so the crash is not suppressed.
            throw e;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        try
        {
            // With swiping off every touch returns false; an IndexOutOfBoundsException from the
            // base handler is recorded, and the event is reported as unhandled.
            return (allowViewSwiping && super.onTouchEvent(event));
        }
        catch (final IndexOutOfBoundsException x)
        {
            FirebaseCrashlytics.getInstance().recordException(x);
            return false;
        }
    }

    /**
     * Sets, if adjacents view can be swiped in
     * 
     * @param allowViewSwiping
     */
    public void setAllowViewSwiping(final boolean allowViewSwiping)
    {
        this.allowViewSwiping = allowViewSwiping;
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll)
    {
        setCurrentItemOnLayout(item, smoothScroll);
    }

    /**
     * Sets the current item on layout
     * 
     * @param position
     * @param smoothScroll
     */
    public void setCurrentItemOnLayout(final int position, final boolean smoothScroll)
    {
        // Recorded before scrolling, so the onMeasure log shows the requested page even if the
        // switch throws.
        currentItem = position;
        super.setCurrentItem(position, smoothScroll); // scroll asap
        // The listener is replaced when either the page or the smoothScroll flag differs, and is
        // kept for an identical request.
        if (layoutListener == null)
        {
            layoutListener = new CustomOnGlobalLayoutListener(position, smoothScroll);
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        else if (layoutListener.listPosition != position || layoutListener.smoothScroll != smoothScroll)
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = new CustomOnGlobalLayoutListener(position, smoothScroll);
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Marks the pager for redraw and re-layout, so a layout pass follows and the listener gets
        // to check the target.
        invalidate();
        forceLayout();
    }

    /**
     * Sets the tag that is logged when onMeasure() throws an IndexOutOfBoundsException
     * 
     * @param logTag
     */
    public void setLogTag(final String logTag)
    {
        this.logTag = logTag;
    }

    public final class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        public final int     listPosition;
        public final boolean smoothScroll;

        public CustomOnGlobalLayoutListener(final int listPosition, final boolean smoothScroll)
        {
            this.listPosition = listPosition;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void onGlobalLayout()
        {
            final PagerAdapter adapter = getAdapter();
            // Waits while the adapter is missing or too short; for example, target 3 needs a
            // getCount() of at least 4.
            if (adapter != null && adapter.getCount() > listPosition)
            {
                if (getCurrentItem() != listPosition)
                {
                    // Calls super directly so the request does not loop back through
                    // setCurrentItemOnLayout and replace this listener.
                    GoViewPager.super.setCurrentItem(listPosition, smoothScroll);
                }
                else
                {
                    // Once the pager reports the target, the listener detaches and clears the
                    // field, so the next request starts fresh.
                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
            }
        }
    }
}
