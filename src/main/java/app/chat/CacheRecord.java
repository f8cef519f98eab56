/*
 * Immutable holder for a key, a timestamp, a path and a message state, all set once in the
 * constructor.
 */
package app.chat;

import contracts.MessageItem;

public class CacheRecord {
    public final String key;
    public final long timestamp;
    public final String path;
    public final MessageItem.MessageState format;

    public CacheRecord(final String key, final long timestamp, final String path,
            final MessageItem.MessageState format) {
        this.key = key;
        this.timestamp = timestamp;
        this.path = path;
        this.format = format;
    }
}
