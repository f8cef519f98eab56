package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Report progress of a media/text message transfer.
 */
public final class ReportTransferProgressCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long tempId, int result_code (see {@link app.commands.CommandProtocol.MessageResultCode}),
	 *             if result_code is success then a long messageId as well.
	 */
	@Override
	public void execute(String... args) {
		// A bad number, an unknown type or result code, or a missing argument ends the handler
		// silently.
		try {
			final EventLogger.Mode type = EventLogger.Mode.fromValue(Integer.parseInt(args[0]));
			final Jid chatJid = Jid.fromUsername(args[1]);
			final long tempId = Long.parseLong(args[2]);
			final CommandProtocol.MessageResultCode resultCode = CommandProtocol.MessageResultCode.fromCode(Integer.parseInt(args[3]));
			// args[4] is read only on SUCCESS; other result codes pass 0 as the message id and
			// need only four arguments.
			final long messageId = resultCode == CommandProtocol.MessageResultCode.SUCCESS ? Long.parseLong(args[4]) : 0;

			MessageRepository.INSTANCE.onSendResult(chatJid, tempId, resultCode, messageId);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// bad request id, bad type id or no message id
		}
	}
}
