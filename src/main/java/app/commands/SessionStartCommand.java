package app.commands;

import app.core2.AppPrefs;

/**
 * A non-numeric timestamp is dropped and leaves the stored value unchanged.
 */
public final class SessionStartCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            AppPrefs.putLong("session_start_timestamp", Long.parseLong(strArr[0]));
        } catch (NumberFormatException unused) {
        }
    }
}
