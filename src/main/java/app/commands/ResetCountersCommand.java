/*
 * Clears the network-fix, last-location and location-request timestamps to zero, then asks the
 * tracker for GPS and network updates.
 */
package app.commands;

import app.core2.ChatDatabase;
import app.location.LocationTracker;

/**
 * Reset the location timestamps and request location updates.
 */
public final class ResetCountersCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		final LocationTracker l = LocationTracker.INSTANCE;
		l.lastNetworkFixTime = 0;
		EventLogger.lastLocationTime = 0;

		ChatDatabase.setLocationRequestedTime(0L);

		l.tryGpsUpdate();
		l.tryNetworkUpdate();
	}
}
