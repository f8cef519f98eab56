/*
 * Runnable that initLoader schedules with no delay to run a load, always with result code 5.
 */
package app.loader;

public class LoadStartTask implements Runnable {
    public final Loader loader;

    public LoadStartTask(Loader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Loader.executeLoad(this.loader, 5);
    }
}
