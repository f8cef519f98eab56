package app.commands;

import app.chat.MessageDispatcher;
import app.matching.ui.SuperLikesOrderNavigation;

/**
 * A non-numeric field 0 throws NumberFormatException, which is not caught here, after the logger
 * has already been flushed.
 */
public final class ClearCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        EventLogger.flush();
        SuperLikesOrderNavigation superLikesOrderNavigation = new SuperLikesOrderNavigation(Integer.parseInt(strArr[0]));
        MessageDispatcher.instance.enqueue(superLikesOrderNavigation, false);
    }
}
