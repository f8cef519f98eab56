/*
 * Parses five integer arguments, saves them as discovery settings, and switches swipe polling on
 * or off to match.
 */
package app.commands;

import app.core2.ChatDatabase;

import app.chat.SwipeRepository;

public final class ConfigUpdateHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        boolean pollEnabled = true;
        // args[0] is skipped; args[1] through args[5] must parse as integers, or
        // NumberFormatException propagates.
        int prioL2 = Integer.parseInt(args[1]);
        int prioL3 = Integer.parseInt(args[2]);
        int pollIntervalL2 = Integer.parseInt(args[3]);
        int pollIntervalL3 = Integer.parseInt(args[4]);
        // Any value other than 1, such as 0 or 2, disables polling.
        if (Integer.parseInt(args[5]) != 1) {
            pollEnabled = false;
        }
        ChatDatabase.saveDiscoverySettings(prioL2, prioL3, pollIntervalL2, pollIntervalL3, pollEnabled);
        SwipeRepository.INSTANCE.setPollingEnabled(pollEnabled);
    }
}
