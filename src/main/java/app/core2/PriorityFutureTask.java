/*
 * Wraps a Runnable so it runs at a given Android thread priority, with any thrown error sent to
 * ErrorReporter.
 */
package app.core2;

import app.reporting.ErrorReporter;

public class PriorityFutureTask extends BackgroundExecutor.ErrorReportingRunnable {
	public final int priority;

	public PriorityFutureTask(BackgroundExecutor bex, Runnable runnable, int priority2) {
		super(runnable);
		this.priority = priority2;
	}

	@Override
	public void onError(Throwable throwable) {
		ErrorReporter.getInstance().report(throwable);
	}

	@Override
	public void run() {
		// Applies to the current worker thread before the wrapped work starts.
		android.os.Process.setThreadPriority(this.priority);
		super.run();
	}
}
