package views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.twogo.gomatch.R;

import java.lang.ref.WeakReference;

import app.core2.AppUtils;
import app.core2.AppUtils2;

/**
 * Represents an indicator window intended to drop-down from the top the of the hosting activity whenever a status
 * message should be displayed. The window may optionally display a progress spinner, and may be collapsed (hiding the
 * text and spinner) and expanded again.
 * <p/>
 * Users can tap the window to collapse and expand it.
 */
public final class ConnectionIndicatorWindow {
    /**
     * Used to store a reference to the object implementing the {@link views.ConnectionIndicatorWindow.ConnectionWindowManager} interface.
     */
    public WeakReference<ConnectionWindowManager> weakWindowManager;
    /**
     * Used to hold a reference to the window layout inflater.
     */
    public LayoutInflater inflater;
    /**
     * Used to schedule window display operations.
     */
    public Handler handler;
    /**
     * Our popup window.
     */
    public PopupWindow popupWindow;
    /**
     * Used to hold a reference to the view to which the window should be anchored.
     */
    public WeakReference<View> weakParentLayout;
    /**
     * Used to notify the window when its parent view has changed.
     */
    public ViewTreeObserver.OnGlobalLayoutListener parentLayoutListener;
    /**
     * Used to hold a reference to the progress bar.
     */
    public ProgressBar progressBar;
    /**
     * Used to hold a reference to the text view within which we display status messages.
     */
    public TextView connectionText;
    /**
     * Used to hold a reference to the text last set to display in the connection status text view.
     */
    public CharSequence displayText;
    /**
     * Used to hold a reference to the connection status text view's parent container.
     */
    public ViewGroup collapsibleContainer;
    /**
     * Tells whether the indicator window is collapsed.
     */
    public boolean windowCollapsed;
    /**
     * Tells whether to display a progress spinner in the indicator.
     */
    public boolean showSpinner;
    /**
     * Tells whether a timed dismissal is currently in progress.
     */
    public volatile boolean timedDismissal;
    /**
     * Tells whether or not the connection indicator is currently enabled.
     */
    public boolean isWindowEnabled;
    /**
     * Caches the height of the parent layout, used to detect when the layout's height changes and thus the popup
     * window position needs to be updated.
     */
    public int parentHeight = 0;
    /**
     * Constant used as a log identifier.
     */
    public static final String LOG_TAG = "ConnectionIndicator";

    /**
     * Builds a new {@link views.ConnectionIndicatorWindow} object.
     * <p/>
     * Note: The window is enabled by default for display.
     *
     * @param inflater       A {@link android.view.LayoutInflater} object is required to inflate the window from its layout file in order to display it.
     *                       Must not be {@code null}.
     * @param windowManager  An object implementing the {@link views.ConnectionIndicatorWindow.ConnectionWindowManager} interface which the window may query for a parent view to anchor off of. Must not be {@code null}.
     * @param messageHandler A {@link android.os.Handler} to be used to manage window display operations. Must not be {@code null}.
     *
     */
    public ConnectionIndicatorWindow(LayoutInflater inflater, ConnectionWindowManager windowManager, Handler messageHandler) {
        // Each argument is used without a null check later on (the inflater on every build and the
        // handler only behind guards), so a null is rejected here rather than failing later at
        // show time.
        if (inflater == null || windowManager == null || messageHandler == null) {
            throw new NullPointerException("Cannot construct ConnectionIndicatorWindow with null arguments!");
        }

        // Held weakly so this window never keeps the host alive; every later use re-fetches it and
        // gives up quietly once it is gone.
        weakWindowManager = new WeakReference<>(windowManager);
        handler = messageHandler;
        this.inflater = inflater;
        isWindowEnabled = true;
    }

    /**
     * Builds the popup window for the connection status indicator.
     */
    @SuppressLint("InflateParams")
    private PopupWindow buildWindow() {
        // Inflated with no parent, so layout params from the root are ignored and the PopupWindow
        // constructor supplies the size instead.
        View connectionIndicatorLayout = inflater.inflate(R.layout.connection_indicator, null);
        // These three fields stay set for as long as this window lives and are nulled by
        // cleanup(), so each user checks them for null first.
        collapsibleContainer = (ViewGroup)connectionIndicatorLayout.findViewById(R.id.collapsible_container);
        connectionText = (TextView)connectionIndicatorLayout.findViewById(R.id.connection_text);
        progressBar = (ProgressBar)connectionIndicatorLayout.findViewById(R.id.connection_progress);
        PopupWindow newWindow = new PopupWindow(connectionIndicatorLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // INPUT_METHOD_NEEDED lets the popup sit above a soft keyboard instead of being pushed
        // behind it.
        newWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        newWindow.setTouchable(true);
        // A background drawable is set because older PopupWindow versions will not deliver outside
        // touches or dismiss correctly without one.
        newWindow.setBackgroundDrawable(AppUtils.getDrawableCompat(connectionIndicatorLayout.getContext(), R.drawable.connection_window_background_drawable));
        // The interceptor consumes every touch, including DOWN and MOVE, so nothing below the
        // popup receives it; only the release toggles the state.
        newWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles the collapsed state of the connection indicator on release.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && isWindowShowing()) {
                    if (windowCollapsed) {
                        expandWindow();
                    } else {
                        collapseWindow();
                    }
                }

                return true;
            }
        });

        // Every dismissal path, whether ours or the system's, unhooks the layout listener so a
        // stale listener never updates a dead popup.
        newWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deregisterGlobalLayouListener();
            }
        });

        return newWindow;
    }

    /**
     * Cleans up the floating indicator window's internal state.
     *
     * Note: Does not dismiss it from display. Assumes the caller has already done this.
     */
    private void cleanup() {
        // The popup is dropped without dismissing it; isWindowShowing() then reports false, and
        // the next show builds a fresh window.
        popupWindow = null;
        progressBar = null;
        collapsibleContainer = null;
        connectionText = null;
    }

    /**
     * Removes our {@link android.view.ViewTreeObserver.OnGlobalLayoutListener} from the popup window's parent layout.
     */
    @SuppressLint("NewApi")
    private void deregisterGlobalLayouListener() {
        // This assumes weakParentLayout was set, which holds because the dismiss listener is only
        // attached to a window that showWindow() anchored.
        View parentLayout = weakParentLayout.get();
        if (parentLayout != null) {
            parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(parentLayoutListener);
        }
    }

    /**
     * Called when the window is about to show successfully.
     */
    private void onWindowShowing() {
        // Text set before the window existed is replayed here, since setText() only stored it in
        // displayText.
        if (connectionText != null && AppUtils2.isNotEmpty(displayText)) {
            setText(displayText);
        }

        // Calling collapse or expand again pushes the saved state into the new views and notifies
        // the manager. Note that expandWindow() does nothing while the window is disabled.
        if (windowCollapsed) {
            collapseWindow();
        } else {
            expandWindow();
        }

        // The spinner is never shown on a collapsed window, even when showSpinner is set.
        if (showSpinner && !windowCollapsed) {
            showIndeterminateProgress();
        } else {
            hideIndeterminateProgress();
        }
    }

    /**
     * Registers us for global layout change notifications on the popup windows parent view.
     */
    private void registerGlobalLayoutListener() {
        /**
         * Registered to handle layout changes within the window's parent view.
         */
        parentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener only holds the parent weakly, so once the parent is collected this
                // becomes a no-op until it is deregistered.
                View parentLayout = weakParentLayout.get();
                if (parentLayout == null) {
                    return;
                }

                int currentHeight = parentLayout.getHeight();
                // Heights of zero are skipped because a view that is not laid out yet reports
                // zero. The cache stops update() from running on every layout pass.
                if (currentHeight > 0 && currentHeight != parentHeight) {
                    parentHeight = currentHeight;
                    // The negative y offset pulls the drop-down up over the parent's own height,
                    // so it sits at the parent's top edge. For example, a parent 1200 px tall
                    // gives an offset of -1200. Failures from update() are swallowed on purpose.
                    try {
                        // A width and height of -1 keep the window's current size.
                        popupWindow.update(parentLayout, 0, -parentHeight, -1, -1);
                    } catch (Exception e) {
                    }
                }
            }
        };

        View parentLayout = weakParentLayout.get();
        if (parentLayout != null) {
            parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(parentLayoutListener);
        }
    }

    /**
     * Checks to see whether we currently have a valid view to anchor from.
     *
     * @param parentLayout The view to anchor the window to.
     * @return True if the given view is attached to a window, false otherwise.
     */
    private boolean windowTokenCheck(View parentLayout) {
        // Without a window token, showAsDropDown() would throw BadTokenException, so callers check
        // this first and retry later.
        return parentLayout.getWindowToken() != null;
    }

    /**
     * Collapses the connection window.
     */
    public void collapseWindow() {
        // The flag is stored even while hidden, so the next show starts collapsed.
        windowCollapsed = true;
        if (isWindowShowing()) {
            if (collapsibleContainer != null) {
                collapsibleContainer.setVisibility(View.GONE);
            }

            ConnectionWindowManager windowManager = weakWindowManager.get();
            if (windowManager == null) {
                return;
            }

            windowManager.onWindowCollapsedStateChanged(windowCollapsed);
        }
    }

    /**
     * Dismisses the currently displayed indicator window (if currently displayed).
     *
     * @param hostActivity            The host {@link android.app.Activity}; if it is either finishing or destroyed, nothing is done.
     * @param resetWindowCollapseFlag Whether to reset the window's collapse state flag.
     */
    public void dismissWindow(Activity hostActivity, boolean resetWindowCollapseFlag) {
        // Showing or dismissing windows for a finishing or destroyed activity can fail, so nothing
        // is done, and that includes skipping cleanup().
        if (hostActivity.isFinishing()) {
            return;
        }

        // isDestroyed() exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && hostActivity.isDestroyed()) {
            return;
        }

        if (popupWindow != null && isWindowShowing()) {
            popupWindow.dismiss();
            showSpinner = false;
        }

        if (resetWindowCollapseFlag) {
            windowCollapsed = false;
        }

        // This runs even when nothing was showing, clearing any stale view references.
        cleanup();
    }

    /**
     * Dismisses the currently display indicator window after a specified delay.
     *
     * @param hostActivity            The host {@link android.app.Activity}; if it is either finishing or destroyed, nothing is done.
     * @param delayMillis             How long to delay (in milliseconds).
     * @param resetWindowCollapseFlag Whether to reset the window's collapse state flag.
     */
    public void dismissWindowTimed(final Activity hostActivity, long delayMillis, final boolean resetWindowCollapseFlag) {
        // This flag lets showWindow() cancel the pending dismissal if the window is shown again.
        // It is volatile so the posted Runnable and other callers see the same value.
        timedDismissal = true;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timedDismissal = false;
                    dismissWindow(hostActivity, resetWindowCollapseFlag);
                }
            }, delayMillis);
        } else {
            dismissWindow(hostActivity, resetWindowCollapseFlag);
        }
    }

    /**
     * Expands the connection window.
     */
    public void expandWindow() {
        // While disabled, the collapsed flag is left unchanged as well.
        if (!isWindowEnabled)
            return;

        windowCollapsed = false;
        if (isWindowShowing()) {
            if (collapsibleContainer != null && progressBar != null && connectionText != null) {
                collapsibleContainer.setVisibility(View.VISIBLE);
                if (showSpinner) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                connectionText.setVisibility(View.VISIBLE);
            }

            ConnectionWindowManager windowManager = weakWindowManager.get();
            if (windowManager == null) {
                return;
            }

            windowManager.onWindowCollapsedStateChanged(windowCollapsed);
        }
    }

    /**
     * Returns the text currently being displayed, or the last text that was set for display.
     *
     * @return A {@link java.lang.CharSequence} representing the connection status text.
     */
    public CharSequence getText() {
        return displayText;
    }

    /**
     * Hides the progress spinner from the connection status indicator.
     */
    public void hideIndeterminateProgress() {
        showSpinner = false;
        // When hidden, only the flag changes; onWindowShowing() applies it later.
        if (progressBar != null && isWindowShowing() && !isWindowCollapsed()) {
            progressBar.setVisibility(View.GONE);
        }

        // Changing the spinner or the text also brings the window up if it is hidden.
        if (!isWindowShowing()) {
            showWindow();
        }
    }

    /**
     * Tells whether the window is currently collapsed from view.
     *
     * @return True if the window is collapsed, false otherwise.
     */
    public boolean isWindowCollapsed() {
        return windowCollapsed;
    }

    /**
     * Tells whether the window is currently showing.
     *
     * @return True if showing, false otherwise.
     */
    public boolean isWindowShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * Allows the window to be enabled (or disabled) dynamically.
     *
     * @param windowEnabled Whether the window should be enabled (or disabled).
     */
    public void setEnabled(boolean windowEnabled) {
        this.isWindowEnabled = windowEnabled;
    }

    /**
     * Sets the status message indicator text to be displayed as the current status text description.
     *
     * @param text The status message text to be displayed.  If the message indicator is hidden, it will be shown again.
     */
    public void setText(CharSequence text) {
        displayText = text;
        if (connectionText != null && isWindowShowing()) {
            connectionText.setText(text);
        }

        if (!isWindowShowing()) {
            showWindow();
        }
    }

    /**
     * Shows a progress spinner in the connection status indicator.
     */
    public void showIndeterminateProgress() {
        showSpinner = true;
        // The progress bar is left untouched while collapsed; expandWindow() reveals it then if
        // showSpinner is still true.
        if (connectionText != null && progressBar != null && isWindowShowing() && !isWindowCollapsed()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (!isWindowShowing()) {
            showWindow();
        }
    }

    /**
     * Causes the connection status indicator to be shown in the application.
     */
    public void showWindow() {
        if (!isWindowEnabled)
            return;

        if (this.isWindowShowing()) {
            // Showing again while already shown cancels a pending timed dismissal.
            // removeCallbacksAndMessages(null) clears everything queued on this handler, not only
            // that dismissal.
            if (timedDismissal) {
                timedDismissal = false;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            return;
        }

        // The parent is resolved again only after the weak reference was never set or has been
        // cleared.
        if (weakParentLayout == null || weakParentLayout.get() == null) {
            ConnectionWindowManager windowManager = weakWindowManager.get();
            if (windowManager == null) {
                return;
            }

            View parentLayout = windowManager.getParentLayout();
            if (parentLayout == null) {
                return;
            }

            weakParentLayout = new WeakReference<>(parentLayout);
        }

        if (handler != null) {
            // This drops any pending retry or timed dismissal, so only the show below stays in
            // effect.
            handler.removeCallbacksAndMessages(null);
        }

        // A new popup replaces any earlier one whose views have gone; only showing windows are
        // reused above.
        popupWindow = buildWindow();
        View parentLayout = weakParentLayout.get();
        if (windowTokenCheck(parentLayout)) {
            try {
                popupWindow.showAsDropDown(parentLayout, 0, -parentLayout.getHeight());
                registerGlobalLayoutListener();
                onWindowShowing();
            } catch (WindowManager.BadTokenException e) {
                // A token can go invalid between the check and the show; that case falls back to
                // the not-shown state.
                cleanup();
            }
        } else {
            // The parent is not attached yet, so a single retry is scheduled after 1000 ms. The
            // retry fetches a fresh parent and does not retry again if it is still unattached.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionWindowManager windowManager = weakWindowManager.get();
                        if (windowManager == null) {
                            return;
                        }

                        View parentLayout = windowManager.getParentLayout();
                        if (parentLayout == null) {
                            return;
                        }

                        weakParentLayout = new WeakReference<>(parentLayout);
                        // The retry does not check isWindowEnabled or isWindowShowing again before
                        // building a window.
                        popupWindow = buildWindow();
                        if (windowTokenCheck(parentLayout)) {
                            try {
                                popupWindow.showAsDropDown(parentLayout, 0, -parentLayout.getHeight());
                                registerGlobalLayoutListener();
                                onWindowShowing();
                            } catch (WindowManager.BadTokenException e) {
                                cleanup();
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Defines the contract required for an activity to support the indicator window. The host activity must implement this contract in order to use the {@link views.ConnectionIndicatorWindow} object.
     */
    public interface ConnectionWindowManager {
        /**
         * Gets a reference to the activity's primary window layout that we can anchor to.
         *
         * @return The view to anchor the window to.
         */
        View getParentLayout();

        /**
         * Notifies the host activity that the window's collapsed state has changed.
         *
         * @param collapsedState True if the window is collapsed, false otherwise.
         */
        void onWindowCollapsedStateChanged(boolean collapsedState);
    }
}
