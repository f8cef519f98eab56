package app.matching.ui;

import app.commands.CommandSender;
import app.connection.ConnectionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin no-argument callback that reports a socket failure in ALERT response mode through the
 * connection manager; shared through INSTANCE because it holds no state.
 */
public final class ShowAlertAction extends Lambda<Unit> implements Function0<Unit> {
    public static final ShowAlertAction INSTANCE = new ShowAlertAction();

    public ShowAlertAction() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
        return Unit.INSTANCE;
    }
}
