/*
 * Accepts a command and ignores it, doing no work with any argument.
 */
package app.commands;

public final class IgnoredMessageHandlerX0 implements CommandHandler {
    @Override
    public void execute(String... args) {
        //ignored message handler
    }
}
