package app.commands;

/**
 * Handles its command by ignoring all arguments and doing nothing.
 */
public final class NoOpCommandFour implements CommandHandler {
    @Override
    public void execute(String... args) {
    }
}
