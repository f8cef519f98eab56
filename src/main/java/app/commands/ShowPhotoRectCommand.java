package app.commands;

import android.graphics.Rect;

import app.chat.ThumbnailCache;
import app.core.text.TextFormatter;
import app.image.loader.ImageCache;

/**
 * Received from native code with the rect of a displayed photo.
 */
public final class ShowPhotoRectCommand implements CommandHandler {
	/**
	 * @param args string message id, "T" for thumbnail (else maximised), int left, int top, int right, int bottom
	 */
	@Override
	public void execute(String... args) {
		// A non-numeric coordinate drops the whole update; nothing is registered. Too few
		// arguments is not caught here and throws ArrayIndexOutOfBoundsException.
		try {
			final String msgId = args[0];
			// Only the exact string "T" selects THUMBNAIL; any other value, including lowercase
			// "t", means MAXIMISED.
			final ThumbnailCache.ViewMode mode = "T".equals(args[1]) ? ThumbnailCache.ViewMode.THUMBNAIL : ThumbnailCache.ViewMode.MAXIMISED;
			final int left = TextFormatter.parseInt(args[2]);
			final int top = TextFormatter.parseInt(args[3]);
			final int right = TextFormatter.parseInt(args[4]);
			final int bottom = TextFormatter.parseInt(args[5]);
			final Rect rect = new Rect(left, top, right, bottom);

			ImageCache.instance.registerImageRect(msgId, mode, rect);
		} catch (TextFormatter.NumberParseException e) {
			// ignore; just skip this update
		}
	}
}
