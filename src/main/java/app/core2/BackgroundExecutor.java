package app.core2;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Shared pool of four core threads. Tasks are lowered to background thread priority.
 */
public class BackgroundExecutor {

    public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    public final ScheduledThreadPoolExecutor executor;

    public static BackgroundExecutor getInstance () {
        return INSTANCE;
    }

    public BackgroundExecutor() {
        this.executor = new ScheduledThreadPoolExecutor(4);
    }

    public void execute (final Runnable r) {
        final PriorityFutureTask task = new PriorityFutureTask(this, r, 10);
        executor.execute(task);
    }

    /**
     * The delay is in milliseconds; errors are reported through ScheduledRunnable.
     */
    public ScheduledFuture<?> schedule (final Runnable r, final long delay) {
        return executor.schedule(new ScheduledRunnable(this, r), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs with a fixed delay of interval ms, starting after one interval. A throw ends the
     * original schedule, so onError schedules the same runnable again.
     */
    public ScheduledFuture<?> scheduleWithDelay (final Runnable r, final long interval) {
        return executor.scheduleWithFixedDelay(new ErrorReportingRunnable(r) {
            @Override
            public void onError(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);

                // Restart the task on error
                executor.scheduleWithFixedDelay(this, interval, interval, TimeUnit.MILLISECONDS);
            }

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                super.run();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * The same as scheduleWithDelay, except that the restart uses the original initial delay and
     * period.
     */
    public ScheduledFuture<?> scheduleRepeating(final Runnable r, final long initialDelay, final long period) {
        return executor.scheduleWithFixedDelay(new ErrorReportingRunnable(r) {
            @Override
            public void onError(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);

                // Restart the task on error
                executor.scheduleWithFixedDelay(this, initialDelay, period, TimeUnit.MILLISECONDS);
            }

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                super.run();
            }
        }, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Wraps a non-null task. After onError handles a failure, the failure is rethrown so the
     * executor stops that run.
     */
    public abstract static class ErrorReportingRunnable implements Runnable {

        public Runnable task;

        public ErrorReportingRunnable(Runnable r) {
            if (r == null) {
                throw new NullPointerException();
            }
            this.task = r;
        }

        public abstract void onError(Throwable t);

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                onError(t);
                throw new UndeclaredThrowableException(t);
            }
        }
    }
}
