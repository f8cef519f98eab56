/*
 * Runnable that LoaderManager.scheduleForceLoad queues 50 ms ahead; when it fires, it runs
 * Loader.executeLoad with the result code of the request that scheduled it.
 */
package app.loader;

public class DelayedLoadTask implements Runnable {
    public final Loader loader;
    public final int resultCode;

    public DelayedLoadTask(Loader loader, int resultCode) {
        this.loader = loader;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        Loader.executeLoad(this.loader, this.resultCode);
    }
}
