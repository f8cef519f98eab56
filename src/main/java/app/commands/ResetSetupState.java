/*
 * Writes pending fastlane image keys to the database, reloads the fastlane manager, applies its
 * enabled state again and schedules a forced load.
 */
package app.commands;

import app.core2.ChatDatabase;
import app.fastlane.FastlaneManager;

import java.util.ArrayList;

public final class ResetSetupState implements CommandHandler {
    @Override
    public void execute(String... args) {
        FastlaneManager fastlaneManager = FastlaneManager.INSTANCE;
        if (fastlaneManager == null) {
            throw null;
        }
        ArrayList<FastlaneManager.ImageKey> imageKeys = new ArrayList<>();
        // The keys are copied and the map is cleared under the lock, so the database writes below
        // run after the lock is released.
        synchronized (fastlaneManager.lock) {
            imageKeys.addAll(fastlaneManager.pendingKeys.values());
            fastlaneManager.pendingKeys.clear();
        }
        for (FastlaneManager.ImageKey imageKey : imageKeys) {
            ChatDatabase.setFastlaneOrderingKey(imageKey.id, imageKey.slot);
        }
        fastlaneManager.reload(false);
        // Fastlane stays enabled only if it has entries and was already enabled; otherwise it is
        // disabled, and both calls pass true as the second flag.
        if (fastlaneManager.hasEntries() && fastlaneManager.fastlaneEnabled) {
            fastlaneManager.setEnabled(true, true);
        } else {
            fastlaneManager.setEnabled(false, true);
        }
        fastlaneManager.scheduleForceLoad(-1, 5);
        fastlaneManager.updateUnseenState(true);
    }
}
