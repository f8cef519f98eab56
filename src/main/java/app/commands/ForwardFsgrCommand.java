package app.commands;

/**
 * Route the FSGR response to the registered callback.
 */
public final class ForwardFsgrCommand implements CommandHandler {
	/**
	 * @param args string request id followed by the response arguments
	 */
	@Override
	public void execute(String... args) {
		// args must start with the request id that dispatchResponse strips off.
		CallbackRegistry.INSTANCE.dispatchResponse("FSGR", args);
	}
}
