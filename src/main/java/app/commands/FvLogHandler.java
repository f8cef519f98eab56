package app.commands;

/**
 * Forwards FV responses to the registered callback.
 */
public final class FvLogHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        // Passes the whole argument array unchanged under the "FV" key.
        CallbackRegistry.INSTANCE.dispatchResponse("FV", args);
    }
}
