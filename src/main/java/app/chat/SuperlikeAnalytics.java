/*
 * Helpers around the superlike purchase flow. showSuperlikeDialog sends the "UIDE" command with
 * argument "1" through CommandSender, requiring a logged-in connection, using alert responses and
 * high priority. Its first callback logs the "purchase_superlike_intent" Firebase event and then
 * runs onIntent, and the second runs onFail. The other helpers only invoke the callbacks they are
 * given.
 */
package app.chat;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core.GoApplication;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SuperlikeAnalytics {

    /** Query listeners currently attached. */
    public final Set<QueryListener> listeners = new LinkedHashSet<>();

    public static final class Companion {}
    public static final Companion Companion = null;

    public static final SuperlikeAnalytics INSTANCE = new SuperlikeAnalytics();

    public static final void showSuperlikeDialog(final Function0 onFail, final Function0 onIntent) {
        CommandSender.sendWithArgs(() -> logSuperlikeIntent(onIntent),
                () -> runOnFail(onFail), ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "UIDE", "1");
    }

    public static final void logSuperlikeIntent(Function0 onIntent) {
        FirebaseAnalytics.getInstance(GoApplication.getAppInstance()).logEvent("purchase_superlike_intent", (Bundle)null);
        // A null onIntent is skipped, but the event is logged either way.
        if (onIntent != null) {
            onIntent.invoke();
        }
    }

    /**
     * SPIE was sent: onShown brings up the loading dialog; onDone is for a failure only.
     */
    public static final void handlePurchaseSent(Function0 onDone, Function0 onShown) {
        // Only onShown runs here, and onDone is ignored.
        onShown.invoke();
    }

    public static final void handlePurchaseFailed(Function0 onDone) {
        // onDone goes to runOnFail, so a null value throws there.
        runOnFail(onDone);
    }

    public static final void runOnFail(final Function0 callback) {
        // The Kotlin check throws on a null callback, unlike logSuperlikeIntent, which tolerates
        // null.
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke();
    }

    public static final void runOnDismiss(final Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke();
    }
}
