/*
 * Passes a rooms page start and length to TaskRegistry.setRoomsPage. Missing or non-numeric
 * arguments make it a no-op.
 */
package app.commands;

import app.chat.TaskRegistry;

public final class RoomsPageHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        try
        {
            int start = Integer.parseInt(args[0]);
            int length = Integer.parseInt(args[1]);
            TaskRegistry.INSTANCE.setRoomsPage(start, length);
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            return;
        }
    }
}
