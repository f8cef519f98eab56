/*
 * Starts one GPS location request for a LocationTracker, but only when no GPS request is active
 * and the user is logged in. It clears any earlier listener and timeout and logs the last known
 * GPS fix. It then registers a GpsListener and schedules a two-minute timeout that stops the
 * request on the main thread. The tracker's gpsRequesting, gpsListener and gpsTimeout fields are
 * shared with LocationTracker.stopGps and are changed under LocationTracker.LOCK. The start time
 * goes to EventLogger.lastLocationTime and the database, and tryGpsUpdate throttles new requests
 * against it.
 */
package app.location;

import android.location.Location;
import android.location.LocationManager;

import app.commands.EventLogger;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.ScheduledRunnable;
import app.reporting.ErrorReporter;

import java.util.concurrent.TimeUnit;

public class GpsLocationTask implements Runnable {
    public final LocationTracker tracker;

    public GpsLocationTask(LocationTracker container) {
        this.tracker = container;
    }

    @Override
    public void run() {
        // When gpsRequesting is set, a listener and timeout are already in place, so the task ends
        // without starting a second request.
        synchronized (LocationTracker.LOCK) {
            if (tracker.gpsRequesting) {
                return;
            }
        }

        // Requests are made only while logged in; any other login state ends the task.
        if (app.connection.ConnectionManager.INSTANCE.getLoginState() != app.connection.ConnectionManager.LoginState.LOGGED_IN) {
            return;
        }

        try {
            final LocationManager locationManager = tracker.getLocationManager();
            // Clearing leftovers first means the listener and timeout fields assigned below never
            // replace ones that are still registered or scheduled.
            LocationTracker.stopGps(tracker);
            Location temp = null;
            // The cached fix is logged with true as the second argument, while fresh fixes from
            // GpsListener pass false.
            if (null != (temp = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))) {
                EventLogger.logLocation(temp, true, null, null);
            }

            try {
                synchronized (LocationTracker.LOCK) {
                    tracker.gpsListener = tracker.new GpsListener();
                    // Updates are asked for at most every 1000 ms with no minimum distance, but
                    // GpsListener stops the request after its first callback.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1000, 0, tracker.gpsListener);
                    tracker.gpsRequesting = true;
                    BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                    // The timeout fires on the background executor and posts stopGps to the main
                    // handler, the same thread the listener's own stop runs on.
                    Runnable timeout = new Runnable() {
                                @Override
                                public void run() {
                                    LocationTracker.MAIN_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocationTracker.stopGps(tracker);
                                        }
                                    });
                                }
                            };
                    // 120000 ms is two minutes; stopGps cancels this future if a fix arrives
                    // first.
                    tracker.gpsTimeout =
                            executor.executor.schedule(new ScheduledRunnable(executor, timeout), 120000L, TimeUnit.MILLISECONDS);
                    // The time is stamped when the request starts, not when a fix arrives, so the
                    // five-minute throttle in tryGpsUpdate counts from here.
                    EventLogger.lastLocationTime = System.currentTimeMillis();
                    ChatDatabase.setLocationRequestedTime(EventLogger.lastLocationTime);
                }
            } catch (IllegalArgumentException e) {
                // provider unavailable: no updates requested
            }
        } catch (SecurityException e) {
            // LocationManager throws SecurityException when location permission is missing; it is
            // reported and the task ends.
            ErrorReporter.getInstance().report(e);
        }
    }
}
