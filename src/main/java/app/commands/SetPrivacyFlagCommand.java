package app.commands;

import app.chat.MessageDispatcher;
import app.core2.MorePhotosRequiredAction;

/**
 * Dispatch a MorePhotosRequiredAction with the received flag ("1" means true).
 */
public final class SetPrivacyFlagCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// Only "1" is true; anything else, including "true", is false.
		final boolean canEdit = "1".equals(args[0]);
		MessageDispatcher.instance.enqueue(new MorePhotosRequiredAction(canEdit), false);
	}
}
