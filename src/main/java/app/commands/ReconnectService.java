/*
 * Enables the fastlane manager and passes false as the second setEnabled flag; the arguments are
 * ignored.
 */
package app.commands;

import app.fastlane.FastlaneManager;

public final class ReconnectService implements CommandHandler {
    @Override
    public void execute(String... args) {
        FastlaneManager fastlaneManager = FastlaneManager.INSTANCE;
        fastlaneManager.setEnabled(true, false);
    }
}
