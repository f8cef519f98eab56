package app.core2;

import android.app.Activity;

import im.twogo.godroid.activities.TimeSyncDialogActivity;

/**
 * Asks the user to set the device clock, which is too far off the server's.
 */
public final class ClockDriftAlert extends ActivityAction {

    @Override
    public void launch(Activity from) {
        TimeSyncDialogActivity.startTimeSyncDialogActivity(from);
    }

    /**
     * Stateless, so all instances are equal and one alert is queued at a time.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ClockDriftAlert;
    }

    @Override
    public int hashCode() {
        return ClockDriftAlert.class.hashCode();
    }
}
