package app.commands;

import app.chat.SwipeRepository;
import app.core2.Jid;

/**
 * Uses only field 1 as the username; field 0 is ignored.
 */
public final class StateUpdateCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        SwipeRepository.INSTANCE.notifyMatchState(Jid.fromUsername(strArr[1]), false);
    }
}
