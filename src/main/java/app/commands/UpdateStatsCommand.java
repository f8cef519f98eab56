/*
 * Deletes one album image from the cache using the album and image ids parsed from the second and
 * third arguments.
 */
package app.commands;

import app.core.text.TextFormatter;
import app.image.loader.ImageCache;

/**
 * Received to delete an image from an album.
 */
public final class UpdateStatsCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// A non-numeric id drops the whole request silently.
		try {
			final String userId = args[0];
			final int albumId = TextFormatter.parseInt(args[1]);
			final int imageId = TextFormatter.parseInt(args[2]);

			ImageCache.instance.deleteAlbumImage(albumId, imageId);
		} catch (TextFormatter.NumberParseException e) {
			// ignore
		}
	}
}
