package app.commands;

/**
 * Accepts a command and deliberately does nothing with its fields.
 */
public final class IdleCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
    }
}
