package app.core2;

/**
 * One-shot wrapper that reports the error and runs the task at background priority.
 */
public class ScheduledRunnable extends BackgroundExecutor.ErrorReportingRunnable {

    public ScheduledRunnable (final BackgroundExecutor backgroundExecutor, final Runnable r) {
        super(r);
    }

    @Override
    public void onError(Throwable t) {
        f.e.d.h.d_2.a().c(t);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        super.run();
    }
}
