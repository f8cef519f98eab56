/*
 * A singleton supplier, used through a Lazy delegate, builds a Runnable that sends stored swipes
 * through SwipeRepository. It does this only while ConnectionManager reports LOGGED_IN. In any
 * other login state the turn is skipped and the stored swipes stay for a later run.
 */
package app.chat;

import app.connection.ConnectionManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PollTaskProvider extends Lambda<Runnable> implements Function0<Runnable> {
    public static final PollTaskProvider INSTANCE = new PollTaskProvider();

    public static final void poll() {
        ConnectionManager.LoginState state = ConnectionManager.INSTANCE.getLoginState();
        Intrinsics.stringPlus("Polling task, appState: ", state);
        if (state != ConnectionManager.LoginState.LOGGED_IN) {
            Intrinsics.stringPlus("swipe polling task skipping this turn due to app state: ", state);
        } else {
            SwipeRepository.INSTANCE.sendPendingSwipes();
        }
    }

    @Override
    public Runnable invoke() {
        // The returned method reference targets the static poll, so the Runnable holds no state of
        // its own.
        return (Runnable) PollTaskProvider::poll;
    }

    public PollTaskProvider() {
        super(0);
    }
}
