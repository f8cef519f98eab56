package app.commands;

/**
 * Forwards VNLGR responses to the registered callback.
 */
public final class VnlgrLogHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        // Passes the whole argument array unchanged under the "VNLGR" key.
        CallbackRegistry.INSTANCE.dispatchResponse("VNLGR", args);
    }
}
