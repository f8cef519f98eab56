package app.commands;

import app.core2.ChatDatabase;
import app.fastlane.FastlaneManager;

/**
 * Disables the fastlane, removes its stored entries and schedules a refresh.
 */
public final class StopSyncHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        FastlaneManager controller = FastlaneManager.INSTANCE;
        // Fastlane is disabled before its stored entries and cache are cleared.
        controller.setEnabled(false, true);
        ChatDatabase.deleteAllFastlaneEntries();
        controller.clearCache();
        // A reason of -1 is passed along with a second value of 6 to the refresh.
        int reason = -1;
        controller.scheduleForceLoad(reason, 6);
    }
}
