package im.twogo.godroid.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.MessageDispatcher;
import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.ActivityAction;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import views.ConnectionIndicatorWindow;

/**
 * The base of the app's screens: binds the {@link GoService}, listens for connection and login
 * state changes and for unsolicited server commands while resumed, shows the connection window
 * and launches the queued info messages.
 */
public abstract class GoActivity extends AppCompatActivity
        implements ConnectionManager.ConnectionListener, ConnectionIndicatorWindow.ConnectionWindowManager,
        MessageDispatcher.MessageLauncher, AdRequest.UnsolicitedListener {
    public static final String LOG_TAG = "GoActivity";

    public ConnectionIndicatorWindow connWindow;
    public GoService goService;
    public volatile boolean activityResumed = false;
    /**
     * Dialog screens clear this in onCreate, so queued info messages wait for a full screen.
     */
    public boolean allowMessageDequeing = true;

    public final AdRequest requestHandler = CallbackRegistry.INSTANCE.createTicket();

    /**
     * Keeps a reference to the bound {@link GoService} while the service is connected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder service) {
            goService = ((GoService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            goService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connWindow = new ConnectionIndicatorWindow(getLayoutInflater(), this, new Handler());
    }

    @Override
    public void onStart() {
        super.onStart();
        getApplicationContext().bindService(new Intent(this, GoService.class), serviceConnection, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplicationContext().unbindService(serviceConnection);
        goService = null;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        activityResumed = true;
        if (allowMessageDequeing) {
            MessageDispatcher.instance.setLauncher(this);
        }
        GoApplication.onAnyActivityResumed(LOG_TAG, true);
        requestHandler.listener = this;
        ConnectionManager.getInstance().addListener(this);

        // Restore the connection window's last collapsed state, then show the current state
        if (!ConnectionManager.getInstance().isWindowInitialized()) {
            connWindow.expandWindow();
        } else {
            connWindow.collapseWindow();
        }
        updateConnectionWindow(ConnectionManager.getInstance().getConnectionState(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
        requestHandler.listener = null;
        GoApplication.onAnyActivityPaused(LOG_TAG);
        ConnectionManager.getInstance().removeListener(this);
        connWindow.dismissWindow(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestHandler.unregister();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * Info messages run only while resumed; returning false leaves the message queued.
     */
    @Override
    public boolean launchInfoMessage(ActivityAction task, boolean priority) {
        if (isActivityResumed()) {
            task.launch(this);
            return true;
        }
        return false;
    }

    /**
     * Server commands that no request waits for; screens that handle some override this.
     */
    @Override
    public void onUnsolicitedCommand(String command, String... args) {
    }

    @Override
    public void onApplicationStateChange(final ConnectionManager.ConnectionState state,
                                         final ConnectionManager.LoginState loginState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionWindow(state, false);
            }
        });
    }

    @Override
    public void onConnectionStateChange(final ConnectionManager.ConnectionState state,
                                        final ConnectionManager.LoginState loginState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionWindow(state, false);
            }
        });
    }

    /**
     * Shows the connection state in the connection window; on resume a window left from a
     * reconnect is dismissed at once rather than after showing the connected text.
     */
    public void updateConnectionWindow(ConnectionManager.ConnectionState state, boolean fromResume) {
        if (!activityResumed) return;

        switch (state) {
            case NO_NETWORK:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_no_network));
                break;
            case MAX_RECONNECTS:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_max_reconnects));
                break;
            case CONNECTING:
                if (connWindow.isWindowShowing()) {
                    connWindow.showIndeterminateProgress();
                    connWindow.setText(getText(R.string.reconnecting_popupwindow_connecting));
                }
                break;
            case CONNECTED:
                if (connWindow.isWindowShowing()) {
                    if (fromResume) {
                        connWindow.dismissWindow(this, true);
                    } else {
                        connWindow.hideIndeterminateProgress();
                        connWindow.setText(getText(R.string.reconnecting_popupwindow_connected));
                        connWindow.dismissWindowTimed(this, 2000L, true);
                    }
                }
                break;
            case POOR_HEARTBEAT:
                int type = ConnectionManager.getNetworkType();
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getString(type == 1 ? R.string.reconnecting_popupwindow_heartbeat_wifi
                        : type == 0 ? R.string.reconnecting_popupwindow_heartbeat_mobile
                        : R.string.reconnecting_popupwindow_heartbeat_general));
                break;
        }
    }

    /**
     * Called when sending over the socket fails: while resumed, the connection window is
     * expanded and shown, with a default text if it has none.
     */
    @Override
    public void onSocketSendFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activityResumed) {
                    if (connWindow.isWindowCollapsed()) {
                        connWindow.expandWindow();
                    }
                    if (!connWindow.isWindowShowing()) {
                        connWindow.showWindow();
                    }
                    if (!AppUtils2.isNotEmpty(connWindow.getText())) {
                        connWindow.setText(getText(R.string.reconnecting_popupwindow_user_action));
                    }
                }
            }
        });
    }

    /**
     * The connection window hangs from the top of the screen's content.
     */
    @Override
    public View getParentLayout() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onWindowCollapsedStateChanged(boolean collapsed) {
        ConnectionManager.getInstance().setWindowInitialized(collapsed);
    }

    /**
     * Hides the soft keyboard shown for the view that has the focus.
     */
    public void dismissKeyboardFromCurrentFocusedView() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
