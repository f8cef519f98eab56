/*
 * Queues a refresh of one album slot in the image cache and reports a PROFILE_ALBUM update to the
 * message repository with the given timestamp.
 */
package app.commands;

import app.chat.MessageRepository;
import app.core.text.TextFormatter;
import app.core2.Jid;
import app.image.loader.ImageCache;

/**
 * Report an update of an entry in a user's album.
 */
public final class UploadAlbumPhotoCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// All numbers are parsed before either call, so a bad index or timestamp skips both.
		try {
			final Jid owner = new Jid(args[0]);
			final int idx = TextFormatter.parseInt(args[1]);
			final String photoId = args[2];
			final String thumbId = args[3];
			final long timestamp = TextFormatter.parseLong(args[4]);

			ImageCache.instance.queueAlbumRefresh(owner, idx, photoId, thumbId);
			MessageRepository.INSTANCE.onIncomingUpdate(owner, "PROFILE_ALBUM", "", timestamp);
		} catch (TextFormatter.NumberParseException e) {
			// just skip the update
		}

	}
}
