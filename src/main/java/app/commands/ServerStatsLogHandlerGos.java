/*
 * Forwards every argument to CallbackRegistry under the fixed response key "PSBOGS".
 */
package app.commands;

public final class ServerStatsLogHandlerGos implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        CallbackRegistry.INSTANCE.dispatchResponse("PSBOGS", args);
    }
}
