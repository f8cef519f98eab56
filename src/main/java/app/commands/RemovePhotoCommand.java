package app.commands;

import app.core.text.TextFormatter;
import app.image.loader.ImageCache;

/**
 * Report the result of an image download.
 */
public final class RemovePhotoCommand implements CommandHandler {
	/**
	 * @param args string request id, string image uuid, int result code
	 */
	@Override
	public void execute(String... args) {
		final String reqId = args[0];
		final String uuid = args[1];

		try {
			// Only the parse is guarded; a non-numeric result code skips finishImageDownload. The
			// request id is not used.
			final int resultCode = TextFormatter.parseInt(args[2]);
			ImageCache.instance.finishImageDownload(uuid, resultCode);
		} catch (TextFormatter.NumberParseException e) {
			// ignore
		}
	}
}
