package app.loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one loader per id; the map's small capacity and concurrency level of 2 suit a few loaders
 * used by a few threads.
 */
public class LoaderManager<D> {
    public Map<Integer, Loader<D>> loaders = new ConcurrentHashMap(4, 0.9f, 2);

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int loaderId);

        void onLoaderFinished(int loaderId, D data, int resultCode);
    }

    /**
     * Removing the loader first stops later scheduleForceLoad calls from finding it. The running
     * load is cancelled, pending deliveries are dropped and both executors are stopped.
     */
    public void destroyLoader(int loaderId) {
        Loader loader = this.loaders.remove(loaderId);
        if (loader != null) {
            Future future = loader.loadTask;
            if (future != null) {
                future.cancel(true);
            }
            loader.handler.removeCallbacksAndMessages(null);
            loader.executor.shutdown();
            loader.scheduler.shutdownNow();
        }
    }

    /**
     * A forced load runs 50 ms later. Requests made while one is still pending are merged into it,
     * and only that first request's result code is used; one that has started has read its data
     * already, so a request then gets a load of its own.
     */
    public void scheduleForceLoad(int loaderId, int resultCode) {
        Loader loader = this.loaders.get(loaderId);
        if (loader != null) {
            ScheduledFuture scheduledFuture = loader.delayedLoad;
            if (scheduledFuture == null || scheduledFuture.getDelay(TimeUnit.MILLISECONDS) <= 0) {
                try {
                    loader.delayedLoad = loader.scheduler.schedule(new DelayedLoadTask(loader, resultCode), 50, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    // The loader was destroyed in the meantime.
                }
            }
        }
    }

    /**
     * The screens' names for initLoader and destroyLoader.
     */
    public void registerCallbacks(int loaderId, LoaderCallbacks<D> callbacks) {
        initLoader(loaderId, callbacks);
    }

    public void unregisterCallbacks(int loaderId) {
        destroyLoader(loaderId);
    }

    /**
     * Reuses the loader for this id when one exists, otherwise creates and registers a new one. A
     * load starts at once unless a load is already scheduled.
     */
    public void initLoader(int loaderId, LoaderCallbacks<D> callbacks) {
        Loader<D> loader = this.loaders.get(loaderId);
        if (loader == null) {
            loader = callbacks.onCreateLoader(loaderId);
            this.loaders.put(loaderId, loader);
        }
        ScheduledFuture scheduledFuture = loader.delayedLoad;
        if (scheduledFuture == null || scheduledFuture.isDone()) {
            // Unlike scheduleForceLoad, this call does not catch rejection, so using an id whose
            // loader was destroyed while still referenced would throw.
            loader.delayedLoad = loader.scheduler.schedule(new LoadStartTask(loader), 0, TimeUnit.MILLISECONDS);
        }
    }
}
