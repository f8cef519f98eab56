package app.commands;

/**
 * A command that does nothing.
 */
public final class NoOpCommandC implements CommandHandler {
	@Override
	public void execute(String... args) {
		//noop
	}
}
