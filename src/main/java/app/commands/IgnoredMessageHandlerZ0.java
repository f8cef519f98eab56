/*
 * Accepts a command and discards it without reading any argument.
 */
package app.commands;

public final class IgnoredMessageHandlerZ0 implements CommandHandler {
    @Override
    public void execute(String... args) {
        //ignored message handler
    }
}
