/*
 * Runs app background work on one shared pool of four scheduler threads. One-shot work goes
 * through execute as a PriorityFutureTask, or through schedule wrapped in ScheduledRunnable, which
 * records a failure to Crashlytics. Repeating work is wrapped in an ErrorReportingRunnable that
 * sets background thread priority, records failures and, because the pool never runs a periodic
 * task again after it throws, reschedules itself through a RestartedFuture. That future stands for
 * whichever schedule is current, so cancelling it also stops restarts.
 */
package app.core2;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BackgroundExecutor {

    public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    public final ScheduledThreadPoolExecutor executor;

    public static BackgroundExecutor getInstance () {
        return INSTANCE;
    }

    public BackgroundExecutor() {
        // Four core threads: at most four tasks run at once, and delayed or periodic tasks wait in
        // the same queue.
        this.executor = new ScheduledThreadPoolExecutor(4);
    }

    public void execute (final Runnable r) {
        final PriorityFutureTask task = new PriorityFutureTask(this, r, 10);
        executor.execute(task);
    }

    public ScheduledFuture<?> schedule (final Runnable r, final long delay) {
        // Runs once after delay ms; a failure is recorded and kept in the returned future, and
        // nothing is retried.
        return executor.schedule(new ScheduledRunnable(this, r), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs with a fixed delay of interval ms, starting after one interval. A throw ends the
     * original schedule, so onError schedules the same runnable again; the returned future follows
     * the restarted schedule, so cancelling it stops the task.
     */
    public ScheduledFuture<?> scheduleWithDelay (final Runnable r, final long interval) {
        final RestartedFuture future = new RestartedFuture();
        return future.start(new ErrorReportingRunnable(r) {
            @Override
            public void onError(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);

                // Restart the task on error
                future.restart(this, interval, interval);
            }

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                super.run();
            }
        }, interval, interval);
    }

    /**
     * Fixed delay, not fixed rate: period counts from the end of each run. After an error the
     * restart waits initialDelay again, so with 1000 and 5000 a failing run is followed by one
     * 1000 ms later, then one 5000 ms after each run ends.
     */
    public ScheduledFuture<?> scheduleRepeating(final Runnable r, final long initialDelay, final long period) {
        final RestartedFuture future = new RestartedFuture();
        return future.start(new ErrorReportingRunnable(r) {
            @Override
            public void onError(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);

                // Restart the task on error
                future.restart(this, initialDelay, period);
            }

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                super.run();
            }
        }, initialDelay, period);
    }

    /**
     * The future of a task that onError restarts: it stands for the schedule that is running, so
     * a cancel also stops a restarted task, and a task cancelled meanwhile is not restarted.
     */
    public class RestartedFuture implements ScheduledFuture<Object> {
        public volatile ScheduledFuture<?> current;
        public volatile boolean cancelled;

        synchronized ScheduledFuture<?> start(Runnable task, long initialDelay, long period) {
            current = executor.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Holds the same lock as cancel, so a cancel either comes first and blocks the restart or
         * comes after and stops the new schedule.
         */
        synchronized void restart(Runnable task, long initialDelay, long period) {
            if (!cancelled) {
                start(task, initialDelay, period);
            }
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            return current.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return cancelled || current.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return current.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return current.get(timeout, unit);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return current.getDelay(unit);
        }

        @Override
        public int compareTo(Delayed other) {
            return current.compareTo(other);
        }
    }

    /**
     * Calls onError, then rethrows the failure wrapped in UndeclaredThrowableException, so the
     * pool still sees the run as failed and a periodic schedule ends, which the restart logic
     * depends on.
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
