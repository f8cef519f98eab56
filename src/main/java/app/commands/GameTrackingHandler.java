/*
 * Forwards the command's arguments unchanged to the callback registry under "PSBOGT".
 */
package app.commands;

public final class GameTrackingHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        CallbackRegistry.INSTANCE.dispatchResponse("PSBOGT", args);
    }
}
