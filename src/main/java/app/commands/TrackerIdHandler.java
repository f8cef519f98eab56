/*
 * Saves args[1] to AppPrefs as tracker_id only when args[0] is "0", then reads tracker_id back.
 */
package app.commands;

import app.core2.AppPrefs;

public final class TrackerIdHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        if (args[0].equals("0"))
        {
            AppPrefs.putString("tracker_id", args[1]);
        }

        AppPrefs.getString("tracker_id", "null");
    }
}
