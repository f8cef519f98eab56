package app.commands;

import app.chat.AlbumImage;
import app.core2.ChatDatabase;
import java.util.List;

/**
 * Received from native when an update from user's album is delivered.
 */
public final class ReportPhotoStateCommand implements CommandHandler {
	/**
	 * @param args args[2] string owner, args[3] int index, args[4] string serialized album images
	 */
	@Override
	public void execute(String... args) {
		// args[0] and args[1] are not read. A non-numeric index throws NumberFormatException out
		// of this handler.
		final String owner = args[2];
		final int idx = Integer.parseInt(args[3]);
		final List<AlbumImage> album = AlbumImage.parseList(args[4]);

		ChatDatabase.updateProfileAlbum(owner, idx, album);
	}
}
