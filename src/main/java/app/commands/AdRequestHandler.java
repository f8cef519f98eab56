/*
 * Forwards the command's arguments unchanged to the callback registry under "ADR".
 */
package app.commands;

public final class AdRequestHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        CallbackRegistry.INSTANCE.dispatchResponse("ADR", args);
    }
}
