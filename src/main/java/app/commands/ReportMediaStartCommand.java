package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Report a transfer event.
 */
public final class ReportMediaStartCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long chatId, long tempId
	 */
	@Override
	public void execute(String... args) {
		// Any parse, type or index error ends the handler. tempId is parsed but not passed on.
		try {
			final EventLogger.Mode type = EventLogger.Mode.fromValue(Integer.parseInt(args[0]));
			final Jid messageJid = Jid.fromUsername(args[1]);
			final long chatId = Long.parseLong(args[2]);
			final long tempId = Long.parseLong(args[3]);

			MessageRepository.INSTANCE.onMessageRead(type, messageJid, chatId);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// bad arguments
		}
	}
}
