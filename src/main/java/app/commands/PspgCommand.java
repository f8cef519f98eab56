package app.commands;

import app.chat.MessageDispatcher;
import app.core2.AppUtils2;
import app.core2.GoCreditsRedirectAction;

/**
 * Offers the GoCredits screen with the server's message in args[0]; an empty message is ignored.
 */
public final class PspgCommand implements CommandHandler {
    @Override
    public void execute(String... args) {
        if (args.length >= 1 && AppUtils2.isNotEmpty(args[0])) {
            GoCreditsRedirectAction action = new GoCreditsRedirectAction(args[0]);
            MessageDispatcher.instance.enqueue(action, false);
        }
    }
}
