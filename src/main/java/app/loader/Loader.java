/*
 * Base class for the background loads. LoaderManager queues start and forced-load tasks on
 * scheduler, and each task calls executeLoad. executeLoad submits loadInBackground to the
 * single-thread executor, blocks until it finishes and posts the result to the main-thread handler
 * as a ResultDelivery. Each loader owns its own executor, scheduler and handler, and destroyLoader
 * shuts all of them down.
 */
package app.loader;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class Loader<D> {
    /**
     * Pending start or forced-load task; scheduleForceLoad merges new requests into it while its
     * delay is still positive.
     */
    public ScheduledFuture<?> delayedLoad;
    public Future<D> loadTask;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    public int id;
    /**
     * Held weakly so a loader never keeps its callbacks alive; once they are collected, results
     * are dropped.
     */
    public WeakReference<LoaderManager.LoaderCallbacks<D>> listenerRef;

    public Loader(int i, LoaderManager.LoaderCallbacks<D> listener) {
        this.id = i;
        this.listenerRef = new WeakReference<>(listener);
    }

    public static void executeLoad(Loader loader, int resultCode) {
        Future future;
        Future previousTask = loader.loadTask;
        // A load that is still running is not restarted; the request is dropped, not queued.
        if (previousTask == null || previousTask.isDone()) {
            try {
                future = loader.executor.submit(new LoadCallable(loader));
                loader.loadTask = future;
                try {
                    // Waits for the background load, then hands the result to the main thread.
                    Object result = future.get();
                    loader.handler.post(new ResultDelivery(loader, result, resultCode));
                } catch (InterruptedException e) {
                    loader.loadTask.cancel(true);
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                }
                loader.handler.post(new ResultDelivery(loader, null, 4));
            } catch (RejectedExecutionException e) {
                // The executor has been shut down.
            }
        }
    }

    public abstract D loadInBackground();
}
