/*
 * Parses a room activity entry and passes it to TaskRegistry.recordRoomActivity.
 */
package app.commands;

import app.chat.TaskRegistry;

public final class RoomActivityHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        try
        {
            int version = Integer.parseInt(args[0]);
            int action = Integer.parseInt(args[1]);
            String nick = null;
            String location = null;
            long timestamp = -1;
            // Action 0 carries a nick, location and timestamp in args[2] to args[4]; any other
            // action passes null, null and -1.
            if (action == 0)
            {
                nick = args[2];
                location = args[3];
                timestamp = Long.parseLong(args[4]);
            }
            TaskRegistry.INSTANCE.recordRoomActivity(action, version, nick, location, timestamp);
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            return;
        }
    }
}
