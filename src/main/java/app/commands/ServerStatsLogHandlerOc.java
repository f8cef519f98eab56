/*
 * Forwards every argument to CallbackRegistry under the fixed response key "PSBOC".
 */
package app.commands;

public final class ServerStatsLogHandlerOc implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        CallbackRegistry.INSTANCE.dispatchResponse("PSBOC", args);
    }
}
