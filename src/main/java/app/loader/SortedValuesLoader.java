/*
 * Returns ContactRepository's contacts sorted with ContactListLoader.contactComparator; an empty
 * repository gives an empty, non-null list.
 */
package app.loader;

import app.chat.ContactItem;
import app.chat.ContactListLoader;
import app.chat.ContactRepository;
import app.loader.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SortedValuesLoader extends Loader<List<ContactItem>> {
    public SortedValuesLoader(int i, LoaderCallbacks callbacks) {
        super(i, callbacks);
    }

    @Override
    public List<ContactItem> loadInBackground() {
        ArrayList<ContactItem> data = new ArrayList();
        ArrayList snapshot = new ArrayList();
        ContactRepository instance = ContactRepository.INSTANCE;
        synchronized (instance.lock) {
            // The values are copied under the repository lock; when the map is empty the preset
            // empty snapshot is kept, so data stays empty.
            if (!instance.contacts.isEmpty()) {
                snapshot = new ArrayList(instance.contacts.values());
            }
        }
        data.addAll(snapshot);
        // Sorting runs after the lock is released, on this loader's own list.
        Collections.sort(data, ContactListLoader.contactComparator);
        return data;
    }
}
