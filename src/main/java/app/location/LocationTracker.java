/*
 * Coordinates GPS and network location requests through one shared instance. The constructor
 * registers a connection listener, and each change of application state to LOGGED_IN calls
 * tryGpsUpdate and tryNetworkUpdate. These check the location preference, a five-minute throttle,
 * database readiness and whether the provider is enabled, then post a GpsLocationTask or
 * NetworkLocationTask to the main-thread handler. Each task registers one of the inner listeners
 * plus a timeout, and the first fix or the timeout calls stopGps or stopNetwork to unregister and
 * cancel. All request state sits in public fields guarded by the static LOCK, which the task
 * classes also take.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.commands.EventLogger;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.ConnectionListener;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.ChatDatabase;
import app.core2.InvalidUsernameException;
import lib.shared.platform.services.startup.DatabaseMigrations;
import app.reporting.ErrorReporter;

import java.util.concurrent.ScheduledFuture;

public final class LocationTracker {
    /**
     * One lock for the request fields of every instance, also taken by GpsLocationTask and
     * NetworkLocationTask.
     */
    public static final Object LOCK = new Object();
    /**
     * Tasks, listener stops and timeout stops are all posted here, so they run on the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Creating INSTANCE runs the constructor, so the login listener is registered when this class
     * is first loaded; every further instance registers one more.
     */
    public static final LocationTracker INSTANCE = new LocationTracker();

    /**
     * toString returns the numeric code, so GPS formats as "1", NETWORK as "0" and NONE as "-1".
     */
    public enum LocationProvider {
        NONE(-1),
        GPS(1),
        NETWORK(0);

        public int value;

        LocationProvider(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public LocationTracker() {
        ConnectionManager.INSTANCE.addListener(new LoginWatcher());
    }

    /**
     * Asks the system LocationManager whether the matching provider is enabled; NONE gives false.
     */
    public final boolean isProviderAvailable(final LocationProvider type) {
        switch (type) {
            case GPS:
                return this.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
            case NETWORK:
                return this.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            default:
                return false;
        }
    }

    /**
     * An unset preference reads as true, so tracking is on until the user turns it off.
     */
    public boolean isLocationEnabled() {
        return AppPrefs.getBoolean("location_enabled", true);
    }

    public LocationManager locationManager;
    /**
     * Volatile because NetworkListener's callback writes it; it is also stamped when a network
     * request starts. The initial 0 makes the first throttle check in tryNetworkUpdate pass.
     */
    public volatile long lastNetworkFixTime = 0;
    /**
     * True from listener registration until stopGps; GpsLocationTask refuses to start while it is
     * set.
     */
    public boolean gpsRequesting;
    public GpsListener gpsListener;
    public ScheduledFuture<?> gpsTimeout;
    public boolean networkRequesting;
    public NetworkListener networkListener;
    public ScheduledFuture<?> networkTimeout;

    /**
     * Clears the flag, unregisters the listener and cancels the timeout, nulling each, so repeat
     * calls do nothing further. Called before each new request, after the first fix and by the
     * timeout.
     */
    public static void stopGps(final LocationTracker lt) {
        try {
            synchronized (LOCK) {
                lt.gpsRequesting = false;

                if (null != lt.gpsListener) {
                    lt.getLocationManager().removeUpdates(lt.gpsListener);
                    lt.gpsListener = null;
                }

                if (null != lt.gpsTimeout) {
                    // When this runs from the timeout itself, that future has already fired, so
                    // cancelling it has no effect.
                    lt.gpsTimeout.cancel(true);
                    lt.gpsTimeout = null;
                }
            }
        } catch (SecurityException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Network twin of stopGps, working on the networkRequesting, networkListener and
     * networkTimeout fields.
     */
    public static void stopNetwork(final LocationTracker lt) {
        try {
            synchronized (LOCK) {
                lt.networkRequesting = false;

                if (null != lt.networkListener) {
                    lt.getLocationManager().removeUpdates(lt.networkListener);
                    lt.networkListener = null;
                }

                if (null != lt.networkTimeout) {
                    lt.networkTimeout.cancel(true);
                    lt.networkTimeout = null;
                }
            }
        } catch (SecurityException e) {
            ErrorReporter.getInstance().report(e);
        }
    }


    /**
     * Fetches the system LocationManager on first use and caches it; the lock keeps concurrent
     * first callers from racing on the field.
     */
    public final LocationManager getLocationManager() {
        synchronized (LOCK) {
            if (null == this.locationManager) {
                this.locationManager = (LocationManager) GoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            }

            return this.locationManager;
        }
    }

    /**
     * One-shot listener: every onLocationChanged call ends the GPS request, whether or not the
     * location is null.
     */
    public class GpsListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            if (null != location) {
                location.getProvider();
                // The Runnable handed to logLocation resets EventLogger.lastLocationTime and its
                // database copy to the current time.
                EventLogger.logLocation(location, false, new Runnable() {
                    @Override
                    public void run() {
                        ChatDatabase.setLocationRequestedTime(EventLogger.lastLocationTime = System.currentTimeMillis());
                    }
                }, null);
            }

            // The stop is posted rather than called directly, so the listener unregisters on the
            // main thread after this callback returns.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    stopGps(LocationTracker.this);
                }
            });
         }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Same one-shot pattern as GpsListener; its Runnable stamps lastNetworkFixTime, which restarts
     * the network throttle.
     */
    public class NetworkListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            if (null != location) {
                location.getProvider();
                EventLogger.logLocation(location, false, new Runnable() {
                    @Override
                    public void run() {
                        lastNetworkFixTime = System.currentTimeMillis();
                    }
                }, null);
            }

            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    stopNetwork(LocationTracker.this);
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Only application state changes are acted on: entering LOGGED_IN triggers both update
     * attempts.
     */
    private class LoginWatcher implements ConnectionListener {
        @Override
        public void onConnectionStateChange(ConnectionState connectionState, LoginState loginState) {
            //not implemented
        }

        @Override
        public void onApplicationStateChange(ConnectionState connectionState, LoginState loginState) {
            if (loginState == LoginState.LOGGED_IN) {
                tryGpsUpdate();
                tryNetworkUpdate();
            }
        }

        @Override
        public void onSocketSendFailed() {
            //not implemented
        }
    }

    /**
     * Posts a GPS task only if more than 300000 ms have passed since lastLocationTime. For
     * example, 200000 ms since the last request fails the test and nothing is posted, while 300001
     * ms passes if the other checks also pass.
     */
    public void tryGpsUpdate() {
        try {
            if (!INSTANCE.isLocationEnabled()) {
                return;
            }

            // refresh is called before lastLocationTime is read in the throttle test.
            EventLogger.refresh();
            // at most one GPS request every five minutes
            if (System.currentTimeMillis() - EventLogger.lastLocationTime > 300000L && DatabaseMigrations.isReady() && isProviderAvailable(LocationProvider.GPS)) {
                // The task is posted, not run inline, so the request starts on the main thread.
                MAIN_HANDLER.post(new GpsLocationTask(this));
            }
        } catch (SecurityException e) {
            ErrorReporter.getInstance().report(e);
        } catch (InvalidUsernameException e) {
            // An InvalidUsernameException from the checks above is handed to DatabaseMigrations
            // instead of being reported.
            DatabaseMigrations.handleError(e);
        }
    }

    /**
     * Same gating as tryGpsUpdate, but the throttle uses lastNetworkFixTime, read under LOCK. At
     * its initial 0 the time test always passes.
     */
    public void tryNetworkUpdate() {
        try {
            if (!INSTANCE.isLocationEnabled()) {
                return;
            }

            boolean shouldQueryNetworkProvider = false;
            synchronized (LOCK) {
                shouldQueryNetworkProvider = System.currentTimeMillis() - this.lastNetworkFixTime > 300000L;
            }

            if (shouldQueryNetworkProvider && DatabaseMigrations.isReady() && isProviderAvailable(LocationProvider.NETWORK)) {
                MAIN_HANDLER.post(new NetworkLocationTask(this));
            }
        } catch (SecurityException e) {
            ErrorReporter.getInstance().report(e);
        } catch (InvalidUsernameException e) {
            DatabaseMigrations.handleError(e);
        }
    }
}
