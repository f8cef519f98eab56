package app.commands;

import app.chat.MessageDispatcher;
import app.core2.FirstTimeDisplayNameAction;

/**
 * The display name is not set yet: asks for one, offering the suggested name in args[0], with the
 * email, avatar and source in args[1] to args[3].
 */
public final class DnnsCommand implements CommandHandler {
    @Override
    public void execute(String... args) {
        if (args.length >= 4) {
            FirstTimeDisplayNameAction action = new FirstTimeDisplayNameAction(args[0], args[1], args[2], args[3]);
            MessageDispatcher.instance.enqueue(action, false);
        }
    }
}
