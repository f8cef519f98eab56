/*
 * Reacts to network broadcasts by comparing the previous and current network type held on
 * ConnectionManager, and restarts the connection when the type changes. The work runs as a task on
 * the BackgroundExecutor rather than inside onReceive. Each run ends by refreshing
 * NetworkUsageTracker.
 */
package im.twogo.godroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.connection.ConnectionManager;

import im.twogo.goservice.GoService;

import app.network.NetworkUsageTracker;

import app.core.GoApplication;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
        executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
            @Override
            public void run() {
                final ConnectionManager connectionManager = ConnectionManager.INSTANCE;
                final int prevNetworkType, currNetworkType;
                // Reading the old value and storing the new one under the manager's lock makes the
                // swap atomic, so two broadcasts handled at once compare against distinct previous
                // types.
                synchronized (connectionManager.lock) {
                    prevNetworkType = connectionManager.networkType;
                    currNetworkType = ConnectionManager.getNetworkType();
                    connectionManager.networkType = currNetworkType;
                }
                // A change to -1 from any other value resets the heartbeat, drops the socket if
                // the service is available and forces a reconnect, without the DISCONNECTED
                // request used below. A repeated -1 falls through to the else branch and only
                // calls tryReconnect(false).
                if (currNetworkType == -1 && prevNetworkType != currNetworkType) {
                    connectionManager.heartbeatMonitor.reset();
                    final GoService service = GoApplication.getAppInstance().getServiceSynchronous();
                    if (service != null) {
                        service.disconnectSocket();
                    }
                    connectionManager.tryReconnect(true);
                } else {
                    final int networkType = connectionManager.networkType;
                    // Any other change marks the state DISCONNECTED before closing the socket and
                    // forcing a reconnect; an unchanged type only asks for a non-forced reconnect.
                    if (prevNetworkType != networkType) {
                        connectionManager.heartbeatMonitor.reset();
                        final GoService service = GoApplication.getAppInstance().getServiceSynchronous();
                        connectionManager.requestConnectionState(ConnectionManager.ConnectionState.DISCONNECTED);
                        if (service != null) {
                            service.disconnectSocket();
                        }
                        connectionManager.tryReconnect(true);
                    } else if (prevNetworkType == networkType) {
                        connectionManager.tryReconnect(false);
                    }
                }
                NetworkUsageTracker.refreshState();
            }
        }, 10));

    }

}
