/*
 * Hands out local message ids from a range stored in ChatDatabase. When no id can be reserved, it
 * sends the M2GIR command and retries on a single-thread scheduler. The paused and scheduling
 * flags and the attempt counter decide whether a new request may start. resetRetry restores them
 * to their starting values, and scheduleRetry stores a fresh range and starts a sync task.
 */
package app.chat;

import android.content.ContentValues;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.PriorityFutureTask;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RetryScheduler {
    public static final RetryScheduler INSTANCE = new RetryScheduler();
    public ScheduledThreadPoolExecutor scheduler = null;
    public ScheduledFuture<?> scheduledRetry;

    public interface RetryListener {
    }

    public RetryScheduler() {
        this.scheduler = new ScheduledThreadPoolExecutor(1);
    }

    public volatile int attempt = 1;

    public volatile boolean paused = false;

    public volatile boolean scheduling = false;

    public RetryListener listener;

    /**
     * Precondition: listener, when set, is a MessageRepository, since it is cast to one. The sync
     * task runs at priority 10, and only when the range was saved.
     */
    public synchronized void scheduleRetry(long readFreshAt, long readAt) {
        resetRetry();
        if (ChatDatabase.saveMessageIdRange(readFreshAt, readAt)) {
            if (this.listener != null) {
                MessageRepository repository = (MessageRepository) this.listener;
                BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                LoggedInSyncTask task = new LoggedInSyncTask(repository);
                executor.executor.execute(new PriorityFutureTask(executor, task, 10));
            }
        }
    }

    /**
     * Returns the reserved id, or 0 when none could be reserved, in which case a new range request
     * is scheduled. Example: with messageIdCurrent at 42, the row is updated to 43 and 42 is
     * returned; if no row for the current user is updated, 0 is returned.
     */
    public synchronized long computeNextId() {
        long current;
        if (!ChatDatabase.isMessageIdRangeValid()) {
            scheduleNextAttempt();
            return 0;
        }
        current = ChatDatabase.getMessageIdCurrent();
        if (current <= 0) {
            scheduleNextAttempt();
        } else {
            Jid userId = AppUtils2.getCurrentUser();
            boolean reserved = false;
            if (userId != null) {
                long nextId = ChatDatabase.getMessageIdCurrent();
                int updated = 0;
                if (nextId > 0) {
                    String[] whereArgs = {userId.jid};
                    ContentValues values = new ContentValues();
                    values.put("messageIdCurrent", nextId + 1L);
                    updated = ChatDatabase.db.update("MessageIdRange", values, "localUserId = ?", whereArgs);
                }
                if (updated > 0) {
                    reserved = true;
                }
            }
            if (reserved) {
                return current;
            }
            scheduleNextAttempt();
        }
        return 0;
    }

    /**
     * With z true, paused is cleared, attempt goes up by one and a request starts at once. With z
     * false, paused is set and attempt is reset to 1, so scheduleNextAttempt does nothing until
     * paused is cleared. Any pending retry is cancelled first, without interrupting a run in
     * progress.
     */
    public synchronized void setPaused(boolean z) {
        if (this.scheduledRetry != null)
            this.scheduledRetry.cancel(false);
        this.paused = !z;
        this.scheduling = false;
        if (z) {
            this.attempt++;
            scheduleNextAttempt();
        } else {
            this.attempt = 1;
        }
    }

    public final synchronized void scheduleNextAttempt() {
        // These two guards keep at most one request in flight and block requests entirely while
        // paused.
        if (this.scheduling) {
            return;
        }
        if (this.paused) {
            return;
        }
        this.scheduling = true;
        EventLogger.Mode level = EventLogger.Mode.DEFAULT;
        CommandSender.sendWithArgs(new Runnable() {
            @Override
            public void run() {
                // Delay in milliseconds derived from the attempt count.
                long delay = RetryScheduler.this.attempt ^ 0x3a98L;

                scheduledRetry = scheduler.schedule(new RetryTask(), delay, TimeUnit.MILLISECONDS);

            }
        }, new Runnable() {
            @Override
            public void run() {
                RetryScheduler.this.resetRetry();
            }
        }, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "M2GIR", String.valueOf(1), String.valueOf(level.value));
    }

    public synchronized void resetRetry() {
        if (this.scheduledRetry != null) {
            this.scheduledRetry.cancel(false);
        }

        this.paused = false;
        this.scheduling = false;
        this.attempt = 1;
    }

    /**
     * Each run adds one to attempt and requests again while attempt stays at or below 5. Starting
     * from 1, that is four more requests (attempts 2 to 5). After that, scheduling stays true and
     * further requests are ignored until resetRetry or setPaused.
     */
    public class RetryTask implements Runnable {
        public RetryTask() {
        }

        @Override
        public void run() {
            synchronized (RetryScheduler.this) {
                if (!RetryScheduler.this.paused) {
                    RetryScheduler.this.attempt++;
                    if (RetryScheduler.this.attempt <= 5) {
                        RetryScheduler.this.scheduling = false;
                        RetryScheduler.this.scheduleNextAttempt();
                    }
                }
            }
        }
    }
}
