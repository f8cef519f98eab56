/*
 * Opens the first argument as a URI in a browsable activity started from the application context.
 */
package app.commands;

import android.content.Intent;
import android.net.Uri;

import app.core.GoApplication;

/**
 * Open the passed URL in the browser.
 */
public final class OpenUrlCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[0]));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Starting from the application context, not an activity, requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GoApplication.getInstance().startActivity(intent);
	}
}
