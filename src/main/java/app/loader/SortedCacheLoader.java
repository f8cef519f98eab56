/*
 * Returns copies of all ChatEntry values in ChatEntryStore, sorted by ChatEntry's natural
 * ordering.
 */
package app.loader;

import app.chat.entry.ChatEntry;
import app.chat.entry.ChatEntryStore;
import app.loader.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedCacheLoader extends Loader<List<ChatEntry>> {
    public SortedCacheLoader(int loaderId, LoaderCallbacks listener) {
        super(loaderId, listener);
    }

    @Override
    public List<ChatEntry> loadInBackground() {
        ChatEntryStore entryStore = ChatEntryStore.INSTANCE;
        ArrayList<ChatEntry> data = new ArrayList();
        synchronized (entryStore.lock) {
            // Entries are read by key while the store lock is held, and keys whose value is null
            // are skipped.
            for (String entryKey : entryStore.entries.keySet()) {
                ChatEntry chatEntry = entryStore.entries.get(entryKey);
                if (chatEntry != null) {
                    data.add(chatEntry.copy());
                }
            }
        }
        // Sorting happens after the lock is released, so the store is not held during the sort.
        Collections.sort(data);
        return data;
    }
}
