package app.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.LruCache;

import app.commands.CommandProtocol;
import app.commands.EventLogger;
import app.core.GoApplication;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.DatabaseQueries;
import app.core2.Jid;
import app.loader.LoaderManager;
import app.voice.LocalId;

import chat.unseen.UnseenChatsTracker;

import contracts.ChatEventListener;
import contracts.ContentHolder;
import contracts.ContentObserver;
import contracts.MessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat model: receives messages, receipts, voice notes and updates from the command handlers,
 * stores them, keeps the cached conversations and sends what the user writes (M2, M2RE, M2V). It
 * is the loader manager of the open chat's message list (loader id 1).
 */
public final class MessageRepository extends LoaderManager<List<MessageItem>> implements RetryScheduler.RetryListener {
    public static final MessageRepository INSTANCE = new MessageRepository();

    /**
     * The ordinals are the view types of the chat rows; ChatUpdateItem relies on UPDATE being 2.
     * Stored by name in Message.msgType.
     */
    public enum MessageType {
        CHAT_RECEIVED, CHAT_SENT, UPDATE, SHARE_RECEIVED, SHARE_SENT, VOICE_NOTE_RECEIVED, VOICE_NOTE_SENT
    }

    /**
     * A chat whose informational messages are dropped once the chats tab shows again.
     */
    public static final class PendingEntry {
        public final String id;

        public PendingEntry(String id) {
            this.id = id;
        }
    }

    /** An unsent message or upload is not tried again sooner than this. */
    private static final long RETRY_MILLIS = 30000L;

    /** Share key to conversation id, for shares looked up by key alone. */
    public static final Map<String, String> resolvedJids = new ConcurrentHashMap<>();
    public static final Map<String, String> typeNames = new ConcurrentHashMap<>();
    /** Voice notes waiting for their upload and M2V; guarded by the list itself. */
    public static final List<ChatShareItem> pendingShares = new ArrayList<>();

    /** Guards threadCache, pendingEntry and entries; lock is the same object. */
    public final Object chatLock = new Object();
    public final Object lock = chatLock;
    /** Guards message inserts, polls and sendBackoffs. */
    public final Object messageLock = new Object();
    /** Guards uploadBackoffs. */
    public final Object uploadLock = new Object();

    public final LruCache<String, ConversationCache> threadCache = new LruCache<>(16);
    public final LruCache<String, ConversationCache> conversations = threadCache;
    /** Conversations that already count as unread. */
    public final Set<String> chatTags = Collections.synchronizedSet(new HashSet<String>());
    /** The last typing event of each conversation. */
    public final Map<String, ContentHolder.ItemType> chatStates = new ConcurrentHashMap<>();
    /** The newest item of each conversation. */
    public final Map<String, MessageItem> lastMessages = new ConcurrentHashMap<>();
    /** Sequence id of an unsent message to the time it may be sent again. */
    public final Map<Long, Long> sendBackoffs = new HashMap<>();
    /** Share key of a voice note to the time its upload may start again. */
    public final Map<String, Long> uploadBackoffs = new HashMap<>();
    public final Map<String, PendingEntry> entries = new HashMap<>();
    public PendingEntry pendingEntry;
    public volatile boolean loaded;
    /** The conversation the chat screen shows, or null. */
    public volatile String activeThreadId;

    public final List<ContentObserver> listeners = new CopyOnWriteArrayList<>();

    /**
     * The repository polls for unsent messages once RetryScheduler has saved a new id range.
     */
    private MessageRepository() {
        RetryScheduler.INSTANCE.listener = this;
    }

    public void addListener(ContentObserver listener) {
        listeners.add(listener);
    }

    /**
     * Typing events are also kept per conversation in chatStates.
     */
    public void notifyListeners(ContentHolder<String> holder) {
        if (holder.itemType == ContentHolder.ItemType.TYPING_START || holder.itemType == ContentHolder.ItemType.TYPING_STOP) {
            chatStates.put(holder.item, holder.itemType);
        }
        for (ContentObserver listener : listeners) {
            listener.onContentChanged(holder);
        }
    }

    public void clearAllTags() {
        chatTags.clear();
    }

    /**
     * Reloads the open chat's list; loaderId is the chat screen's loader.
     */
    public void notifyChange(int loaderId, int resultCode) {
        scheduleForceLoad(loaderId, resultCode);
    }

    public ConversationCache getConversation(String conversationId) {
        synchronized (chatLock) {
            return threadCache.get(conversationId);
        }
    }

    public ConversationCache getThread(String conversationId) {
        return getConversation(conversationId);
    }

    /**
     * The chat screen shows the conversation: it becomes the active one and is cached, empty until
     * its loader reads it. Setting activeThreadId to null closes it.
     */
    public ConversationCache openConversation(String conversationId) {
        activeThreadId = conversationId;
        synchronized (chatLock) {
            ConversationCache conversation = threadCache.get(conversationId);
            if (conversation == null) {
                conversation = new ConversationCache(conversationId);
                threadCache.put(conversationId, conversation);
            }
            return conversation;
        }
    }

    public String getConversationId(String shareKey) {
        return resolvedJids.get(shareKey);
    }

    public boolean isConversationOpen(String conversationId) {
        return conversationId != null && conversationId.equals(activeThreadId);
    }

    public ConversationCache getActiveThread() {
        String id = activeThreadId;
        return id != null ? getConversation(id) : null;
    }

    /**
     * True only for the first unread item of a conversation that is not open.
     */
    public boolean shouldCountUnread(String conversationId) {
        return !isConversationOpen(conversationId) && chatTags.add(conversationId);
    }

    public boolean isFirstUnread(String conversationId) {
        return shouldCountUnread(conversationId);
    }

    /**
     * Adds the new unread conversations to the chats tab badge; the message count is not kept.
     */
    public void updateUnreadCounts(int chats, int messages) {
        UnseenChatsTracker.INSTANCE.addUnseen(chats);
    }

    public void incrementUnreadCounts(int chats, int messages) {
        updateUnreadCounts(chats, messages);
    }

    /**
     * Records the item as the conversation's newest and tells the listeners.
     */
    public void storeMessage(String conversationId, MessageItem item) {
        lastMessages.put(conversationId, item);
        notifyListeners(new ContentHolder<String>(conversationId, ContentHolder.ItemType.MESSAGE_PRIVATE));
    }

    public void notifyMessageAdded(String conversationId, MessageItem item) {
        storeMessage(conversationId, item);
        if (isConversationOpen(conversationId)) {
            notifyChange(1, 1);
        }
    }

    public void notifyShareReceived(String conversationId, ChatShareItem item) {
        notifyMessageAdded(conversationId, item);
    }

    /**
     * Builds the item of a Message row joined with its Share row, or null for a row it cannot read.
     */
    public static MessageItem messageFromCursor(Cursor cursor) {
        MessageType type;
        MessageItem.MessageState state;
        try {
            type = MessageType.valueOf(ChatDatabase.getStringOrDefault(cursor, "msgType", null));
            state = MessageItem.MessageState.valueOf(ChatDatabase.getStringOrDefault(cursor, "msgState", null));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        long rowId = ChatDatabase.getLongOrDefault(cursor, "_id", -1L);
        String chatId = ChatDatabase.getStringOrDefault(cursor, "chatId", null);
        long timestamp = ChatDatabase.getLongOrDefault(cursor, "timestamp", 0L);
        long messageId = ChatDatabase.getLongOrDefault(cursor, "messageId", 0L);
        Jid peer = new Jid(chatId);
        switch (type) {
            case CHAT_RECEIVED:
            case CHAT_SENT:
                return new ChatMessageItem(rowId, chatId, peer, ChatDatabase.getStringOrDefault(cursor, "messageText", ""),
                        timestamp, type, state, messageId);
            case UPDATE:
                return new ChatUpdateItem(chatId, new Jid(ChatDatabase.getStringOrDefault(cursor, "senderId", chatId)), timestamp,
                        ChatUpdateItem.UpdateType.valueOf(ChatDatabase.getStringOrDefault(cursor, "updateType", null)),
                        ChatDatabase.getStringOrDefault(cursor, "updateDetail", null), state);
            default:
                String shareId = ChatDatabase.getStringOrDefault(cursor, "shareId", null);
                ChatShareItem.ShareState shareState = ChatShareItem.ShareState.valueOf(
                        ChatDatabase.getStringOrDefault(cursor, "shareState", ChatShareItem.ShareState.NEW_OFFER.name()));
                String length = ChatDatabase.getStringOrDefault(cursor, "length", "0");
                String filePath = ChatDatabase.getStringOrDefault(cursor, "filePath", null);
                if (AppUtils2.isNotEmpty(shareId)) {
                    resolvedJids.put(shareId, chatId);
                }
                if (type == MessageType.SHARE_RECEIVED || type == MessageType.SHARE_SENT) {
                    return new ChatShareItem(rowId, chatId, shareId, peer, timestamp, AppUtils.formatDate(timestamp),
                            AppUtils.formatDateForFile(timestamp),
                            ChatShareItem.ShareType.fromCode(ChatDatabase.getStringOrDefault(cursor, "shareType", ChatShareItem.ShareType.FILE.getCode())),
                            length, shareState, state, type, filePath, ChatDatabase.getStringOrDefault(cursor, "thumbFilename", null),
                            0, false, 0);
                }
                return new VoiceNoteMessage(rowId, chatId, shareId,
                        new LocalId(ChatDatabase.getStringOrDefault(cursor, "voiceNoteLocalId", shareId)), peer, timestamp,
                        AppUtils.formatDate(timestamp), AppUtils.formatDateForFile(timestamp), ChatShareItem.ShareType.VOICE_NOTE,
                        length, shareState, state, type, filePath, null, 0, false, 0, messageId,
                        ChatDatabase.getLongOrDefault(cursor, "detail", 0L), 0L,
                        ChatDatabase.getStringOrDefault(cursor, "hash", null), true);
        }
    }

    /**
     * Reads the newest item of every conversation of the user.
     */
    public void loadMessages() {
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            Cursor cursor = ChatDatabase.db.rawQuery(DatabaseQueries.SELECT_LATEST_MESSAGE_PER_CHAT, new String[]{user.jid});
            try {
                while (cursor.moveToNext()) {
                    MessageItem item = messageFromCursor(cursor);
                    if (item != null) {
                        lastMessages.put(item.getId(), item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        loaded = true;
    }

    /**
     * Reloads every cached conversation from the database and the open one on screen.
     */
    public void refreshAll() {
        List<ConversationCache> cached;
        synchronized (chatLock) {
            cached = new ArrayList<>(threadCache.snapshot().values());
        }
        for (ConversationCache conversation : cached) {
            if (conversation.isLoaded()) {
                conversation.reloadFromDatabase();
            }
        }
        if (activeThreadId != null) {
            notifyChange(1, 1);
        }
    }

    /**
     * Adds a new incoming item to its conversation when that is cached, counts it as unread and
     * tells the listeners.
     */
    private void addIncoming(String conversationId, MessageItem item) {
        ConversationCache conversation = getConversation(conversationId);
        if (conversation != null) {
            // An unloaded conversation reads the new row from the database.
            if (!conversation.isLoaded()) {
                conversation.reloadFromDatabase();
            } else if (item instanceof VoiceNoteMessage) {
                conversation.addTransferItem((VoiceNoteMessage) item);
            } else if (item instanceof ChatShareItem) {
                conversation.addPendingItem((ChatShareItem) item);
            } else if (item instanceof ChatMessageItem) {
                conversation.addMessage((ChatMessageItem) item);
            } else {
                conversation.addItem(item);
            }
        }
        if (item.getMessageType() != MessageType.UPDATE && shouldCountUnread(conversationId)) {
            updateUnreadCounts(1, 1);
        }
        notifyMessageAdded(conversationId, item);
    }

    /**
     * A text message of the legacy M and OMT commands; it carries no sequence id.
     */
    public void onIncomingMessage(String conversationId, String senderJid, String body, long timestamp, boolean timestamped) {
        boolean open = isConversationOpen(conversationId);
        ChatMessageItem message = new ChatMessageItem(conversationId, new Jid(senderJid), body, timestamp,
                MessageType.CHAT_RECEIVED, open ? MessageItem.MessageState.LEGACY_READ : MessageItem.MessageState.LEGACY_UNREAD);
        long rowId = ChatDatabase.insertMessage(0, message);
        if (rowId > 0) {
            message.messageId = rowId;
            addIncoming(conversationId, message);
            if (!open) {
                NotificationHelper.INSTANCE.notifyChatMessage(GoApplication.getInstance(), conversationId, body);
            }
        }
    }

    /**
     * The messages MessageQueue held back during a roster sync.
     */
    public void insertMessages(ArrayList<ChatMessageItem> messages) {
        for (ChatMessageItem message : messages) {
            long rowId = ChatDatabase.insertMessage(0, message);
            if (rowId > 0) {
                message.messageId = rowId;
                addIncoming(message.messageKey, message);
            }
        }
    }

    /**
     * M2: a text message with its server sequence id; it is acknowledged with M2R, and read at
     * once (M2RE) when its conversation is open.
     */
    public void onMessageReceived(EventLogger.Mode type, Jid jid, long messageId, long tempId, String body) {
        boolean open = isConversationOpen(jid.jid);
        ChatMessageItem message = new ChatMessageItem(-1, jid.jid, jid, body, System.currentTimeMillis(), MessageType.CHAT_RECEIVED,
                open ? MessageItem.MessageState.INCOMING_READ : MessageItem.MessageState.INCOMING_UNREAD, messageId);
        EventLogger.SaveResult result = EventLogger.SaveResult.SUCCESS;
        // A message stored before is acknowledged again but not shown twice.
        if (!ChatDatabase.messageExists(messageId, jid)) {
            long rowId = ChatDatabase.insertChatMessage(messageId, message);
            if (rowId > 0) {
                message.messageId = rowId;
                addIncoming(jid.jid, message);
                if (open) {
                    EventLogger.logM2reEvent(EventLogger.Mode.DEFAULT, jid, messageId, null, null);
                } else {
                    NotificationHelper.INSTANCE.notifyChatMessage(GoApplication.getInstance(), jid.jid, body);
                }
            } else {
                result = EventLogger.SaveResult.SAVING_FAILED_RETRY;
            }
        }
        EventLogger.logM2ResultEvent(EventLogger.Mode.DEFAULT, jid, messageId, result, null, null);
    }

    /**
     * M2V: a voice note offer; size and duration are the last two fields.
     */
    public void onVoiceNoteReceived(EventLogger.Mode type, Jid jid, long messageId, long tempId, String fileId,
                                    String hash, long size, long durationMillis) {
        VoiceNoteMessage note = new VoiceNoteMessage(jid.jid, fileId, LocalId.newLocalId(), jid, System.currentTimeMillis(),
                size, null, ChatShareItem.ShareState.NEW_OFFER, MessageType.VOICE_NOTE_RECEIVED,
                MessageItem.MessageState.INCOMING_VN_UNSEEN, durationMillis, messageId, fileId, hash);
        EventLogger.SaveResult result = EventLogger.SaveResult.SUCCESS;
        if (!ChatDatabase.messageExists(messageId, jid)) {
            long rowId = ChatDatabase.insertVoiceNote(messageId, note, true);
            if (rowId > 0) {
                note.messageId = rowId;
                resolvedJids.put(note.shareKey, jid.jid);
                addIncoming(jid.jid, note);
                NotificationHelper.INSTANCE.notifyShare(GoApplication.getInstance(), jid.jid, ChatShareItem.ShareType.VOICE_NOTE,
                        note.getPreviewText());
            } else {
                result = EventLogger.SaveResult.SAVING_FAILED_RETRY;
            }
        }
        EventLogger.logM2ResultEvent(EventLogger.Mode.DEFAULT, jid, messageId, result, null, null);
    }

    /**
     * A profile change shown in the chat with that contact; only a conversation that exists gets
     * it.
     */
    public void onIncomingUpdate(Jid jid, String updateType, String text, long timestamp) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null || !lastMessages.containsKey(jid.jid)) {
            return;
        }
        ChatUpdateItem update = new ChatUpdateItem(jid.jid, jid, timestamp, ChatUpdateItem.UpdateType.valueOf(updateType), text,
                MessageItem.MessageState.LEGACY_UNREAD);
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("chatId", jid.jid);
        values.put("senderId", jid.jid);
        values.put("timestamp", update.time);
        values.put("lastUpdatedTimestamp", update.time);
        values.put("msgType", MessageType.UPDATE.name());
        values.put("updateType", updateType);
        values.put("updateDetail", text);
        values.put("msgState", update.listener.name());
        if (ChatDatabase.db.insert("Message", null, values) > 0) {
            addIncoming(jid.jid, update);
        }
    }

    /**
     * Stores the new state of the message with this sequence id, in the database and in its cached
     * conversation.
     */
    private void updateMessageState(Jid jid, long messageId, MessageItem.MessageState state) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgState", state.name());
        ChatDatabase.db.update("Message", values, "localUserId = ? AND chatId = ? AND messageId = ?",
                new String[]{user.jid, jid.jid, String.valueOf(messageId)});
        // Items read from the database are not all indexed by sequence id; those are read again.
        ConversationCache conversation = getConversation(jid.jid);
        if (conversation != null && !conversation.updateTimedItem(messageId, jid, state) && conversation.isLoaded()) {
            conversation.reloadFromDatabase();
        }
        if (isConversationOpen(jid.jid)) {
            notifyChange(1, 1);
        }
    }

    /**
     * M2R and M2VR: the server's answer to a sent message. A retryable failure leaves it unsent
     * for the next poll.
     */
    public void onSendResult(Jid jid, long messageId, CommandProtocol.MessageResultCode result, long serverMessageId) {
        MessageItem.MessageState state;
        if (result == CommandProtocol.MessageResultCode.SUCCESS) {
            state = MessageItem.MessageState.OUTGOING_SENT;
        } else if (result == CommandProtocol.MessageResultCode.MSG_FAILED_RETRY) {
            state = MessageItem.MessageState.OUTGOING_UNSENT;
        } else {
            state = MessageItem.MessageState.OUTGOING_ERROR;
        }
        if (state != MessageItem.MessageState.OUTGOING_UNSENT) {
            synchronized (messageLock) {
                sendBackoffs.remove(messageId);
            }
            synchronized (pendingShares) {
                for (ChatShareItem share : pendingShares) {
                    if (share instanceof VoiceNoteMessage && ((VoiceNoteMessage) share).timeMillis == messageId) {
                        pendingShares.remove(share);
                        updateState(share.shareKey, state == MessageItem.MessageState.OUTGOING_SENT
                                ? ChatShareItem.ShareState.SENT : ChatShareItem.ShareState.SEND_FAILED, 100);
                        break;
                    }
                }
            }
        }
        updateMessageState(jid, messageId, state);
    }

    public void onReceiptReceived(long requestId, CommandProtocol.ContactResultCode result, Jid jid, long chatId, long messageId,
                                  long serverMessageId) {
        onSendResult(jid, messageId, CommandProtocol.MessageResultCode.SUCCESS, serverMessageId);
    }

    /**
     * M2RER: the server's answer to a read receipt this client sent.
     */
    public void onSendStatusChanged(Jid jid, long messageId, CommandProtocol.MessageResultCode result) {
        if (result == CommandProtocol.MessageResultCode.SUCCESS) {
            updateMessageState(jid, messageId, MessageItem.MessageState.INCOMING_READ_CONFIRMED);
        }
    }

    public void onMessageDelivered(EventLogger.Mode type, Jid jid, long messageId) {
        updateMessageState(jid, messageId, MessageItem.MessageState.OUTGOING_DELIVERED);
    }

    public void onMessageRead(EventLogger.Mode type, Jid jid, long messageId) {
        updateMessageState(jid, messageId, MessageItem.MessageState.OUTGOING_READ);
    }

    /**
     * Marks the conversation's unread messages read, tells the listeners and sends the read
     * receipts.
     */
    public void markConversationRead(String conversationId) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        chatTags.remove(conversationId);
        ContentValues values = new ContentValues();
        values.put("msgState", MessageItem.MessageState.INCOMING_READ.name());
        ChatDatabase.db.update("Message", values, "localUserId = ? AND chatId = ? AND msgState = ?",
                new String[]{user.jid, conversationId, MessageItem.MessageState.INCOMING_UNREAD.name()});
        ConversationCache conversation = getConversation(conversationId);
        if (conversation != null && conversation.isLoaded()) {
            conversation.reloadFromDatabase();
        }
        notifyListeners(new ContentHolder<String>(conversationId, ContentHolder.ItemType.MESSAGE_PRIVATE));
        sendMessageDeliveryReports();
    }

    /**
     * Sends M2RE for every message read here whose receipt the server has not confirmed.
     */
    public void sendMessageDeliveryReports() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        Cursor cursor = ChatDatabase.db.query("Message", null, "localUserId = ? AND msgState = ?",
                new String[]{user.jid, MessageItem.MessageState.INCOMING_READ.name()}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                long messageId = ChatDatabase.getLongOrDefault(cursor, "messageId", 0L);
                if (messageId > 0) {
                    EventLogger.logM2reEvent(EventLogger.Mode.DEFAULT, new Jid(ChatDatabase.getStringOrDefault(cursor, "chatId", null)),
                            messageId, null, null);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Queues a text message to the peer; MessageDeliveryTask stores it and starts the send.
     */
    public void sendMessage(Jid peer, String body) {
        ChatMessageItem message = new ChatMessageItem(peer.jid, peer, body, System.currentTimeMillis(), MessageType.CHAT_SENT,
                MessageItem.MessageState.OUTGOING_UNSENT);
        storeMessage(peer.jid, message);
        BackgroundExecutor.INSTANCE.execute(new MessageDeliveryTask(this, message));
    }

    /**
     * Queues a recorded voice note; PlaybackUpdateTask stores it and starts its upload.
     */
    public void sendVoiceNote(VoiceNoteMessage note) {
        synchronized (pendingShares) {
            pendingShares.add(note);
        }
        resolvedJids.put(note.shareKey, note.chatJid);
        storeMessage(note.chatJid, note);
        BackgroundExecutor.INSTANCE.execute(new PlaybackUpdateTask(this, note));
    }

    /**
     * Stores a file share and uploads it with PacketSender, which reports its progress by the
     * share key.
     */
    public void sendShare(ChatShareItem share) {
        resolvedJids.put(share.shareKey, share.chatJid);
        // The share is stored and in its thread before its upload starts, so the upload's outcome
        // finds it there.
        final ScheduledPurchaseTask store = new ScheduledPurchaseTask(this, share);
        BackgroundExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                store.run();
                new app.core2.PacketSender(share.path, 1, share.peerJid, share.shareKey, false, null).start();
            }
        });
    }

    /**
     * Sends M2 for every stored message that is still unsent, giving an id to those stored without
     * one; a message is not sent again within RETRY_MILLIS. Callers hold messageLock.
     */
    public void pollMessages() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        Cursor cursor = ChatDatabase.db.query("Message", null, "localUserId = ? AND msgType = ? AND msgState = ?",
                new String[]{user.jid, MessageType.CHAT_SENT.name(), MessageItem.MessageState.OUTGOING_UNSENT.name()},
                null, null, "_id");
        try {
            long now = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                String chatId = ChatDatabase.getStringOrDefault(cursor, "chatId", null);
                long messageId = ChatDatabase.getLongOrDefault(cursor, "messageId", 0L);
                if (messageId <= 0) {
                    messageId = RetryScheduler.INSTANCE.computeNextId();
                    if (messageId <= 0) {
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("messageId", messageId);
                    ChatDatabase.db.update("Message", values, "_id = ?",
                            new String[]{String.valueOf(ChatDatabase.getLongOrDefault(cursor, "_id", -1L))});
                }
                Long retryAt = sendBackoffs.get(messageId);
                if (retryAt != null && retryAt > now) {
                    continue;
                }
                sendBackoffs.put(messageId, now + RETRY_MILLIS);
                EventLogger.logM2Event(EventLogger.Mode.DEFAULT, new Jid(chatId), messageId,
                        ChatDatabase.getStringOrDefault(cursor, "messageText", ""), null, null);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Uploads every pending voice note (FUB/FUP/FUE through TaskRegistry) and sends its M2V once
     * the server has the file; an upload is not started again within RETRY_MILLIS.
     */
    public void pollShareUploads() {
        List<ChatShareItem> shares;
        synchronized (pendingShares) {
            shares = new ArrayList<>(pendingShares);
        }
        long now = System.currentTimeMillis();
        for (ChatShareItem share : shares) {
            final VoiceNoteMessage note = (VoiceNoteMessage) share;
            synchronized (uploadLock) {
                Long retryAt = uploadBackoffs.get(note.shareKey);
                if (retryAt != null && retryAt > now) {
                    continue;
                }
                uploadBackoffs.put(note.shareKey, now + RETRY_MILLIS);
            }
            // A note stored without a sequence id gets one now; without one it waits for the poll
            // that follows the next id range.
            if (note.timeMillis <= 0) {
                note.timeMillis = RetryScheduler.INSTANCE.computeNextId();
                if (note.timeMillis <= 0) {
                    synchronized (uploadLock) {
                        uploadBackoffs.remove(note.shareKey);
                    }
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("messageId", note.timeMillis);
                ChatDatabase.db.update("Message", values, "_id = ?", new String[]{String.valueOf(note.messageId)});
            }
            TaskRegistry.INSTANCE.uploadFile(note.track.getFilePath(), 0, new ChatEventListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                    updateState(note.shareKey, ChatShareItem.ShareState.SENDING, progress);
                }

                @Override
                public void onDone(String fileId, String hashCode, long size) {
                    EventLogger.logM2vEvent(EventLogger.Mode.DEFAULT, note.peerJid, note.timeMillis, fileId, hashCode, size, null, null);
                }

                @Override
                public void onError(int code) {
                    updateState(note.shareKey, ChatShareItem.ShareState.SEND_FAILED, 0);
                }

                @Override
                public void onFailure(int code) {
                    updateState(note.shareKey, ChatShareItem.ShareState.SEND_FAILED, 0);
                }

                @Override
                public void onStatus(int status) {
                }
            });
        }
    }

    /**
     * Sets the transfer state of a share in the database and in its cached conversation.
     */
    public void updateState(String shareKey, ChatShareItem.ShareState state, int progress) {
        ContentValues values = new ContentValues();
        values.put("shareState", state.name());
        ChatDatabase.db.update("Share", values, "shareId = ?", new String[]{shareKey});
        String conversationId = getConversationId(shareKey);
        ConversationCache conversation = conversationId != null ? getConversation(conversationId) : null;
        if (conversation != null) {
            conversation.updateItemStatus(shareKey, state, progress);
            if (isConversationOpen(conversationId)) {
                notifyChange(1, 1);
            }
        }
    }

    public void setShareState(String shareKey, ChatShareItem.ShareState state, int progress) {
        updateState(shareKey, state, progress);
    }

    public void setSharePath(String shareKey, String path) {
        ContentValues values = new ContentValues();
        values.put("filePath", path);
        ChatDatabase.db.update("Share", values, "shareId = ?", new String[]{shareKey});
        String conversationId = getConversationId(shareKey);
        ConversationCache conversation = conversationId != null ? getConversation(conversationId) : null;
        if (conversation != null) {
            synchronized (conversation.lock) {
                ChatShareItem item = conversation.itemsById.get(shareKey);
                if (item != null) {
                    item.path = path;
                    // A voice note plays from its track, which takes the downloaded path too.
                    if (item instanceof VoiceNoteMessage) {
                        app.voice.VoiceNote track = ((VoiceNoteMessage) item).track;
                        ((VoiceNoteMessage) item).track = new app.voice.VoiceNote(track.getLocalId(), track.fileId, track.hash,
                                track.durationMillis, path, track.amplitudes);
                    }
                }
            }
        }
    }
}
