/*
 * Fetches SwipeRepository's unswiped profiles on the loader's background executor and returns that
 * list unchanged, without filtering or sorting it.
 */
package app.loader;

import app.chat.SwipeRepository;
import app.loader.LoaderManager.LoaderCallbacks;

import java.util.List;

public final class DefaultLoader extends Loader<List<?>> {
    public DefaultLoader(int i, LoaderCallbacks callbacks) {
        super(i, callbacks);
    }

    @Override
    public List<?> loadInBackground() {
        SwipeRepository.Companion companion = SwipeRepository.companion;
        return SwipeRepository.INSTANCE.getUnswipedProfiles();
    }
}
