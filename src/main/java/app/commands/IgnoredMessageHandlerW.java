/*
 * Accepts a command and discards it; its arguments are never read.
 */
package app.commands;

public final class IgnoredMessageHandlerW implements CommandHandler {
    @Override
    public void execute(String... args) {
        //ignored message handler
    }
}
