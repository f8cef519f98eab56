/*
 * Android bound service that manages the chat connection and session lifecycle; onCreate registers
 * the instance with GoApplication, and clients reach it through LocalBinder. connectSocket
 * publishes the socket's current state to ConnectionManager, and only in the foreground and from
 * certain stored states does it open a connection to the current server. login clears per-session
 * state, falls back to stored credentials and sends the login command, and if the chat database is
 * not open it waits for it through a callback. logout tears down session state and disconnects,
 * and both logout and disconnectSocket move that work off the main thread onto BackgroundExecutor.
 */
package im.twogo.goservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.GoApplication;
import app.commands.CommandSender;
import app.connection.ConnectionManager;
import app.connection.SocketConnection;
import app.chat.MessageDispatcher;
import app.chat.MessageRepository;
import app.chat.NotificationHelper;
import app.chat.ProfileEditor;
import app.chat.RecordingManager;
import app.chat.SmsCodeManager;
import app.chat.TaskRegistry;
import app.chat.ContactRepository;
import app.image.loader.ImageCache;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.PriorityFutureTask;

import java.util.concurrent.ScheduledFuture;

public class GoService extends Service {
    /**
     * Returned for every bind, so all clients share one LocalBinder and therefore this one service
     * instance.
     */
    public final IBinder binder = new LocalBinder();
    public ScheduledFuture<?> reconnectTask;

    public class LocalBinder extends Binder {
        public GoService getService() {
            return GoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onCreate() {
        GoApplication.getAppInstance().setGoService(this);
        // Creation, start and destruction times are stored as Crashlytics keys, so crash reports
        // show where the service was in its lifecycle.
        FirebaseCrashlytics.getInstance().setCustomKey("time_service_created", AppUtils.currentUtcTimestamp());
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().setCustomKey("time_service_destroyed", AppUtils.currentUtcTimestamp());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseCrashlytics.getInstance().setCustomKey("time_service_started", AppUtils.currentUtcTimestamp());
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }


    /**
     * Returns true only when this call started a connection attempt; a socket that is already
     * connected or connecting only has its state republished.
     */
    public boolean connectSocket() {
        boolean connecting = false;

        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        SocketConnection socket = GoApplication.getAppInstance().getSocket();

        if (socket.isConnected()) {
            connectionManager.requestConnectionState(ConnectionManager.ConnectionState.CONNECTED);
        } else if (socket.isConnecting()) {
            connectionManager.requestConnectionState(ConnectionManager.ConnectionState.CONNECTING);
        } else {
            // In the background no new attempt is started, so the method returns false.
            if (GoApplication.getAppFocusState() == GoApplication.FocusState.FOREGROUND) {
                // only the stored states with ordinals 0 and 2 to 5 start a new connection attempt
                int ordinal = connectionManager.getStoredConnectionState().ordinal();
                if (ordinal == 0 || ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 5) {
                    connectionManager.requestConnectionState(ConnectionManager.ConnectionState.CONNECTING);
                    connecting = true;
                }
            }
        }

        if (connecting) {
            Pair<String, Integer> server = connectionManager.getCurrentServer();

            socket = GoApplication.getAppInstance().getSocket();
            socket.connectTo(server.first, server.second);
            return true;
        }

        return false;
    }

    public void disconnectSocket() {
        // On the main thread the disconnect is queued on the background executor with priority 10;
        // on any other thread it runs directly.
        if (AppUtils.isMainThread()) {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    GoApplication.getAppInstance().getSocket().disconnect();
                }
            };

            executor.executor.execute(new PriorityFutureTask(executor,runnable, 10));
        } else {
            GoApplication.getAppInstance().getSocket().disconnect();
        }
    }

    public void login(String username, String password) {
        if (ChatDatabase.isOpen()) {
            // Before logging in, contacts are marked offline and recordings and SMS codes from the
            // previous session are cleared.
            ContactRepository.INSTANCE.setAllOffline();
            RecordingManager.INSTANCE.clear();
            SmsCodeManager.INSTANCE.resetCodes();

            // An empty argument means the stored value is used; for example, login("", "") falls
            // back to both saved credentials.
            if (!AppUtils2.isNotEmpty(username)) {
                username = AppPrefs.getString("username", "");
            }

            if (!AppUtils2.isNotEmpty(password)) {
                password = AppPrefs.getString("password", "");
            }

            // Re-enables auto-login, undoing the flag set by an earlier logout(true).
            AppPrefs.putBoolean("is_startup", true);
            AppPrefs.putBoolean("is_auto_login_disabled", false);

            // Unless both a username and a password are present, logout(true) runs instead, which
            // also clears the stored credentials and disables auto-login.
            if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(password)) {
                ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGING_IN);
                // Only the CLG command is sent here, in PRE_LOGIN state, with any response
                // ignored.
                CommandSender.send(ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, "CLG");
            } else {
                logout(true);
            }
        } else {
            // While the database is closed, the callback retries login with the original
            // arguments; the stored fallbacks are applied on that retry.
            final String username2 = username;
            final String password2 = password;
            ChatDatabase.DatabaseCallback callback = new ChatDatabase.DatabaseCallback() {
                @Override
                public void onReady() {
                    login(username2, password2);
                }
            };

            ChatDatabase.setCallback(callback);

            // If the database opened while the callback was being set, onReady is called here
            // directly so that the login still runs.
            if (ChatDatabase.isOpen() && ChatDatabase.getCallback() != null) {
                callback.onReady();
            }
        }
    }

    /**
     * Logs out and keeps the stored credentials, so a later start can log in again.
     */
    public void logOutFromGoService() {
        logout(false);
    }

    /**
     * When disableAutoLogin is true, auto-login is also disabled and the stored credentials are
     * cleared; when false, they are kept for a later login.
     */
    public void logout(final boolean disableAutoLogin) {
        // Both branches run the same steps; on the main thread they are queued on the background
        // executor with priority 10.
        if (AppUtils.isMainThread()) {
            final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (disableAutoLogin) {
                        AppPrefs.putBoolean("is_auto_login_disabled", true);
                        AppPrefs.setCredentials(null);
                    }

                    AppPrefs.putString("displayName", "");
                    ProfileEditor.INSTANCE.reset();
                    MessageRepository.INSTANCE.clearAllTags();
                    NotificationHelper.INSTANCE.clearAll(GoApplication.getInstance());
                    MessageDispatcher.instance.dropNonLaunchItems();
                    SmsCodeManager.INSTANCE.resetCodes();
                    ImageCache.instance.clearCache();
                    TaskRegistry.INSTANCE.cancelAll();
                    // Recordings are stopped before the login state goes to LOGGED_OUT.
                    RecordingManager.INSTANCE.stopAll();
                    ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGED_OUT);
                    // The socket is disconnected last, after the login state has become
                    // LOGGED_OUT.
                    disconnectSocket();
                }
            };

            executor.executor.execute(new PriorityFutureTask(executor,runnable, 10));
        } else {
            if (disableAutoLogin) {
                AppPrefs.putBoolean("is_auto_login_disabled", true);
                AppPrefs.setCredentials(null);
            }

            AppPrefs.putString("displayName", "");
            ProfileEditor.INSTANCE.reset();
            MessageRepository.INSTANCE.clearAllTags();
            NotificationHelper.INSTANCE.clearAll(GoApplication.getInstance());
            MessageDispatcher.instance.dropNonLaunchItems();
            SmsCodeManager.INSTANCE.resetCodes();
            ImageCache.instance.clearCache();
            TaskRegistry.INSTANCE.cancelAll();
            RecordingManager.INSTANCE.stopAll();
            ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.LOGGED_OUT);
            disconnectSocket();
        }
    }
}
