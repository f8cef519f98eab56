/*
 * Loads the message thread named by key from MessageRepository. It returns a copy of the cached
 * items, or, when the cache is empty, fills the cache from the database first.
 */
package app.loader;

import app.chat.ConversationCache;
import app.chat.MessageRepository;
import app.loader.LoaderManager.LoaderCallbacks;
import contracts.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class KeyedLoader extends Loader<List<MessageItem>> {
    public String key;

    public KeyedLoader(int loaderId, LoaderCallbacks<List<MessageItem>> listener, String key) {
        super(loaderId, listener);
        this.key = key;
    }

    @Override
    public List<MessageItem> loadInBackground() {
        List<MessageItem> snapshot;

        ConversationCache cache = MessageRepository.INSTANCE.getThread(this.key);
        // An unknown key yields an empty list rather than null, so ResultDelivery still passes it
        // to the listener.
        if (cache != null) {
            synchronized (cache.lock) {
                if (!cache.items.isEmpty()) {
                    return new ArrayList<>(cache.items);
                }
            }

            // Nothing cached yet: load up to 50 items first.
            synchronized (cache.lock) {
                // Loading and copying happen under one lock hold, so the returned list matches
                // what loadFromDatabase left in the cache.
                cache.loadFromDatabase(50);
                snapshot = new ArrayList<>(cache.items);
            }

            return snapshot;
        }
        return new ArrayList();
    }
}
