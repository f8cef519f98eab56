/*
 * The network-provider counterpart of GpsLocationTask. It returns early if a network request is
 * active or the user is not logged in, then clears leftovers and logs the last known GPS and
 * network fixes, GPS first. It registers a NetworkListener with a two-minute timeout that stops
 * the request on the main thread. It stamps tracker.lastNetworkFixTime when the request starts,
 * and tryNetworkUpdate uses that value for its five-minute throttle.
 */
package app.location;

import android.location.Location;
import android.location.LocationManager;

import app.commands.EventLogger;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.LoginState;
import app.core2.BackgroundExecutor;
import app.core2.ScheduledRunnable;
import app.reporting.ErrorReporter;

import java.util.concurrent.TimeUnit;

/**
 * Requests a network location fix in the background.
 */
public class NetworkLocationTask implements Runnable {
    public final LocationTracker tracker;

    public NetworkLocationTask(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        synchronized (LocationTracker.LOCK) {
            // An active request means a listener and timeout already exist, so nothing new is
            // started.
            if (this.tracker.networkRequesting) {
                return;
            }
        }

        if (ConnectionManager.INSTANCE.getLoginState() != LoginState.LOGGED_IN) {
            return;
        }

        try {
            final LocationManager locationManager = tracker.getLocationManager();
            // Stopping first ensures the fields assigned below do not overwrite a still-registered
            // listener or pending timeout.
            LocationTracker.stopNetwork(tracker);
            Location temp = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Both cached fixes are logged, each only if non-null and with true as the second
            // argument.
            Location tempGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (null != tempGPS) {
                EventLogger.logLocation(tempGPS, true, null, null);
            }

            if (null != temp) {
                EventLogger.logLocation(temp, true, null, null);
            }

            try {
                synchronized (LocationTracker.LOCK) {
                    tracker.networkListener = tracker.new NetworkListener();
                    // Requests network updates at most every 1000 ms with no minimum distance;
                    // NetworkListener stops after its first callback.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1000, 0, tracker.networkListener);
                    tracker.networkRequesting = true;
                    BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                    // The timeout runs on the background executor and posts stopNetwork to the
                    // main handler.
                    Runnable timeout = new Runnable() {
                                @Override
                                public void run() {
                                    LocationTracker.MAIN_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocationTracker.stopNetwork(tracker);
                                        }
                                    });
                                }
                            };
                    // 120000 ms is two minutes; stopNetwork cancels this future if a fix arrives
                    // first.
                    tracker.networkTimeout = executor.executor.schedule(new ScheduledRunnable(executor, timeout), 120000L, TimeUnit.MILLISECONDS);
                    // Stamping here makes tryNetworkUpdate wait five minutes from this request
                    // even if no fix arrives.
                    tracker.lastNetworkFixTime = System.currentTimeMillis();
                }
            } catch (IllegalArgumentException e) {
                // provider unavailable: no updates requested
            }
        } catch (SecurityException e) {
            // A missing location permission surfaces here as SecurityException and is reported.
            ErrorReporter.getInstance().report(e);
        }
    }
}
