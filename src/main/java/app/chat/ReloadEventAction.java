/*
 * A singleton no-argument action that enqueues a new FrameActivityLauncher on MessageDispatcher
 * with the flag false, then returns Unit.
 */
package app.chat;

import app.matching.ui.FrameActivityLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReloadEventAction extends Lambda<Unit> implements Function0<Unit> {
    public static final ReloadEventAction INSTANCE = new ReloadEventAction();

    @Override
    public Unit invoke() {
        MessageDispatcher.instance.enqueue(new FrameActivityLauncher(), false);
        return Unit.INSTANCE;
    }

    public ReloadEventAction() {
        super(0);
    }
}
