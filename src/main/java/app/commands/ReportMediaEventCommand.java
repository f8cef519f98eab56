package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Report a transfer event.
 */
public final class ReportMediaEventCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long chatId, long tempId, string messageId
	 */
	@Override
	public void execute(String... args) {
		// Any bad number, unknown type or fewer than five arguments ends the handler without a
		// callback.
		try {
			final EventLogger.Mode type = EventLogger.Mode.fromValue(Integer.parseInt(args[0]));
			final Jid messageJid = Jid.fromUsername(args[1]);
			final long chatId = Long.parseLong(args[2]);
			final long tempId = Long.parseLong(args[3]);
			final String messageId = args[4];

			MessageRepository.INSTANCE.onMessageReceived(type, messageJid, chatId, tempId, messageId);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// bad number or bad type id
		}
	}
}
