package app.commands;

/**
 * Accepts a command and deliberately does nothing with its fields.
 */
public final class EmptyCommand2 implements CommandHandler {
    @Override
    public void execute(String... strArr) {
    }
}
