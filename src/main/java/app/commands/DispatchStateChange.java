/*
 * Sends a swipe result for the user named in args[1] to the swipe repository and picks the action
 * from the result code in args[2].
 */
package app.commands;

import app.chat.SwipeRepository;
import app.core2.Jid;

public final class DispatchStateChange implements CommandHandler {
    @Override
    public void execute(String... args) {
        Jid jid = Jid.fromUsername(args[1]);
        String message = null;
        // The code is turned into an enum and the switch uses its ordinal, so the cases follow the
        // enum's declaration order, not the raw numbers; ordinal 2 and any ordinal above 6 do
        // nothing.
        switch (CommandProtocol.LikeResultCode.fromCode(Integer.parseInt(args[2])).ordinal()) {
            case 0:
                SwipeRepository swipeRepository = SwipeRepository.INSTANCE;
                if (swipeRepository == null) {
                    // throw null raises a NullPointerException when the repository singleton is
                    // missing.
                    throw null;
                }
                swipeRepository.onSwipeConfirmed(jid, null);
                return;
            case 1:
                SwipeRepository swipeRepository2 = SwipeRepository.INSTANCE;
                // The optional text in args[3] is passed only when it is present; otherwise the
                // repository gets null.
                if (args.length > 3) {
                    message = args[3];
                }
                swipeRepository2.showSwipeErrorMessage(jid, message);
                return;
            case 2:
                return;
            case 3:
                SwipeRepository swipeRepository3 = SwipeRepository.INSTANCE;
                if (args.length > 3) {
                    message = args[3];
                }
                swipeRepository3.showSwipeErrorDialog(jid, message);
                return;
            // Ordinals 4 and 6 take the same path and set this user's match state to true.
            case 4:
            case 6:
                SwipeRepository.INSTANCE.notifyMatchState(jid, true);
                return;
            case 5:
                SwipeRepository.INSTANCE.onSwipeRejected(jid);
                return;
            default:
                return;
        }
    }
}
