/*
 * Runs the Facebook-based sign-in flow as one shared model (INSTANCE). It turns connection and
 * application login-state changes from ConnectionManager into a LoginState value and pushes that
 * value to registered listeners. ConnectionManager callbacks and refreshLoginState both route to
 * handleStateChange. That method reads the stored credentials, the current Facebook access token
 * and any pending FacebookLogin, then starts a Facebook token or profile request, sends an FBLI
 * command, or logs in with stored credentials on the background executor. The fields
 * pendingFacebookLogin, loginState and listeners are guarded by lock, and listeners are called
 * outside it on a copied list and then on the main thread.
 */
package models.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.chat.MessageDispatcher;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.connection.ConnectionManager.ConnectionListener;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.ConnectionState;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.BackgroundExecutor;
import app.core2.GoAlertAction;
import app.core2.PriorityFutureTask;
import app.login.FacebookLogin;
import app.login.FacebookLoginCallback;
import app.login.FacebookLoginHandler;
import app.login.GoLoginCredentials;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import im.twogo.goservice.GoService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

public final class FacebookLoginModel implements ConnectionListener {

    public static final Companion COMPANION = null;

    public static final String TAG = FacebookLoginModel.class.getSimpleName();

    /**
     * Analytics event names and payload keys for EventLogger; KEY_STATE_NAME carries a LoginState
     * enum name in both the state-change event and the connected event.
     */
    public static final String EVENT_LOGIN_BUTTON_PRESSED = "event_facebook_login_button_pressed";
    public static final String EVENT_GOSERVER_CONNECTED = "event_goserver_connected";
    public static final String EVENT_LOGIN_MODEL_STATE_CHANGE = "event_login_model_state_change";
    public static final String KEY_STATE_NAME = "state_name";
    public static final String EVENT_TOKEN_ACQUISITION_CANCELED_FEEDBACK = "event_on_token_acquisition_canceled_feedback";
    public static final String KEY_FEEDBACK_REASON = "feedback_reason";
    public static final String KEY_FEEDBACK_CUSTOM_TEXT = "feedback_custom_text";

    public static final String EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_START = "event_facebook_sdk_acquire_token_start";
    public static final String EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_SUCCESS = "event_facebook_sdk_acquire_token_success";
    public static final String EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_CANCELED = "event_facebook_sdk_acquire_token_canceled";
    public static final String EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_ERROR = "event_facebook_sdk_acquire_token_error";
    public static final String KEY_ERROR_CATEGORY = "error_category";
    public static final String KEY_ERROR_MESSAGE = "error_message";

    public static final String EVENT_FACEBOOK_SDK_GRAPH_QUERY_START = "event_facebook_sdk_graph_query_start";
    public static final String EVENT_FACEBOOK_SDK_GRAPH_QUERY_SUCCESS = "event_facebook_sdk_graph_query_success";
    public static final String EVENT_FACEBOOK_SDK_GRAPH_QUERY_SUCCESS_JSON_ERROR =
            "event_facebook_sdk_graph_query_success_json_error";
    public static final String EVENT_FACEBOOK_SDK_GRAPH_QUERY_ERROR = "event_facebook_sdk_graph_query_error";
    public static final String EVENT_FACEBOOK_SDK_GRAPH_QUERY_FAILURE_UNKNOWN =
            "event_facebook_sdk_graph_query_failure_unknown";

    public static final String EVENT_FACEBOOK_SDK_LOGOUT = "event_facebook_sdk_logout";

    /**
     * The constructor registers with ConnectionManager, so this subscription to connection and
     * application callbacks happens as soon as the class is loaded.
     */
    public static final FacebookLoginModel INSTANCE = new FacebookLoginModel();

    /**
     * Non-null while a Facebook token or profile request is running or its result has not yet been
     * consumed; startFacebookLogin returns without starting another while it is set, and the
     * success, cancel, error and logout paths clear it.
     */
    public FacebookLogin pendingFacebookLogin;
    /**
     * Guards pendingFacebookLogin, loginState and listeners; listener callbacks and
     * ConnectionManager calls are made outside it.
     */
    public final Object lock = new Object();
    /**
     * Weak references, so a listener that is never removed does not keep its owner alive; cleared
     * entries are skipped during dispatch and pruned in removeListener.
     */
    public final List<WeakReference<LoginListener>> listeners = new ArrayList<>();
    /**
     * Starts as UNDETERMINED; addListener treats that value as a cue to compute a real state
     * before delivering.
     */
    public LoginState loginState = new LoginState(app.login.LoginState.UNDETERMINED, null);

    public FacebookLoginModel() {
        /* Listen for connection and application state changes. */
        ConnectionManager.INSTANCE.addListener(this);
    }

    /**
     * Acts only in FB_SHORT_LIVED_TOKEN_NEEDED or FAST_TRACK_FACEBOOK_LOGIN with no login pending;
     * otherwise it returns silently. With a token it asks the handler for the profile only;
     * without one it opens the Facebook login UI from activity, so activity must be non-null on
     * that path. Results come back through onFacebookCredentials, onFacebookTokenFailure or
     * onFacebookLoginError, or are read later by handleStateChange from the pending login's
     * fields.
     */
    public void startFacebookLogin(
            Activity activity, /* only used when no access token is given */
            AccessToken accessToken /* if non null, only the profile is requested */
    ) {
        if (getLoginStateType() == app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED
                || getLoginStateType() == app.login.LoginState.FAST_TRACK_FACEBOOK_LOGIN) {
            synchronized (lock) {
                if (pendingFacebookLogin != null) {
                    return;
                }
            }
            // The handler is published as the pending login before the state changes, so a
            // handleStateChange that runs after this point finds it through
            // getPendingFacebookLogin.
            FacebookLogin facebookLogin = new FacebookLoginHandler(this);
            synchronized (lock) {
                pendingFacebookLogin = facebookLogin;
            }
            // Moving to the waiting state also makes any repeated call fail the state check at the
            // top and return.
            updateLoginState(
                    new LoginState(
                            app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED_WAITING,
                            null
                    )
            );
            if (accessToken != null) {
                facebookLogin.requestProfile(accessToken);
            } else {
                // The token-acquisition start event is logged only on this path; a profile-only
                // request logs nothing here.
                EventLogger.logEvent(EVENT_FACEBOOK_SDK_ACQUIRE_TOKEN_START, null);
                // The callback is registered on the handler's callback manager before the login UI
                // opens, so the result delivered through that manager reaches this login.
                LoginManager.getInstance().registerCallback(
                        facebookLogin.callbackManager, new FacebookLoginCallback(facebookLogin));
                LoginManager.getInstance().logInWithReadPermissions(
                        activity, FacebookLogin.BASIC_PERMISSIONS);
            }
        }
    }

    /**
     * Records a login finished through Facebook in the analytics' login event.
     */
    public final void logFacebookLogin(Context context) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, "facebook");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * Static delegate to sendFeedbackEvent on the given model, so it has an effect only while that
     * model is waiting for feedback.
     */
    public static void reportLoginFailure(
            FacebookLoginModel model,
            FailureReason reason,
            String customText
    ) {
        model.sendFeedbackEvent(reason, customText);
    }

    /*
     * Leaves the fast-track or bypass mode and returns to the undetermined state.
     */
    public final void finishFastTrackSignup() {
        // Only bypass and fast-track modes are left through here; any other state returns without
        // touching the connection state or stored credentials.
        if (getLoginStateType() != app.login.LoginState.BYPASSING_FACEBOOK_LOGIN
                && getLoginStateType() != app.login.LoginState.FAST_TRACK_FACEBOOK_LOGIN) {
            return;
        }

        /* 1. Move to signup */
        ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.SIGNUP);

        /* 2. Regress to the 'UNDETERMINED' state */
        updateLoginState(new LoginState(app.login.LoginState.UNDETERMINED, null));

        /* 3. Reset the credentials. */
        AppPrefs.setCredentials(null);

        // Credentials are now null and the state is UNDETERMINED, so outside PRE_LOGIN, LOGGING_IN
        // and LOGGED_IN, handleStateChange takes the no-credentials path and chooses a Facebook
        // state from the current token.
        refreshLoginState();
    }

    public final void addListener(LoginListener listener) {
        // An UNDETERMINED model first recomputes its state, so the new listener does not start
        // from the placeholder, unless the refresh leaves it unchanged, as it does in PRE_LOGIN.
        if (getLoginStateType() == app.login.LoginState.UNDETERMINED) {
            refreshLoginState();
        }

        LoginState loginState;
        synchronized (lock) {
            loginState = this.loginState;
        }

        listener.deliver$app_api16Release(loginState);
        synchronized (lock) {
            // Removing before adding keeps a listener registered at most once, so adding the same
            // listener twice leaves one entry; the nested lock is reentrant.
            removeListener(listener);
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Ignored unless the state is FB_TOKEN_FAILURE_GET_USER_FEEDBACK, which onFacebookTokenFailure
     * sets. The state returns to FB_SHORT_LIVED_TOKEN_NEEDED before the connection check, so even
     * offline the model leaves feedback mode. When connected it logs the reason and optional text;
     * otherwise it only schedules a GoService logout and logs nothing.
     */
    public final void sendFeedbackEvent(FailureReason reason, String customText) {
        if (getLoginStateType() != app.login.LoginState.FB_TOKEN_FAILURE_GET_USER_FEEDBACK) {
            return;
        }
        updateLoginState(new LoginState(app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null));

        if (ConnectionManager.INSTANCE.getConnectionState() == ConnectionState.CONNECTED) {
            // Example: reason OTHER with text "x" yields {feedback_reason=OTHER,
            // feedback_custom_text=x}, in that insertion order; a null text leaves the second key
            // out.
            Pair[] pairs = {new Pair<>(KEY_FEEDBACK_REASON, reason.name())};
            HashMap eventData = new LinkedHashMap<>(EventLogger.mapCapacity(1));
            EventLogger.putAll(eventData, pairs);

            if (customText != null) {
                eventData.put(KEY_FEEDBACK_CUSTOM_TEXT, customText);
            }

            EventLogger.logEvent(
                    EVENT_TOKEN_ACQUISITION_CANCELED_FEEDBACK,
                    EventLogger.toMap(eventData)
            );
        } else {
            scheduleGoServiceLogout();
        }
    }

    /**
     * Runs logOutFromGoService once getServiceAsync supplies the service, off the caller's thread
     * through the background executor, with 10 as the PriorityFutureTask argument.
     */
    public final void scheduleGoServiceLogout() {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        Runnable runnable = () -> GoApplication.getAppInstance().getServiceAsync(GoService::logOutFromGoService);
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
    }

    /**
     * Compares by identity and stops at the first match, returning true only then; entries whose
     * referent has been collected are dropped as the walk passes them, so cleared entries after a
     * match stay until a later call.
     */
    public final boolean removeListener(LoginListener listener) {
        synchronized (lock) {
            Iterator<WeakReference<LoginListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<LoginListener> next = iterator.next();
                if (next.get() == null) {
                    iterator.remove();
                } else if (listener == next.get()) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    public final FacebookLogin getPendingFacebookLogin() {
        FacebookLogin facebookLogin;
        synchronized (lock) {
            facebookLogin = pendingFacebookLogin;
        }
        return facebookLogin;
    }

    /**
     * Reads only the enum part under the lock; each call takes a fresh snapshot, so two calls in
     * one method can see different values if another thread updates in between.
     */
    public final app.login.LoginState getLoginStateType() {
        app.login.LoginState state;
        synchronized (lock) {
            state = loginState.state;
        }
        return state;
    }

    /**
     * The dispatching overload, which every caller in this class uses.
     */
    public boolean updateLoginState(LoginState newState) {
        return updateLoginState(newState, true);
    }

    /**
     * Uses LoginState.equals, so a new object with the same state and error counts as no change:
     * nothing is dispatched or logged and false is returned. On a change, listeners are copied
     * under the lock and called outside it, so a listener may add or remove listeners during
     * delivery. The change event is logged even when performDispatch is false.
     */
    public boolean updateLoginState(
            LoginState newState,
            boolean performDispatch) {
        boolean stateDidChange = true;
        synchronized (lock) {
            if (Objects.equals(loginState, newState)) {
                stateDidChange = false;
            } else {
                loginState = newState;
            }
        }
        if (stateDidChange && performDispatch) {
            List<WeakReference<LoginListener>> listenersList;
            synchronized (lock) {
                listenersList = new ArrayList<>();
                listenersList.addAll(listeners);
            }
            for (WeakReference<LoginListener> reference : listenersList) {
                LoginListener listener = reference.get();
                // Collected listeners are skipped here but left in the list; removeListener prunes
                // them.
                if (listener == null) {
                    continue;
                }
                listener.deliver$app_api16Release(newState);
            }
        }
        if (stateDidChange) {
            EventLogger.logEvent(
                    EVENT_LOGIN_MODEL_STATE_CHANGE,
                    EventLogger.mapOf(new Pair<>(KEY_STATE_NAME, newState.state.name()))
            );
        }
        return stateDidChange;
    }

    /**
     * Passes the stored username and password to the service's login once getServiceAsync supplies
     * the service.
     */
    public static void loginOnGoService(GoLoginCredentials loginCredentials) {
        GoApplication.getAppInstance().getServiceAsync(
                service -> service.login(loginCredentials.username, loginCredentials.password));
    }

    /**
     * Returns at once when the ConnectionManager login state's ordinal is 3 or higher; otherwise
     * it requests AUTO_LOGIN. When connected it moves to GO_LOGIN_WAITING and runs the service
     * login on the background executor; when not connected it schedules a GoService logout
     * instead.
     */
    public final void startGoLogin(ConnectionState connectionState, GoLoginCredentials credentials) {
        /* Only start from the earlier application states. */
        if (ConnectionManager.INSTANCE.getLoginState().ordinal() >= 3) {
            return;
        }
        ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.AUTO_LOGIN);
        if (connectionState == ConnectionState.CONNECTED) {
            updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_WAITING, null));
            BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
            Runnable runnable = () -> loginOnGoService(credentials);
            backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
        } else {
            scheduleGoServiceLogout();
        }
    }

    /**
     * Clears the pending login and the Facebook SDK session, then enters
     * FB_TOKEN_FAILURE_GET_USER_FEEDBACK; handleStateChange returns early in that state until
     * sendFeedbackEvent moves it on.
     */
    public final void onFacebookTokenFailure() {
        synchronized (lock) {
            pendingFacebookLogin = null;
        }
        FacebookLogin.COMPANION.logOut();
        updateLoginState(new LoginState(
                app.login.LoginState.FB_TOKEN_FAILURE_GET_USER_FEEDBACK,
                null
        ));
    }

    /**
     * An error clears the pending login and shows an alert; the state returns to the
     * plain needed state so the user can try again.
     */
    public final void onFacebookLoginError() {
        synchronized (lock) {
            pendingFacebookLogin = null;
        }
        FacebookLogin.COMPANION.logOut();

        updateLoginState(
                new LoginState(app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null)
        );

        GoAlertAction action = new GoAlertAction(
                "Error",
                "Failed to login with Facebook. Please try again later."
        );
        // Listeners already hold FB_SHORT_LIVED_TOKEN_NEEDED when this alert is queued; equal
        // states are not redelivered, so a second call in that state only adds another alert.
        MessageDispatcher.instance.enqueue(action, false);
    }

    /**
     * In GO_LOGIN_CREDENTIALS_NEEDED and connected, it stores the Facebook id, moves to the
     * waiting state and sends an FBLI command with the id and token, so accessToken must be
     * non-null there; disconnected, it only schedules a logout. In the waiting state while
     * disconnected it rolls back to GO_LOGIN_CREDENTIALS_NEEDED and schedules a logout. In any
     * other state it only clears the pending login.
     */
    public final void onFacebookCredentials(String facebookId, AccessToken accessToken) {
        // Clearing first means handleStateChange cannot hand the same pending result here a second
        // time.
        synchronized (lock) {
            pendingFacebookLogin = null;
        }

        ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
        if (getLoginStateType() == app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED) {
            if (connectionState != ConnectionState.CONNECTED) {
                scheduleGoServiceLogout();
            } else {
                updateLoginState(
                        new LoginState(app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED_WAITING, null)
                );
                AppPrefs.putString("fcebook_id", facebookId);
                String token = accessToken.getToken();
                CommandSender.send(ConnectionManager.LoginState.SIGNUP, CommandSender.ResponseMode.ALERT, "FBLI", facebookId, token);
            }
            return;
        }
        if (getLoginStateType() == app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED_WAITING
                && connectionState != ConnectionState.CONNECTED) {
            /* last request failed, restore application state. */
            updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED, null));
            scheduleGoServiceLogout();
        }
    }

    /**
     * Reads both states from ConnectionManager and runs the same decision as the listener
     * callbacks; addListener and finishFastTrackSignup use it when no callback is arriving.
     */
    public final void refreshLoginState() {
        ConnectionState connectionState = ConnectionManager.INSTANCE.getConnectionState();
        ConnectionManager.LoginState applicationState =
                ConnectionManager.INSTANCE.getLoginState();
        handleStateChange(connectionState, applicationState);
    }

    /**
     * Order matters. A LOGGED_OUT application state first wipes the Facebook session, clears the
     * credentials and the pending login, requests SIGNUP and sets FB_SHORT_LIVED_TOKEN_NEEDED,
     * then falls through. PRE_LOGIN, awaiting feedback and bypass mode stop there; LOGGING_IN and
     * LOGGED_IN map straight to GO_LOGIN_WAITING and GO_LOGIN_DONE. Only after that do the stored
     * credentials, or without them the Facebook token and pending login, choose the state.
     */
    public final void handleStateChange(
            ConnectionState connectionState,
            ConnectionManager.LoginState applicationState
    ) {
        if (applicationState == ConnectionManager.LoginState.LOGGED_OUT) {
            /* Reset the facebook graph api state. */
            FacebookLogin.COMPANION.logOut();
            AppPrefs.putBoolean("is_auto_login_disabled", true);
            AppPrefs.setCredentials(null);

            synchronized (lock) {
                pendingFacebookLogin = null;
            }
            ConnectionManager.INSTANCE.requestLoginState(
                    ConnectionManager.LoginState.SIGNUP
            );
            // There is no return after this reset: the later checks still run, and with the
            // credentials now null the no-credentials path below also executes.
            updateLoginState(
                    new LoginState(app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null)
            );
        }

        if (applicationState == ConnectionManager.LoginState.PRE_LOGIN) {
            /* We don't have information to do anything yet. */
            return;
        }

        if (getLoginStateType() == app.login.LoginState.FB_TOKEN_FAILURE_GET_USER_FEEDBACK) {
            /*  We are waiting for user feedback. */
            return;
        }

        if (getLoginStateType() == app.login.LoginState.BYPASSING_FACEBOOK_LOGIN) {
            /* Not using a facebook account to login */
            return;
        }

        if (applicationState == ConnectionManager.LoginState.LOGGING_IN) {
            updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_WAITING, null));
            return;
        }

        if (applicationState == ConnectionManager.LoginState.LOGGED_IN) {
            updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_DONE, null));
            return;
        }

        /*
         * The rest of the states depend on the stored credentials
         */
        GoLoginCredentials credentials = AppPrefs.getCredentials();
        if (credentials != null) {
            if (applicationState == ConnectionManager.LoginState.LOGGING_IN) {
                updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_WAITING, null));
            } else if (applicationState == ConnectionManager.LoginState.LOGGED_IN) {
                updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_DONE, null));
            } else if ((applicationState == ConnectionManager.LoginState.AUTO_LOGIN)
                    || (applicationState == ConnectionManager.LoginState.PRE_LOGIN)
                    || (applicationState == ConnectionManager.LoginState.SIGNUP)) {
                // GO_LOGIN_READY goes out first; when connected, startGoLogin then moves the state
                // to GO_LOGIN_WAITING, unless it returns early on the ordinal check.
                updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_READY, null));
                startGoLogin(connectionState, credentials);
            } else if (applicationState == ConnectionManager.LoginState.LOGGED_OUT) {
                /* Reset the facebook graph api state. */
                FacebookLogin.COMPANION.logOut();
                AppPrefs.putBoolean("is_auto_login_disabled", false);
                AppPrefs.setCredentials(null);
                ConnectionManager.INSTANCE.requestLoginState(
                        ConnectionManager.LoginState.SIGNUP
                );
                updateLoginState(new LoginState(
                        app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED,
                        null)
                );
            }
            return;
        }

        /* The credentials were not found. */
        ConnectionManager.INSTANCE.requestLoginState(ConnectionManager.LoginState.SIGNUP);

        // Without credentials, SIGNUP is requested and the next step depends on whether the SDK
        // holds an unexpired token and whether a started login left a result: success goes to
        // onFacebookCredentials through GO_LOGIN_CREDENTIALS_NEEDED, a cancel goes to
        // onFacebookTokenFailure and an error goes to onFacebookLoginError. A pending login with
        // none of these set is left to finish.
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null && !currentAccessToken.isExpired()) {
            FacebookLogin facebookLogin = getPendingFacebookLogin();
            if (facebookLogin != null) {
                // Boolean.TRUE.equals treats an unset (null) flag as false, and success is checked
                // before cancel and error.
                if (Boolean.TRUE.equals(facebookLogin.loginSucceeded)) {
                    updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED, null));
                    onFacebookCredentials(facebookLogin.facebookId, facebookLogin.accessToken);
                } else if (Boolean.TRUE.equals(facebookLogin.cancelled)) {
                    onFacebookTokenFailure();
                } else if (facebookLogin.lastError != null) {
                    onFacebookLoginError();
                }
            } else {
                // FB_SHORT_LIVED_TOKEN_NEEDED is set first because startFacebookLogin proceeds
                // only from that state or fast-track; with the token passed it requests only the
                // profile, so no activity is needed.
                updateLoginState(new LoginState(app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null));
                startFacebookLogin(null, currentAccessToken);
            }
        } else {
            FacebookLogin facebookLogin = getPendingFacebookLogin();
            if (facebookLogin != null) {
                if (Boolean.TRUE.equals(facebookLogin.loginSucceeded)) {
                    updateLoginState(new LoginState(app.login.LoginState.GO_LOGIN_CREDENTIALS_NEEDED, null));
                    onFacebookCredentials(facebookLogin.facebookId, facebookLogin.accessToken);
                } else if (Boolean.TRUE.equals(facebookLogin.cancelled)) {
                    onFacebookTokenFailure();
                } else if (facebookLogin.lastError != null) {
                    onFacebookLoginError();
                }
            } else if (getLoginStateType() != app.login.LoginState.FAST_TRACK_FACEBOOK_LOGIN) {
                updateLoginState(new LoginState(app.login.LoginState.FB_SHORT_LIVED_TOKEN_NEEDED, null));
            }
        }
    }

    @Override
    public void onConnectionStateChange(
            ConnectionState connectionState,
            ConnectionManager.LoginState applicationState
    ) {
        connectionState.name();
        applicationState.name();
        // Logs the model's state name as it stands before handleStateChange updates it.
        if (connectionState == ConnectionState.CONNECTED) {
            EventLogger.logEvent(
                    EVENT_GOSERVER_CONNECTED,
                    EventLogger.mapOf(new Pair<>(KEY_STATE_NAME, loginState.state.name()))
            );
        }
        handleStateChange(connectionState, applicationState);
    }

    @Override
    public void onApplicationStateChange(
            ConnectionState connectionState,
            ConnectionManager.LoginState applicationState
    ) {
        // Follows the same decision path as a connection change, but without the connected
        // analytics event.
        handleStateChange(connectionState, applicationState);
    }

    @Override
    public void onSocketSendFailed() {
        /* Send failures are ignored. */
    }

    public static final class Companion {
    }

    /**
     * Parcelable wrapper around a message string, with equality by message; its parcel form is
     * that single string, which CREATOR reads back.
     */
    public static final class LoginError implements Parcelable {
        public static final Parcelable.Creator<LoginError> CREATOR = new Parcelable.Creator<LoginError>() {
            @Override
            public LoginError createFromParcel(Parcel parcel) {
                return new LoginError(parcel.readString());
            }

            @Override
            public LoginError[] newArray(int size) {
                return new LoginError[size];
            }
        };

        public final String message;

        public LoginError(String message) {
            this.message = message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LoginError)) {
                return false;
            }
            LoginError loginError = (LoginError) other;
            return Objects.equals(message, loginError.message);
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return new StringBuilder("LoginError(message=").append(message).append(')').toString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(message);
        }
    }

    public static final class LoginState implements Parcelable {
        public static final Parcelable.Creator<LoginState> CREATOR = new Parcelable.Creator<LoginState>() {
            @Override
            public LoginState createFromParcel(Parcel parcel) {
                // Reads in the order writeToParcel writes: the name, then the flag, and only a
                // non-zero flag consumes the error's string; valueOf throws
                // IllegalArgumentException on a name that is not in the enum.
                return new LoginState(app.login.LoginState.valueOf(parcel.readString()),
                        parcel.readInt() == 0 ? null : LoginError.CREATOR.createFromParcel(parcel));
            }

            @Override
            public LoginState[] newArray(int size) {
                return new LoginState[size];
            }
        };

        public final app.login.LoginState state;
        public final LoginError error;

        public LoginState(app.login.LoginState state, LoginError error) {
            this.state = state;
            this.error = error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * updateLoginState relies on this to suppress redundant dispatch: two states differ if
         * either the enum or the error message differs.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LoginState)) {
                return false;
            }
            LoginState loginState = (LoginState) other;
            if (state != loginState.state) {
                return false;
            }
            return Objects.equals(error, loginState.error);
        }

        @Override
        public int hashCode() {
            // Uses the 31-multiplier pattern with a null error contributing 0, which keeps it
            // consistent with equals.
            int result = state.hashCode() * 31;
            return result + (error == null ? 0 : error.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("LoginState(state=").append(state).append(", error=").append(error).append(')').toString();
        }

        /**
         * Layout example: (GO_LOGIN_DONE, null) writes "GO_LOGIN_DONE" then 0; with error "x" it
         * writes "GO_LOGIN_DONE", 1, "x".
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(state.name());
            if (error == null) {
                out.writeInt(0);
            } else {
                out.writeInt(1);
                error.writeToParcel(out, flags);
            }
        }
    }

    /**
     * Keeps the latest delivered state and shows it only while its lifecycle is resumed; the
     * ON_RESUME replay runs only once the listener has been added as an observer of that
     * lifecycle.
     */
    public abstract static class LoginListener implements LifecycleObserver {
        public LoginState loginState;
        public final Lifecycle lifecycle;
        /**
         * Bound to the main looper, so onState always runs on the main thread; the handler also
         * serves as the monitor guarding loginState.
         */
        public final Handler handler;

        public LoginListener(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Stores the state as the latest, then posts. The resume check runs when the post
         * executes, so a state delivered while paused is dropped here and replayed by onResume; if
         * several states arrive while paused, only the last is replayed.
         */
        public final void deliver$app_api16Release(LoginState loginState) {
            synchronized (handler) {
                this.loginState = loginState;
            }
            handler.post(() -> {
                // RESUMED is the highest Lifecycle.State, so only a resumed lifecycle passes this
                // check.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    onState(loginState);
                }
            });
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public final void onResume$app_api16Release() {
            // Replays the last stored state on each resume; a listener resumed before any delivery
            // gets nothing.
            synchronized (handler) {
                LoginState loginState = this.loginState;
                if (loginState != null) {
                    handler.post(() -> onState(loginState));
                }
            }
        }

        public abstract void onState(LoginState loginState);
    }

    /**
     * Reported by constant name in the feedback event, so renaming a constant changes the logged
     * value.
     */
    public enum FailureReason {
        NO_FACEBOOK_ACCOUNT,
        DO_NOT_WANT_FACEBOOK_LOGIN,
        ERROR_WITH_FACEBOOK_LOGIN,
        OTHER
    }
}
