/*
 * Saves the rooms limits from the server to AppPrefs. Malformed numbers throw
 * NumberFormatException out of execute.
 */
package app.commands;

import app.core2.AppPrefs;

public final class RoomsLimitHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        int maxActive = Integer.parseInt(args[0]);
        int listingLimit = Integer.parseInt(args[1]);
        // args[2] is in minutes and is stored in milliseconds, so 5 becomes 300000.
        long decayTime = Integer.parseInt(args[2]) * 60 * 1000;

        AppPrefs.putInt("rooms_max_active", maxActive);
        AppPrefs.putInt("rooms_listing_limit", listingLimit);
        AppPrefs.putLong("rooms_decay_time", decayTime);
    }
}
