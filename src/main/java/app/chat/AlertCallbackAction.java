/*
 * Wraps an optional completion callback as a no-argument Kotlin function. Invoking it first runs
 * that callback when it is not null, then reports a socket failure to ConnectionManager in alert
 * response mode with a true flag, and returns Unit.
 */
package app.chat;

import app.commands.CommandSender;
import app.connection.ConnectionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AlertCallbackAction extends Lambda<Unit> implements Function0<Unit> {
    public final Function0<Unit> $onDone;

    @Override
    public Unit invoke() {
        Function0<Unit> function0 = this.$onDone;
        if (function0 != null) {
            function0.invoke();
        }
        ConnectionManager.INSTANCE.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
        return Unit.INSTANCE;
    }

    public AlertCallbackAction(Function0<Unit> function0) {
        super(0);
        this.$onDone = function0;
    }
}
