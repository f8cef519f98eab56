/*
 * Applies the server's result for a swipe much as JidActionHandler does, but confirms without a
 * database write and handles two more outcomes: a missing-credits error that carries the reload
 * action, and a match created by either a normal or a super like.
 */
package app.commands;

import app.chat.ReloadEventAction;
import app.chat.SwipeRepository;
import app.core2.Jid;

public final class JidSwitchHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        Jid jid = Jid.fromUsername(args[1]);
        // The code in the third argument is mapped to a LikeResultCode; a non-numeric value makes
        // parseInt throw first.
        CommandProtocol.LikeResultCode responseCode = CommandProtocol.LikeResultCode.fromCode(Integer.parseInt(args[2]));

        switch (responseCode) {
            case SUCCESS:
                SwipeRepository.INSTANCE.onSwipeConfirmed(jid, null);
                break;
            case SERVER_FAILURE: {
                // An absent fourth argument yields a null message.
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorMessage(jid, message);
                break;
            }
            // Without credits for a super like, the error opens the super likes purchase.
            case CREDITS_REQUIRED:
                SwipeRepository.INSTANCE.onSwipeError(jid, ReloadEventAction.INSTANCE);
                break;
            case SUBSCRIPTION_REQUIRED: {
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorDialog(jid, message);
                break;
            }
            case SHOW_SUPER_LIKE_PROMOTION:
                SwipeRepository.INSTANCE.onSwipeRejected(jid);
                break;
            // Both match codes share one branch that flags the contact as matched.
            case SUPER_LIKE_MATCH_CREATED:
            case MATCH_CREATED:
                SwipeRepository.INSTANCE.notifyMatchState(jid, true);
                break;
        }
    }
}
