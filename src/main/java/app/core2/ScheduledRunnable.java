/*
 * Wraps a one-shot task so it runs at background thread priority and any throw is recorded to
 * Crashlytics before the base class rethrows it.
 */
package app.core2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ScheduledRunnable extends BackgroundExecutor.ErrorReportingRunnable {

    public ScheduledRunnable (final BackgroundExecutor backgroundExecutor, final Runnable r) {
        super(r);
    }

    @Override
    public void onError(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        super.run();
    }
}
