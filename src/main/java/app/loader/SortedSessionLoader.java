/*
 * Returns the copy() results of every non-null FastlaneManager entry, sorted by FastlaneEntry's
 * natural order.
 */
package app.loader;

import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;
import app.loader.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedSessionLoader extends Loader<List<FastlaneEntry>> {
    public SortedSessionLoader(int i, LoaderCallbacks callbacks) {
        super(i, callbacks);
    }

    @Override
    public List<FastlaneEntry> loadInBackground() {
        FastlaneManager manager = FastlaneManager.INSTANCE;
        List<FastlaneEntry> entries = new ArrayList();
        // The manager lock is held only while the values are copied out; the sort below runs on
        // the loader's own list without it.
        synchronized (manager.lock) {
            for (FastlaneEntry entry : manager.entriesById.values()) {
                if (entry != null) {
                    entries.add(entry.copy());
                }
            }
        }
        Collections.sort(entries);
        return entries;
    }
}
