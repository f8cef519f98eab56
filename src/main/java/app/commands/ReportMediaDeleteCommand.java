package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Report a transfer event.
 */
public final class ReportMediaDeleteCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long chatId, long tempId
	 */
	@Override
	public void execute(String... args) {
		// Only number and index errors are caught here. tempId is parsed but not passed on.
		try {
			final int typeId = Integer.parseInt(args[0]);
			final String username = args[1];
			final long chatId = Long.parseLong(args[2]);
			final long tempId = Long.parseLong(args[3]);
			final EventLogger.Mode type = EventLogger.Mode.fromValue(typeId);

			MessageRepository.INSTANCE.onMessageDelivered(type, Jid.fromUsername(username), chatId);
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			// bad arguments
		}
	}
}
