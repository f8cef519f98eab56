/*
 * Clears the swipe repository's model and then asks for a fresh profile reload; if the repository
 * is null, a NullPointerException ends the command.
 */
package app.commands;

import app.chat.SwipeRepository;

public final class RefreshMatches implements CommandHandler {
    @Override
    public void execute(String... args) {
        SwipeRepository.INSTANCE.clearModel(true);
        SwipeRepository swipeRepository = SwipeRepository.INSTANCE;
        if (swipeRepository != null) {
            SwipeRepository.reloadProfiles$default(swipeRepository, false, false, 3);
            return;
        }
        throw null;
    }
}
