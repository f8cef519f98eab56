package app.chat;

import android.database.Cursor;

import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.LocalId;
import contracts.ChatSession;
import contracts.MessageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationCache {

    /**
     * Identifies a message by its timestamp and peer; peer must not be null, because equals and
     * hashCode dereference it.
     */
    public static class RecordKey {

        public long id;
        public Jid peer;

        public RecordKey(long id, Jid peer) {

            this.id = id;
            this.peer = peer;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (!(o instanceof RecordKey)) {
                return false;
            }
            final RecordKey other = (RecordKey)o;
            return (id != other.id || !peer.equals(other.peer)) ? false : true;
        }

        @Override
        public int hashCode() {

            int result = 17;
            result = 31 * result + peer.hashCode();
            // Folds the high and low 32 bits of the long id, the same mixing as Long.hashCode.
            result = 31 * result + (int)(id ^ (id >>> 32));
            return result;
        }
    }

    /**
     * Guards all four collections and the loaded flag; every read or write of them goes through
     * this lock.
     */
    public final Object lock = new Object();

    public final List<MessageItem> items = new ArrayList<MessageItem>();
    public final Map<RecordKey, ChatSession> timedItems = new HashMap<RecordKey, ChatSession>();

    public final Map<String, ChatShareItem> itemsById = new HashMap<String, ChatShareItem>();
    public final Map<LocalId, VoiceNoteMessage> itemsByKey = new HashMap<LocalId, VoiceNoteMessage>();

    public boolean loaded = false;

    public final String conversationId;

    /**
     * Constructs a new {@link app.chat.ConversationCache} for the specified conversation id.
     */
    public ConversationCache(String conversationId) {

        this.conversationId = conversationId;
    }

    public void addMessage(ChatMessageItem msg) {

        synchronized (lock) {
            // add the message the ordered list for refreshing the chat view
            final long timeMillis = msg.readAt;
            items.add(msg);

            // add the message to the timed items for updating its state
            if (timeMillis > 0) {
                // Only messages with a positive readAt are indexed by time, so ones with 0 can
                // never be found, updated or cancelled by time.
                final RecordKey key = new RecordKey(timeMillis, msg.jid);
                timedItems.put(key, msg);
            }
        }
    }

    /** Adds the item to the ordered list of messages. */
    public void addItem(MessageItem item) {

        synchronized (lock) {
            items.add(item);
        }
    }

    public void addPendingItem(ChatShareItem item) {

        synchronized (lock) {
            items.add(item);
            itemsById.put(item.shareKey, item);
        }
    }

    public void addTransferItem(VoiceNoteMessage item) {

        synchronized (lock) {
            final long timeMillis = item.timeMillis;
            items.add(item);
            itemsById.put(item.shareKey, item);
            // The item is indexed three ways; a later item with the same key, track key or time
            // and peer replaces the earlier entry in that map only.
            itemsByKey.put(item.track.getLocalId(), item);

            // add the message to the timed items for updating its state
            if (timeMillis > 0) {
                final RecordKey key = new RecordKey(timeMillis, item.peerJid);
                timedItems.put(key, item);
            }
        }
    }

    /**
     * Attempts to locate a timed item in the repository.
     *
     * @param timeMillis the time of the item in milliseconds
     * @param jid the {@link app.core2.Jid} of the peer
     * @return the timed message item or {@code null} if no such item was found
     */
    public ChatSession findTimedItem(long timeMillis, Jid jid) {

        final RecordKey key = new RecordKey(timeMillis, jid);
        synchronized (lock) {
            return timedItems.get(key);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) { return true; }
        if (!(o instanceof ConversationCache)) { return false; }

        final ConversationCache other = (ConversationCache)o;
        // Identity is the conversation id alone, consistent with hashCode; the cached messages are
        // not compared.
        return other.conversationId.equals(conversationId);
    }

    /**
     * Returns true if the message items form the repository were loaded from the database.
     */
    public boolean isLoaded() {

        synchronized (lock) {
            return loaded;
        }
    }

    /**
     * Loads the specified number of messages for the conversation from the database. The method clears the existing repository.
     *
     * @param limit the maximum number of messages to load
     */
    public final void loadFromDatabase(int limit) {

        final Cursor data = ChatDatabase.queryByUserAndKey(conversationId, limit);
        // On a null cursor the current items are kept but loaded is reset, so callers treat the
        // cache as not loaded.
        if (data == null) { // no cursor available; mark the repository as not loaded
            loaded = false;
            return;
        }

        try {
            synchronized (lock) {
                // Java locks are reentrant, so taking the same lock again here has no effect.
                synchronized (lock) {
                    itemsById.clear();
                    itemsByKey.clear();
                    timedItems.clear();
                    items.clear();
                }

                // read all records from the cursor and add a message for each to the repository
                while (data.moveToNext()) {
                    final MessageItem msg = MessageRepository.messageFromCursor(data);
                    if (msg != null) {
                        items.add(msg);

                        if (msg instanceof ChatSession) {
                            final ChatSession baseMsg = (ChatSession)msg;
                            // only message types with ordinals 3 to 13 are tracked as timed items
                            switch (msg.getMessageType().ordinal()) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13: {
                                final long timeMillis = baseMsg.getTimeMillis();
                                final Jid jid = baseMsg.getPeerJid();
                                // Records without a positive time or a peer are kept in the list
                                // but not indexed by time.
                                if (timeMillis > 0 && jid != null) {
                                    final RecordKey key = new RecordKey(timeMillis, jid);
                                    timedItems.put(key, baseMsg);
                                }
                                break;
                            }
                            default:
                                break;
                            }
                        }

                        if (msg instanceof ChatShareItem) {
                            final ChatShareItem msgItem = (ChatShareItem)msg;
                            itemsById.put(msgItem.shareKey, msgItem);

                            if (msg instanceof VoiceNoteMessage) {
                                final VoiceNoteMessage noteMsg = (VoiceNoteMessage)msgItem;
                                itemsByKey.put(noteMsg.track.getLocalId(), noteMsg);
                            }
                        }
                    }
                }
                // Set only after every row was read; an exception while reading leaves loaded
                // unchanged, though the cursor is still closed.
                loaded = true;
            }
        } finally {
            data.close();
        }
    }

    /**
     * Clears all existing messages and reloads the messages for this conversation from the database.
     */
    public void reloadFromDatabase() {

        synchronized (lock) {
            final int size = items.size();
            // Reloads at least 50 messages, or as many as are currently shown if more, e.g. 120
            // items reloads 120; the lock is held across the whole reload.
            loadFromDatabase(size < 50 ? 50 : size);
        }
    }

    @Override
    public int hashCode() {

        return conversationId.hashCode();
    }

    /**
     * Attempts to locate a timed item in the repository and cancels it.
     *
     * @param timeMillis the time of the item in milliseconds
     * @param jid the {@link app.core2.Jid} of the peer
     * @return {@code true} if an item with the specified parameters was cancelled, else {@code false}
     */
    public boolean cancelTimedItem(long timeMillis, Jid jid) {

        final RecordKey key = new RecordKey(timeMillis, jid);
        synchronized (lock) {
            final ChatSession msg = timedItems.get(key);
            if (msg != null) {
                // The item loses its sequence id and is dropped from the time index but stays in
                // the ordered list.
                msg.setTimeMillis(0L);
                timedItems.remove(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Attempts to locate a timed item in the repository and updates its delivery state.
     *
     * @param timeMillis the time of the item in milliseconds
     * @param jid the {@link app.core2.Jid} of the peer
     * @param state the new {@link MessageItem.MessageState} to set
     * @return {@code true} if an item with the specified parameters was found, else {@code false}
     */
    public boolean updateTimedItem(long timeMillis, Jid jid, MessageItem.MessageState state) {

        final RecordKey key = new RecordKey(timeMillis, jid);
        synchronized (lock) {
            final ChatSession msg = timedItems.get(key);
            if (msg != null) {
                msg.setState(state);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets all pending share items to failed.
     */
    public void failPendingItems() {

        synchronized (lock) {
            // Only in-progress transfers are changed; finished or already failed items keep their
            // state and progress.
            for (ChatShareItem item : itemsById.values()) {
                if (item.state == ChatShareItem.ShareState.DOWNLOADING) {
                    item.progress = 0;
                    item.state = ChatShareItem.ShareState.DOWNLOAD_FAILED;
                } else if (item.state == ChatShareItem.ShareState.SENDING) {
                    item.progress = 0;
                    item.state = ChatShareItem.ShareState.SEND_FAILED;
                }
            }
        }
    }

    public void updateItemStatus(String key, ChatShareItem.ShareState state, int progress) {

        synchronized (lock) {
            // Unknown keys are ignored silently.
            final ChatShareItem item = itemsById.get(key);
            if (item != null) {
                item.progress = progress;
                item.state = state;
            }
        }
    }
}
