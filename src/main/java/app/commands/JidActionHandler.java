/*
 * Applies the server's result for a swipe on a contact: the code in the third argument chooses
 * between confirming the swipe and marking the contact confirmed in the database, rejecting it, or
 * reporting an error.
 */
package app.commands;

import app.chat.SwipeRepository;
import app.core2.ChatDatabase;
import app.core2.Jid;

public final class JidActionHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        Jid jid = Jid.fromUsername(args[1]);
        CommandProtocol.LikeResultCode responseCode = CommandProtocol.LikeResultCode.fromCode(Integer.parseInt(args[2]));

        // Result codes without a case here, such as CREDITS_REQUIRED, have no effect.
        switch (responseCode) {
            case SUCCESS:
                ChatDatabase.markContactConfirmed(jid);
                SwipeRepository.INSTANCE.onSwipeConfirmed(jid, null);
                break;
            case SHOW_SUPER_LIKE_PROMOTION:
                SwipeRepository.INSTANCE.onSwipeRejected(jid);
                break;
            case SERVER_FAILURE: {
                // The message is the optional fourth argument; without it null is passed on.
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorMessage(jid, message);
                break;
            }
            case SUBSCRIPTION_REQUIRED: {
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorDialog(jid, message);
                break;
            }
        }
    }
}
