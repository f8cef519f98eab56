/*
 * Turns on SwipeRepository.allowed and starts a profile reload through reloadProfiles$default.
 */
package app.commands;

import app.chat.SwipeRepository;

/**
 * Enables the swipe repository once and triggers a profile reload.
 */
public final class ForceSyncHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        SwipeRepository swipeRepository = SwipeRepository.INSTANCE;
        // The check and the update happen under the repository lock, so concurrent calls start at
        // most one reload; later calls find allowed already true and do nothing.
        synchronized (swipeRepository.lock)
        {
            if (!swipeRepository.allowed)
            {
                swipeRepository.allowed = true;
                SwipeRepository.reloadProfiles$default(swipeRepository, false, false, 3);
            }
        }
    }
}
