package app.chat;

import app.matching.ui.FrameActivityLauncher;

import m.Unit;
import m.l.c.Function0;
import m.l.d.Lambda;

/**
 * Stateless singleton that queues a FrameActivityLauncher without forcing it.
 */
public final class ReloadEventAction extends Lambda implements Function0<Unit> {
    public static final ReloadEventAction INSTANCE = new ReloadEventAction();

    @Override
    public Unit invoke() {
        MessageDispatcher.INSTANCE.enqueue(new FrameActivityLauncher(), false);
        return Unit.INSTANCE;
    }

    public ReloadEventAction() {
        super(0);
    }
}
