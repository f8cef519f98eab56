/*
 * Logs a parameterless Firebase Analytics event named by the first argument.
 */
package app.commands;

import android.os.Bundle;

import app.core.GoApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Log event in Firebase analytics.
 */
public final class LogAnalyticsEventCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// Only args[0] is read; further arguments are ignored.
		String tag = args[0];
		FirebaseAnalytics eventLogger = FirebaseAnalytics.getInstance(GoApplication.getInstance());
		eventLogger.logEvent(tag, (Bundle) null);
	}
}
