/*
 * Turns diagnostic logging on only when args[0] parses to exactly 1; any other integer turns it
 * off.
 */
package app.commands;

import app.core.AppDiagnostics;

public final class SetFlagEnabled implements CommandHandler {
    @Override
    public void execute(String... args) {
        boolean enabled = true;
        if (Integer.parseInt(args[0]) != 1) {
            enabled = false;
        }
        AppDiagnostics.sharedInstance.loggingEnabled = enabled;
    }
}
