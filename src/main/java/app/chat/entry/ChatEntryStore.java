package app.chat.entry;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of the active chats list by conversation id; every access goes through lock.
 */
public final class ChatEntryStore {
    public static final ChatEntryStore INSTANCE = new ChatEntryStore();

    public final Object lock = new Object();
    public final Map<String, ChatEntry> entries = new HashMap<>();
}
