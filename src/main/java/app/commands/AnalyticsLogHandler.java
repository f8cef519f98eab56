/*
 * Forwards the command's arguments unchanged to the callback registry under "PSBOSU".
 */
package app.commands;

public final class AnalyticsLogHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        CallbackRegistry.INSTANCE.dispatchResponse("PSBOSU", args);
    }
}
