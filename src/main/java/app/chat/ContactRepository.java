package app.chat;

import android.content.ContentValues;
import android.database.Cursor;

import app.adapters.MatchesAdapter;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.Triple;
import app.loader.LoaderManager;

import contracts.ContentHolder;
import contracts.ContentObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The roster: contacts by jid, stored per local user in the Contact table. It is the loader
 * manager of the matches list (loader id -1) and tells its listeners of every contact change; as a
 * listener of MessageRepository it keeps the contacts' unread flags.
 */
public final class ContactRepository extends LoaderManager<MatchesAdapter.MatchGroup> implements ContentObserver {
    public static final ContactRepository INSTANCE = new ContactRepository();

    /** Guards contacts. */
    public final Object lock = new Object();
    public final Map<Jid, ContactItem> contacts = new LinkedHashMap<>();
    public final List<ContentObserver> listeners = new CopyOnWriteArrayList<>();
    /** Set by ConnectionManager; refresh(false) reloads only while it is set. */
    public volatile boolean refreshPending;
    /** False while MessageQueue holds back the robot contacts of a roster sync. */
    public volatile boolean syncComplete;

    public void addListener(ContentObserver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLoader(ContentObserver loader) {
        addListener(loader);
    }

    /**
     * Reloads the matches list and tells the listeners; contact is null when many changed.
     */
    private void notifyContactsChanged(ContactItem contact) {
        scheduleForceLoad(-1, 0);
        for (ContentObserver listener : listeners) {
            listener.onContentChanged(new ContentHolder<ContactItem>(contact, ContentHolder.ItemType.CONTACT));
        }
    }

    public void refresh(boolean force) {
        if (force || refreshPending) {
            refreshPending = false;
            notifyContactsChanged(null);
        }
    }

    public ContactItem getContact(Jid jid) {
        synchronized (lock) {
            return contacts.get(jid);
        }
    }

    /**
     * Reads the user's contacts from the database, replacing those in memory.
     */
    public void loadContacts() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        Cursor cursor = ChatDatabase.db.query("Contact", null, "localUserId = ?", new String[]{user.jid}, null, null, null);
        try {
            synchronized (lock) {
                contacts.clear();
                while (cursor.moveToNext()) {
                    ContactItem contact = ContactItem.fromCursor(cursor);
                    if (contact != null) {
                        contacts.put(contact.jid, contact);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        notifyContactsChanged(null);
    }

    private void saveContact(Jid user, ContactItem contact) {
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("jid", contact.jid.jid);
        values.put("displayName", contact.displayName);
        values.put("imageId", contact.imageId);
        values.put("statusMessage", contact.statusMessage);
        values.put("groupName", contact.groupName);
        values.put("contactType", contact.contactType.name());
        values.put("rosterReceived", 1);
        values.put("isHidden", contact.hidden);
        values.put("onlyVisibleInChats", contact.onlyVisibleInChats);
        values.put("contactOrderingKey", contact.orderingKey);
        values.put("matchedEpochTime", contact.matchedEpochTime);
        values.put("gender", contact.gender != null ? contact.gender.code : -1);
        values.put("starLevel", contact.starLevel);
        ChatDatabase.updateOrInsert("Contact", values, "localUserId = ? AND jid = ?", new String[]{user.jid, contact.jid.jid});
    }

    /**
     * Keeps the contact, replacing one with the same jid; save also writes it to the database.
     */
    public void storeContact(ContactItem contact, boolean save, boolean notify) {
        synchronized (lock) {
            contacts.put(contact.jid, contact);
        }
        Jid user = AppUtils2.getCurrentUser();
        if (save && user != null) {
            saveContact(user, contact);
        }
        if (notify) {
            notifyContactsChanged(contact);
        }
    }

    public void removeContact(Jid jid, boolean notify) {
        ContactItem contact;
        synchronized (lock) {
            contact = contacts.remove(jid);
        }
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            ChatDatabase.db.delete("Contact", "localUserId = ? AND jid = ?", new String[]{user.jid, jid.jid});
        }
        if (notify && contact != null) {
            notifyContactsChanged(contact);
        }
    }

    /**
     * The unmatch: the contact goes from the list and the database.
     */
    public void removeContactDeferred(Jid jid) {
        removeContact(jid, true);
    }

    public void removeContactAsync(Jid jid) {
        BackgroundExecutor.INSTANCE.execute(new DeferredSaveTask(this, jid));
    }

    public void updatePresence(ContactItem.Presence presence, Jid jid, long lastOnline) {
        ContactItem contact = getContact(jid);
        if (contact != null) {
            contact.presence = presence;
            contact.lastUpdate = lastOnline;
            notifyContactsChanged(contact);
        }
    }

    public void setAllOffline() {
        synchronized (lock) {
            for (ContactItem contact : contacts.values()) {
                contact.presence = ContactItem.Presence.OFFLINE;
            }
        }
        notifyContactsChanged(null);
    }

    /**
     * The contacts of one type are replaced by the given ones, which are then given their
     * presences.
     */
    private void replaceContacts(ContactItem.ContactType type, ArrayList<ContactItem> newContacts,
                                 ArrayList<Triple<Jid, ContactItem.Presence, Long>> presences) {
        Jid user = AppUtils2.getCurrentUser();
        List<ContactItem> removed = new ArrayList<>();
        synchronized (lock) {
            for (ContactItem contact : new ArrayList<>(contacts.values())) {
                if (contact.contactType == type && !newContacts.contains(contact)) {
                    contacts.remove(contact.jid);
                    removed.add(contact);
                }
            }
            for (ContactItem contact : newContacts) {
                contacts.put(contact.jid, contact);
            }
            for (Triple<Jid, ContactItem.Presence, Long> presence : presences) {
                ContactItem contact = contacts.get(presence.first);
                if (contact != null) {
                    contact.presence = presence.second;
                    contact.lastUpdate = presence.third;
                }
            }
        }
        if (user != null) {
            for (ContactItem contact : removed) {
                ChatDatabase.db.delete("Contact", "localUserId = ? AND jid = ?", new String[]{user.jid, contact.jid.jid});
            }
            for (ContactItem contact : newContacts) {
                saveContact(user, contact);
            }
        }
        notifyContactsChanged(null);
    }

    public void replaceFullContacts(ArrayList<ContactItem> newContacts, ArrayList<Triple<Jid, ContactItem.Presence, Long>> presences) {
        replaceContacts(ContactItem.ContactType.FULL, newContacts, presences);
    }

    public void replaceRobotContacts(ArrayList<ContactItem> newContacts, ArrayList<Triple<Jid, ContactItem.Presence, Long>> presences) {
        replaceContacts(ContactItem.ContactType.ROBOT, newContacts, presences);
    }

    /**
     * Writes one changed field of a roster entry; an unknown contact is skipped.
     */
    public void applyProfileUpdate(MessageQueue.ProfileUpdate update) {
        ContactItem contact = getContact(update.jid);
        if (contact == null) {
            return;
        }
        switch (update.field) {
            case GROUP_NAME:
                contact.groupName = update.value;
                break;
            case DISPLAY_NAME:
                contact.displayName = update.value;
                break;
            case STATUS_TEXT:
                contact.statusMessage = update.value;
                break;
            case PROFILE_IMAGE_ID:
                contact.imageId = update.value;
                break;
            case STAR_LEVEL:
                contact.starLevel = Integer.parseInt(update.value);
                break;
        }
        storeContact(contact, true, true);
    }

    /**
     * The changes MessageQueue held back while the roster sync was suspended.
     */
    public void applyContactBatch(ArrayList<MessageQueue.ProfileUpdate> updates, ArrayList<ContactItem> newContacts,
                                  ArrayList<Jid> removals, ArrayList<Triple<Jid, ContactItem.Presence, Long>> presences) {
        for (ContactItem contact : newContacts) {
            storeContact(contact, true, false);
        }
        for (MessageQueue.ProfileUpdate update : updates) {
            applyProfileUpdate(update);
        }
        for (Jid jid : removals) {
            removeContact(jid, false);
        }
        for (Triple<Jid, ContactItem.Presence, Long> presence : presences) {
            updatePresence(presence.second, presence.first, presence.third);
        }
        notifyContactsChanged(null);
    }

    /**
     * A profile change announced by the server: the contact takes the new value and shows the
     * update as unseen.
     */
    public void applyUpdate(Jid jid, ChatUpdateItem.UpdateType type, String value) {
        ContactItem contact = getContact(jid);
        if (contact == null) {
            return;
        }
        switch (type) {
            case PROFILE_PIC:
                contact.imageId = value;
                break;
            case STATUS:
                contact.statusMessage = value;
                break;
            case DISPLAY_NAME:
                contact.displayName = value;
                break;
            default:
                break;
        }
        UnreadState state = contact.unreadState.copy();
        state.hasUpdate = true;
        state.updateType = type;
        contact.updateUnreadState(state);
        storeContact(contact, true, true);
    }

    /**
     * A new message marks its contact unread until the conversation is read.
     */
    @Override
    public void onContentChanged(ContentHolder<?> holder) {
        if (holder.itemType != ContentHolder.ItemType.MESSAGE_PRIVATE) {
            return;
        }
        ContactItem contact = getContact(new Jid((String) holder.item));
        if (contact != null) {
            UnreadState state = contact.unreadState.copy();
            state.hasUnread = MessageRepository.INSTANCE.chatTags.contains(holder.item);
            if (contact.updateUnreadState(state)) {
                notifyContactsChanged(contact);
            }
        }
    }
}
