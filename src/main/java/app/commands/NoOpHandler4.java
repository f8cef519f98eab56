package app.commands;

/**
 * Accepts the command without acting on it.
 */
public final class NoOpHandler4 implements CommandHandler {

    /**
     * Empty on purpose: the arguments are neither read nor checked.
     */
    @Override
    public void execute(String... args) {

    }
}
