/*
 * Stops the connection's heartbeat tracker, after cancelling any pending timeout without
 * interrupting it.
 */
package app.commands;

import app.connection.ConnectionManager;
import app.connection.LatencyTracker;

public final class StopHeartbeat implements CommandHandler {
    @Override
    public void execute(String... args) {
        LatencyTracker latencyTracker = ConnectionManager.INSTANCE.heartbeatMonitor;
        // Both steps hold the tracker's own monitor, so the cancel and the stop run as one unit
        // for other code that synchronizes on it.
        synchronized (latencyTracker) {
            if (latencyTracker.pendingTimeout != null) {
                latencyTracker.pendingTimeout.cancel(false);
            }
            latencyTracker.stop();
        }
    }
}
