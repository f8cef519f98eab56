package app.chat;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.ServerRequest;
import app.connection.ConnectionManager;
import app.core2.AppPrefs;

import androidx.core.util.Pair;

import java.util.LinkedList;
import java.util.List;

public final class FeatureFlags {

    /** {@link FeatureListener} that will be notified when a feature status changes. */
    public interface FeatureListener {
        /** Called whenever the status of the {@code chatWindowNewIntroScreen} feature changes. */
        @Deprecated
        void onChatWindowNewIntroScreenFeatureStatusChanged(boolean enabled);
        /** Called whenever the status of the {@code smsIntents} feature changes. */
        @Deprecated
        void onSmsIntentsFeatureStatusChanged(boolean enabled);
        /** Called whenever the status of the {@code accountDeactivation} feature changes. */
        void onAccountDeactivationFeatureStatusChanged(boolean enabled);
    }

    /**
     * Guard every access with a lock on this list; notifications iterate over a copy so listeners
     * may add listeners without a concurrent modification error.
     */
    public static final List<FeatureListener> listeners = new LinkedList<FeatureListener>();
    public static final AdRequest requestManager = CallbackRegistry.INSTANCE.createTicket();

    public static volatile boolean chatWindowIntroEnabled = false;
    public static volatile boolean smsIntentsEnabled = false;
    public static volatile boolean accountDeactivationEnabled = false;
    public static volatile boolean localLoaded = false;
    public static volatile boolean remoteLoaded = false;
    public static volatile boolean requestPending = false;

    /** Caches the status of any features known to this version of the client. */
    public static void applyFeatures(List<Pair> features) {

        // Names this client does not know are ignored, and a known name missing from the list
        // leaves the cached flag unchanged; a value other than 1 disables the feature.
        for (Pair feature : features) {
            if ("chatWindowNewIntroScreen".equals(feature.first)) {
                chatWindowIntroEnabled = 1 == ((Integer) feature.second);
                AppPrefs.putInt("chat_window_new_intro_screen_enabled", (Integer) feature.second);
            } else if ("smsIntents".equals(feature.first)) {
                smsIntentsEnabled = 1 == ((Integer) feature.second);
                AppPrefs.putInt("sms_intents_feature", (Integer) feature.second);
            } else if ("accountDeactivation".equals(feature.first)) {
                accountDeactivationEnabled = 1 == ((Integer) feature.second);
                AppPrefs.putInt("account_deactivation_feature", (Integer) feature.second);
            }
        }

        // Both flags are set so a later loadFeatures neither overwrites the server values with
        // stored ones nor sends another request.
        localLoaded = true;
        remoteLoaded = true;
        requestPending = false;
        // Listeners are notified of all three features even when nothing changed.
        notifyChatWindowIntroChanged(chatWindowIntroEnabled);
        notifySmsIntentsChanged(smsIntentsEnabled);
        notifyAccountDeactivationChanged(accountDeactivationEnabled);
    }

    /** Loads the status of all defined features. */
    public static void loadFeatures() {

        // Stored values are read only once per process; a missing preference counts as 0, i.e.
        // disabled.
        if (!localLoaded) {
            chatWindowIntroEnabled = 1 == AppPrefs.getInt("chat_window_new_intro_screen_enabled", 0);
            smsIntentsEnabled = 1 == AppPrefs.getInt("sms_intents_feature", 0);
            accountDeactivationEnabled = 1 == AppPrefs.getInt("account_deactivation_feature", 0);
            localLoaded = true;

            notifyChatWindowIntroChanged(chatWindowIntroEnabled);
            notifySmsIntentsChanged(smsIntentsEnabled);
            notifyAccountDeactivationChanged(accountDeactivationEnabled);
        }

        // requestPending keeps concurrent callers from sending duplicate requests; it is cleared
        // when a response is applied.
        if (!remoteLoaded && !requestPending) {
            // When not logged in nothing is sent and nothing is retried here, so the next
            // loadFeatures call tries again.
            if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
                requestPending = true;
                final ServerRequest fsgRequest = new ServerRequest(AdRequest.FSG_SPEC, requestManager);
                fsgRequest.responseHandler = new FeatureListResponseHandler();
                fsgRequest.listener = new ResetGuardListener();
                fsgRequest.dispatch();
            }
        }
    }

    /** Returns a snapshot of the listeners observing feature changes. */
    public static List<FeatureListener> snapshotListeners() {

        // Copying under the lock lets callbacks run without holding it, so a listener that
        // registers another listener cannot deadlock or break the iteration.
        final List<FeatureListener> snapshot = new LinkedList<FeatureListener>();
        synchronized (listeners) {
            snapshot.addAll(listeners);
        }
        return snapshot;
    }

    /** Notifies listeners about a new {@code accountDeactivation} feature status. */
    public static void notifyAccountDeactivationChanged(boolean status) {

        for (FeatureListener listener : snapshotListeners()) {
            listener.onAccountDeactivationFeatureStatusChanged(status);
        }
    }

    /** Notifies listeners about as new {@code chatWindowNewIntroScreen} feature status. */
    public static void notifyChatWindowIntroChanged(boolean status) {

        for (FeatureListener listener : snapshotListeners()) {
            listener.onChatWindowNewIntroScreenFeatureStatusChanged(status);
        }
    }

    /** Notifies listeners about as new {@code smsIntents} feature status. */
    public static void notifySmsIntentsChanged(boolean status) {

        for (FeatureListener listener : snapshotListeners()) {
            listener.onSmsIntentsFeatureStatusChanged(status);
        }
    }

    /** Adds the specified listener to the list of feature status listeners. */
    public static void addListener(FeatureListener listener) {

        synchronized (listeners) {
            listeners.add(listener);
        }

        // A new listener triggers a load, so it is notified at once on the first load; once stored
        // values are loaded it hears nothing until the server values arrive.
        loadFeatures();
    }
}
