/*
 * Compares the server time in args[1] with the device clock and queues a clock-drift alert when
 * they differ too much, unless the user turned these alerts off.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core2.AppPrefs;
import app.core2.ClockDriftAlert;

public final class CheckClockDrift implements CommandHandler {
    @Override
    public void execute(String... args) {
        long serverTime = Long.parseLong(args[1]);
        long currentTimeMillis = System.currentTimeMillis();
        // The limits are uneven: the server may be up to 300000 ms (5 min) ahead or 660000 ms (11
        // min) behind, so a server clock 400000 ms ahead shows the alert.
        if ((serverTime - currentTimeMillis > 300000L || currentTimeMillis - serverTime > 660000L) && !AppPrefs.getBoolean("dont_show_time_descrepancy", false)) {
            ClockDriftAlert clockDriftAlert = new ClockDriftAlert();
            MessageDispatcher.instance.enqueue(clockDriftAlert, false);
        }
    }
}
