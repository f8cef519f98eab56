/*
 * Forwards every argument to CallbackRegistry under the fixed response key "PSBOST".
 */
package app.commands;

public final class ServerStatsLogHandlerSt implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        CallbackRegistry.INSTANCE.dispatchResponse("PSBOST", args);
    }
}
