package app.commands;

import app.chat.ReloadEventAction;
import app.chat.SwipeRepository;
import app.core2.Jid;

/**
 * Handles more result codes than JidActionHandler and never marks the contact confirmed in the
 * database.
 */
public final class JidSwitchHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        Jid jid = Jid.fromUsername(args[1]);
        CommandProtocol.LikeResultCode responseCode = CommandProtocol.LikeResultCode.fromCode(Integer.parseInt(args[2]));

        // Codes without a case here are ignored.
        switch (responseCode) {
            case CONFIRMED:
                SwipeRepository.INSTANCE.onSwipeConfirmed(jid, null);
                break;
            case ERROR_MESSAGE: {
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorMessage(jid, message);
                break;
            }
            // A geo block is reported as a swipe error paired with a reload action.
            case GEO_BLOCK:
                SwipeRepository.INSTANCE.onSwipeError(jid, ReloadEventAction.INSTANCE);
                break;
            case ERROR_DIALOG: {
                String message = args.length > 3
                    ? args[3]
                    : null;
                SwipeRepository.INSTANCE.showSwipeErrorDialog(jid, message);
                break;
            }
            case REJECTED:
                SwipeRepository.INSTANCE.onSwipeRejected(jid);
                break;
            // Both match kinds fall through to the same match notification.
            case SUPER_LIKE_MATCH:
            case LIKED_MATCH:
                SwipeRepository.INSTANCE.notifyMatchState(jid, true);
                break;
        }
    }
}
