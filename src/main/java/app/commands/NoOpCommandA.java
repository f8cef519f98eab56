package app.commands;

/**
 * A command that does nothing.
 */
public final class NoOpCommandA implements CommandHandler {
	@Override
	public void execute(String... args) {
		//noop
	}
}
