package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * Received from native code to report a media update.
 */
public final class ReportMediaUpdateCommand implements CommandHandler {

	/**
	 * @param args integer typeId of message type, string username, long msgId, long tempId, string photoId, string thumbId, long ctr, long len
	 */
	@Override
	public void execute(String... args) {
		// A missing argument, a bad number or an unknown type drops the event silently.
		try {
			final EventLogger.Mode type = EventLogger.Mode.fromValue(Integer.parseInt(args[0]));
			final Jid chatJid = Jid.fromUsername(args[1]);
			final long msgId = Long.parseLong(args[2]);
			final long tempId = Long.parseLong(args[3]);
			final String photoId = args[4];
			final String thumbId = args[5];
			// ctr and len are parsed as longs, so values beyond int range are accepted.
			final long ctr = Long.parseLong(args[6]);
			final long len = Long.parseLong(args[7]);

			MessageRepository.INSTANCE.onVoiceNoteReceived(type, chatJid, msgId, tempId, photoId, thumbId, ctr, len);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// missing argument, bad number or bad type id
		}
	}
}
