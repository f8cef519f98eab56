/*
 * Carries one load result and its code to the loader's listener. Loader.executeLoad posts it to
 * the main-thread handler, so onLoaderFinished runs on the main thread with the loader's id.
 */
package app.loader;

public class ResultDelivery<D> implements Runnable {
    public final Loader<D> loader;
    public final D result;
    public final int resultCode;

    public ResultDelivery(Loader<D> loader, D result, int resultCode) {
        this.loader = loader;
        this.result = result;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        D value = this.result;
        // Null results and listeners that were collected are skipped.
        if (value != null && this.loader.listenerRef.get() != null) {
            this.loader.listenerRef.get().onLoaderFinished(this.loader.id, this.result, this.resultCode);
        }
    }
}
