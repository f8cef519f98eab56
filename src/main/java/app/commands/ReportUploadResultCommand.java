package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Received from native code to report the result of an upload.
 */
public final class ReportUploadResultCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long tempId, int result_code (see {@link app.commands.CommandProtocol.MessageResultCode}),
	 *             if result_code is success then a long messageId as well.
	 */
	@Override
	public void execute(String... args) {
		try {
			// A bad type, number or result code ends the handler silently. messageId is parsed on
			// SUCCESS but not passed on.
			final EventLogger.Mode type = EventLogger.Mode.fromValue(Integer.parseInt(args[0]));
			final Jid chatJid = Jid.fromUsername(args[1]);
			final long tempId = Long.parseLong(args[2]);
			final CommandProtocol.MessageResultCode resultCode = CommandProtocol.MessageResultCode.fromCode(Integer.parseInt(args[3]));
			final long messageId = resultCode == CommandProtocol.MessageResultCode.SUCCESS ? Long.parseLong(args[4]) : 0;

			MessageRepository.INSTANCE.onSendStatusChanged(chatJid, tempId, resultCode);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// bad request id, bad type id
		}
	}
}
