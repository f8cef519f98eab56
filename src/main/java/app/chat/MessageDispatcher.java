/*
 * Holds two FIFO queues of info-message actions, a priority queue and a normal one, both guarded
 * by one static lock and drained on the main-looper Handler. enqueue and setLauncher call
 * schedulePump, which posts one pass that tries a priority item and then a normal item. If that
 * pass launches nothing, pumpTask is reposted one second later. The launcher is held weakly, so
 * once it is collected it counts as absent and taken items go back to the tail of their queue.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import app.core2.ActivityAction;
import app.core2.GoAuthErrorAction;

/**
 * Dispatches queued info-message actions to the registered {@link MessageLauncher}.
 * Items that cannot be launched yet, because no launcher is registered or the launcher
 * refuses them, stay queued and are retried every second until they are launched.
 */
public final class MessageDispatcher {

    public interface MessageLauncher {
        boolean launchInfoMessage(ActivityAction item, boolean priority);
    }

    /**
     * INSTANCE below refers to this same object, so both names reach one set of queues.
     */
    public static final MessageDispatcher instance = new MessageDispatcher();
    public static final MessageDispatcher INSTANCE = instance;
    public final Queue<ActivityAction> pendingQueue = new LinkedList<>();
    public final Queue<ActivityAction> priorityQueue = new LinkedList<>();
    /**
     * The lock is static, so every dispatcher would share it; only this single instance is created
     * here.
     */
    public static final Object lock = new Object();
    /**
     * A weak reference does not keep the launcher alive, and get() returns null once it is
     * collected.
     */
    public WeakReference<MessageLauncher> launcher;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pumpTask = new Runnable() {
        public void run() {
            // A pass that launches an item does not reschedule, so any items still queued wait for
            // the next schedulePump call.
            if (hasPending(MessageDispatcher.this) && !dispatchNext(MessageDispatcher.this)) {
                // Removing any pending pumpTask first keeps at most one pump scheduled.
                handler.removeCallbacks(pumpTask);
                handler.postDelayed(pumpTask, 1000L);
            }
        }
    };

    public void setLauncher(MessageLauncher newLauncher) {
        synchronized (lock) {
            if (newLauncher != null) {
                if (launcher != null) {
                    // The old reference is cleared before it is replaced. Passing null clears it
                    // but leaves the field set, so getLauncher then returns null.
                    launcher.clear();
                }
                launcher = new WeakReference<>(newLauncher);
            } else if (launcher != null) {
                launcher.clear();
            }
        }
        // Pumping at once lets queued items reach a newly set launcher without waiting for the
        // one-second retry.
        schedulePump();
    }

    /**
     * Offers an info message to the dispatcher, on the priority queue or on the normal one.
     * Returns false without enqueuing while an auth error is pending, or when the item is
     * already queued.
     */
    public boolean enqueue(ActivityAction action, boolean priority) {
        boolean added = false;
        synchronized (lock) {
            // A pending auth error blocks any further messages.
            for (ActivityAction pending : pendingQueue) {
                // Only the normal queue is scanned for an auth error; an auth error sitting in the
                // priority queue does not block enqueue.
                if (pending instanceof GoAuthErrorAction) {
                    // The pump is still scheduled, so the queued auth error itself keeps being
                    // offered to the launcher.
                    schedulePump();
                    return false;
                }
            }

            if (priority) {
                // contains uses equals, so an equal action already in the same queue is not added
                // again. Each queue is checked only against itself, so an action can sit in both.
                if (!priorityQueue.contains(action)) {
                    priorityQueue.add(action);
                    added = true;
                }
            } else {
                if (!pendingQueue.contains(action)) {
                    pendingQueue.add(action);
                    added = true;
                }
            }
        }

        // The pump runs even when nothing was added.
        schedulePump();
        return added;
    }

    public final void schedulePump() {
        // Any delayed pumpTask is cancelled and an immediate one-off pass is posted. That pass
        // reposts pumpTask on failure, so the one-second retry chain restarts from now.
        handler.removeCallbacks(pumpTask);
        handler.post(new Runnable() {
            public void run() {
                if (hasPending(MessageDispatcher.this) && !dispatchNext(MessageDispatcher.this)) {
                    handler.removeCallbacks(pumpTask);
                    handler.postDelayed(pumpTask, 1000L);
                }
            }
        });
    }

    public void clearQueues() {
        synchronized (lock) {
            priorityQueue.clear();
            pendingQueue.clear();
        }
    }

    /**
     * Keeps only GoAuthErrorAction items in the normal queue and leaves the priority queue
     * untouched.
     */
    public void dropNonLaunchItems() {
        synchronized (lock) {
            Iterator<ActivityAction> iterator = pendingQueue.iterator();
            while (iterator.hasNext()) {
                ActivityAction action = iterator.next();
                if (!(action instanceof GoAuthErrorAction)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Because it delegates, pending auth errors survive, unlike clearQueues, which empties both
     * queues.
     */
    public void clearPending() {
        dropNonLaunchItems();
    }

    public static boolean hasPending(MessageDispatcher dispatcher) {
        synchronized (lock) {
            return dispatcher.pendingQueue.size() > 0 || dispatcher.priorityQueue.size() > 0;
        }
    }

    /**
     * Tries one priority item. If it is refused or there is no launcher, it goes back to the tail
     * of the priority queue and a normal item is tried. Example: priority [A, C], normal [B], and
     * the launcher refuses A: priority becomes [C, A], then B is offered.
     */
    public static boolean dispatchNext(MessageDispatcher dispatcher) {
        boolean dispatched = false;
        ActivityAction action = null;
        synchronized (lock) {
            if (!dispatcher.priorityQueue.isEmpty()) {
                // The item is removed under the lock, but launchInfoMessage is called after the
                // lock is released.
                action = dispatcher.priorityQueue.poll();
            }
        }
        if (action != null) {
            MessageLauncher currentLauncher = dispatcher.getLauncher();
            if (currentLauncher != null) {
                if (currentLauncher.launchInfoMessage(action, true)) {
                    dispatched = true;
                } else {
                    synchronized (lock) {
                        dispatcher.priorityQueue.add(action);
                    }
                }
            } else {
                synchronized (lock) {
                    dispatcher.priorityQueue.add(action);
                }
            }
        }

        // Short-circuit: once a priority item is launched, the normal queue is not touched in this
        // pass.
        return dispatched || dispatcher.dispatchPending();
    }

    public final boolean dispatchPending() {
        // Same rules as dispatchNext, but uses the normal queue.
        ActivityAction action;
        synchronized (lock) {
            if (!pendingQueue.isEmpty()) {
                action = pendingQueue.poll();
            } else {
                action = null;
            }
        }

        if (action != null) {
            MessageLauncher currentLauncher = getLauncher();
            if (currentLauncher == null) {
                synchronized (lock) {
                    pendingQueue.add(action);
                }
                // Returning false, here and on refusal, makes the pump repost pumpTask one second
                // later.
                return false;
            } else if (!currentLauncher.launchInfoMessage(action, false)) {
                synchronized (lock) {
                    pendingQueue.add(action);
                }
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    public final MessageLauncher getLauncher() {
        synchronized (lock) {
            return launcher != null ? launcher.get() : null;
        }
    }
}
