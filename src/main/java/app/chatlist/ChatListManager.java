package app.chatlist;

import android.database.Cursor;

import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.chat.entry.ChatEntry;
import app.chat.entry.ChatEntryStore;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.DatabaseQueries;
import app.core2.Jid;

import contracts.ContentHolder;
import contracts.ContentObserver;
import contracts.MessageItem;

import models.chat.ActiveChatEntry;
import models.chat.ContentEvent;

/**
 * Keeps the active chats list: it reads the user's chats from the ActiveChat table and, as a
 * listener of the message and contact repositories, adds and updates their rows; every change
 * reloads the list.
 */
public final class ChatListManager implements ContentObserver {
    public static final ChatListManager INSTANCE = new ChatListManager();

    /**
     * Reads each active chat with its newest item other than an update; the message repository
     * loads first when a new account left it unloaded.
     */
    public void initialize() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        if (!MessageRepository.INSTANCE.loaded) {
            MessageRepository.INSTANCE.loadMessages();
        }
        Cursor cursor = ChatDatabase.db.rawQuery(DatabaseQueries.SELECT_ACTIVE_CHATS_WITH_SHARES,
                new String[]{user.jid, MessageRepository.MessageType.UPDATE.name(), user.jid});
        ChatEntryStore store = ChatEntryStore.INSTANCE;
        try {
            synchronized (store.lock) {
                while (cursor.moveToNext()) {
                    String chatId = ChatDatabase.getStringOrDefault(cursor, "chatId", null);
                    MessageItem lastMessage = MessageRepository.messageFromCursor(cursor);
                    store.entries.put(chatId, new ActiveChatEntry(chatId, ContactRepository.INSTANCE.getContact(new Jid(chatId)),
                            lastMessage));
                }
            }
        } finally {
            cursor.close();
        }
        ContentEvent.INSTANCE.scheduleForceLoad(-1, 0);
    }

    public void clear() {
        ChatEntryStore store = ChatEntryStore.INSTANCE;
        synchronized (store.lock) {
            store.entries.clear();
        }
        ContentEvent.INSTANCE.scheduleForceLoad(-1, 0);
    }

    /**
     * Takes the conversation's newest item and contact into its row; a conversation without a row
     * gets one.
     */
    public void refreshConversation(String jid) {
        ContactItem contact = ContactRepository.INSTANCE.getContact(new Jid(jid));
        MessageItem lastMessage = MessageRepository.INSTANCE.lastMessages.get(jid);
        ChatEntryStore store = ChatEntryStore.INSTANCE;
        synchronized (store.lock) {
            ActiveChatEntry entry = (ActiveChatEntry) store.entries.get(jid);
            if (entry == null) {
                store.entries.put(jid, new ActiveChatEntry(jid, contact, lastMessage));
            } else {
                entry.contact = contact;
                if (lastMessage != null) {
                    entry.lastMessage = lastMessage;
                }
            }
        }
        ContentEvent.INSTANCE.scheduleForceLoad(-1, 0);
    }

    /**
     * A new item refreshes its conversation's row; a contact change refreshes the rows of that
     * contact, or of every contact when no one contact is named.
     */
    @Override
    public void onContentChanged(ContentHolder<?> holder) {
        if (holder.itemType == ContentHolder.ItemType.MESSAGE_PRIVATE) {
            refreshConversation((String) holder.item);
        } else if (holder.itemType == ContentHolder.ItemType.CONTACT) {
            ContactItem contact = (ContactItem) holder.item;
            ChatEntryStore store = ChatEntryStore.INSTANCE;
            synchronized (store.lock) {
                for (ChatEntry entry : store.entries.values()) {
                    if (contact == null || contact.jid.jid.equals(entry.jid)) {
                        ((ActiveChatEntry) entry).contact = ContactRepository.INSTANCE.getContact(new Jid(entry.jid));
                    }
                }
            }
            ContentEvent.INSTANCE.scheduleForceLoad(-1, 0);
        }
    }
}
