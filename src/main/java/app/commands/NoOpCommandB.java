package app.commands;

/**
 * A command that does nothing.
 */
public final class NoOpCommandB implements CommandHandler {
	@Override
	public void execute(String... args) {
		//noop
	}
}
