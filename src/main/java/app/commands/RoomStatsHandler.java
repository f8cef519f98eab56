/*
 * Drives RecordingManager from room stats: it either prepares a file or finishes a recording for
 * the nickname in args[0].
 */
package app.commands;

import app.chat.RecordingManager;

public final class RoomStatsHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        try
        {
            String nickname = args[0];
            String room = args[1];
            // version and ttl are parsed on both paths, so both must be valid integers even when
            // the chosen branch does not use one of them.
            int version = Integer.parseInt(args[2]);
            int ttl = Integer.parseInt(args[3]);
            // More than four arguments means prepareFile with the audio value from args[4];
            // exactly four means finishRecording with room and ttl.
            if (args.length > 4)
            {
                int audio = Integer.parseInt(args[4]);
                RecordingManager.INSTANCE.prepareFile(nickname, version, audio);
            }
            else
            {
                RecordingManager.INSTANCE.finishRecording(nickname, room, ttl);
            }
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            return;
        }
    }
}
