/*
 * Accepts a command and does nothing, leaving its arguments unread.
 */
package app.commands;

public final class IgnoredMessageHandlerW3 implements CommandHandler {
    @Override
    public void execute(String... args) {
        //ignored message handler
    }
}
