package app.chat.entry;

import contracts.MessageItem;
import contracts.ViewRenderer;

/**
 * A row of the active chats list: the conversation id and its newest item. Rows sort newest
 * conversation first.
 */
public abstract class ChatEntry implements ViewRenderer, Comparable<ChatEntry> {
    public final String jid;
    public MessageItem lastMessage;

    protected ChatEntry(String jid, MessageItem lastMessage) {
        this.jid = jid;
        this.lastMessage = lastMessage;
    }

    public abstract CharSequence getDisplayName();

    /**
     * A copy the loader hands out, so the list never shares objects with the store.
     */
    public abstract ChatEntry copy();

    public long getTimestamp() {
        return lastMessage != null ? lastMessage.getTimestamp() : 0L;
    }

    @Override
    public int compareTo(ChatEntry other) {
        long a = other.getTimestamp();
        long b = getTimestamp();
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }
}
