/*
 * Accepts a command and does nothing, whatever arguments it receives.
 */
package app.commands;

public final class IgnoredMessageHandlerV3 implements CommandHandler {
    @Override
    public void execute(String... args) {
        //ignored message handler
    }
}
