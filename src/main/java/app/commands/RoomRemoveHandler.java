/*
 * Cancels the RecordingManager recording for the nickname in args[0]; if the argument is missing,
 * the catch ignores the command.
 */
package app.commands;

import app.chat.RecordingManager;

public final class RoomRemoveHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        try
        {
            String nickname = args[0];
            RecordingManager.INSTANCE.cancelRecording(nickname);
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            return;
        }
    }
}
