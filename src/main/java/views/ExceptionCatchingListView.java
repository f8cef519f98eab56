package views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.AppUtils2;

/**
 * List view extension that reports index errors raised by the accessibility item call before rethrowing them.
 */
public class ExceptionCatchingListView extends ListView {
    /**
     * Used to tag log messages.
     */
    public String logTag = null;

    /**
     * Initializes an object of this type with the given parameters.
     */
    public ExceptionCatchingListView(Context context) {
        super(context);
    }

    /**
     * Initializes an object of this type with the given parameters.
     */
    public ExceptionCatchingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes an object of this type with the given parameters
     */
    public ExceptionCatchingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes an object of this type with the given parameters.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExceptionCatchingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used to tag log messages from this list.
     *
     * @param tag Some simple string tag.
     */
    public void setLogTag(String tag) {
        this.logTag = tag;
    }

    @Override
    public void addFooterView(View v) {
        // Header and footer views shift item positions; refusing them keeps adapter positions and
        // list positions identical.
        throw new RuntimeException("No. Don't do this.");
    }

    @Override
    public void addHeaderView(View v) {
        throw new RuntimeException("No. Don't do this.");
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(View view, int position, AccessibilityNodeInfo info) {
        // The positions passed to the accessibility item call can run past the adapter. Each such
        // error is reported with this list's tag and then rethrown unchanged.
        try {
            super.onInitializeAccessibilityNodeInfoForItem(view, position, info);
        } catch(IndexOutOfBoundsException e) {
            // The tag is logged first, so the recorded exception carries the tag showing which
            // list failed.
            if (AppUtils2.isNotEmpty(logTag)) {
                FirebaseCrashlytics.getInstance().log("logTag: " + logTag);
                FirebaseCrashlytics.getInstance().recordException(e);
            } else {
                FirebaseCrashlytics.getInstance().log("logTag: null");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            throw e;
        }
    }
}
