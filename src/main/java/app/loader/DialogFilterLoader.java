/*
 * Builds a MatchesAdapter.MatchGroup from ContactRepository's contacts after dropping those
 * flagged as visible only in chats and those of type INVITE.
 */
package app.loader;

import app.adapters.MatchesAdapter;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.loader.LoaderManager.LoaderCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogFilterLoader extends Loader<MatchesAdapter.MatchGroup> {
    public DialogFilterLoader(int i, LoaderCallbacks callbacks) {
        super(i, callbacks);
    }

    @Override
    public MatchesAdapter.MatchGroup loadInBackground() {
        List<ContactItem> list;
        ContactRepository instance = ContactRepository.INSTANCE;
        // The values are copied into a new list while the repository lock is held, so the removals
        // below change only this loader's list, never the shared map.
        synchronized (instance.lock) {
            list = new ArrayList(instance.contacts.values());
        }

        Iterator<ContactItem> it = list.iterator();
        while (it.hasNext()) {
            ContactItem contact = it.next();
            if (contact.onlyVisibleInChats || contact.contactType == ContactItem.ContactType.INVITE) {
                it.remove();
            }
        }
        return new MatchesAdapter.MatchGroup(list);
    }
}
