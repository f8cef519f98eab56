/*
 * Wraps a loader's loadInBackground in a Callable for the loader's executor, first lowering the
 * worker thread to Android's background priority.
 */
package app.loader;

import android.os.Process;

import java.util.concurrent.Callable;

public class LoadCallable<D> implements Callable<D> {
    public final Loader<D> loader;

    public LoadCallable(Loader<D> loader) {
        this.loader = loader;
    }

    @Override
    public D call() {
        Process.setThreadPriority(10);
        return this.loader.loadInBackground();
    }
}
