package app.core2;

public class DatabaseQueries {

    /**
     * Each local user keeps their own roster, so a jid is unique only per localUserId. NOCASE
     * makes "Bob@x" and "bob@x" collide, matching the lowercase form Jid stores.
     */
    public static final String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS Contact (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "localUserId TEXT COLLATE NOCASE NOT NULL, " +
            "jid TEXT COLLATE NOCASE NOT NULL, " +
            "displayName TEXT, " +
            "imageId TEXT, " +
            "statusMessage TEXT, " +
            "groupName TEXT, " +
            "contactType TEXT NOT NULL DEFAULT 'FULL', " +
            "rosterReceived INTEGER NOT NULL DEFAULT 0, " +
            "isHidden INTEGER DEFAULT 0, " +
            "onlyVisibleInChats INTEGER DEFAULT 0, " +
            "contactOrderingKey INTEGER NOT NULL DEFAULT 0, " +
            "matchedEpochTime INTEGER NOT NULL DEFAULT 5, " +
            "gender INTEGER NOT NULL DEFAULT -1, " +
            "starLevel INTEGER NOT NULL DEFAULT -1, " +
            "UNIQUE (localUserId, jid));";


    /**
     * Parameters in order: localUserId, jid.
     */
    public static final String SELECT_CONTACT_BY_USER_AND_JID =
            String.format("SELECT * FROM %s WHERE %s.%s = ? AND %s.%s = ?",
                    "Contact", "Contact", "localUserId",
                    "Contact", "jid");

    /**
     * For each of the user's active chats, returns the newest message (highest _id) with its share
     * row, skipping one msgType. Parameters in order: localUserId for messages, the msgType to
     * exclude, localUserId for ActiveChat. Chats with no matching message drop out because of the
     * inner joins.
     */
    public static final String SELECT_ACTIVE_CHATS_WITH_SHARES =
            String.format("SELECT %s.%s, %s.* FROM (%s INNER JOIN " +
                            "(SELECT * FROM (SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s = %s.%s) AS %s" +
                            " INNER JOIN (SELECT %s, MAX(%s) as %s FROM %s WHERE %s.%s = ? AND %s != ? GROUP BY %s) AS %s" +
                            " ON %s.%s = %s.%s AND %s.%s = %s.%s) AS %s ON %s.%s = %s.%s) WHERE %s.%s = ? GROUP BY %s.%s",
                    "ActiveChat", "chatId", "y",
                    "ActiveChat",
                    "Message", "Share", "Message", "shareId", "Share", "shareId", "x",
                    "chatId", "_id", "_id", "Message", "Message", "localUserId", "msgType", "chatId", "z",
                    "x", "chatId", "z", "chatId",
                    "x", "_id", "z", "_id",
                    "y",
                    "ActiveChat", "chatId", "y", "chatId",
                    "ActiveChat", "localUserId",
                    "ActiveChat", "chatId");

    /**
     * The inner query takes the newest N messages by _id, and the outer ORDER BY returns them
     * oldest first for display. The Contact join on jid = chatId adds the chat partner's
     * displayName and leaves it null when there is no contact. Parameters in order: localUserId,
     * chatId, limit.
     */
    public static final String SELECT_MESSAGES_WITH_SHARES =
            String.format("SELECT * FROM (SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s = %s.%s LEFT OUTER JOIN " +
                            "(SELECT %s, %s, %s FROM %s) AS %s ON %s.%s = %s.%s AND %s = %s WHERE %s.%s = ? AND %s = ? ORDER BY %s " +
                            "DESC LIMIT ?)ORDER BY %s ASC",
                    "Message", "Share", "Message", "shareId", "Share", "shareId",
                    "localUserId", "jid", "displayName", "Contact", "u",
                    "Message", "localUserId", "u", "localUserId", "chatId",
                    "jid", "Message", "localUserId", "chatId", "_id", "_id");

    /**
     * Parameter: Message._id. The share columns are null when the message has no share.
     */
    public static final String SELECT_MESSAGE_WITH_SHARE =
            String.format("SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = ?",
                    "Message", "Share", "Message", "shareId", "Share", "shareId",
                    "Message", "_id");

    /**
     * Parameters in order: localUserId, chatId, a msgType to skip. A higher _id counts as newer
     * here, not a later timestamp.
     */
    public static final String SELECT_LAST_MESSAGE_IN_CHAT =
            String.format("SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s = %s.%s" +
                            " WHERE %s.%s = ? AND %s = ? AND %s != ? ORDER BY %s DESC LIMIT 1",
                    "Message", "Share", "Message", "shareId", "Share", "shareId",
                    "Message", "localUserId", "chatId",
                    "msgType", "_id");

    // Keeps only the newest 5000 messages of a chat
    public static final String DELETE_OLD_MESSAGES =
            String.format("DELETE FROM %s WHERE %s.%s " +
                            "NOT IN (SELECT %s.%s FROM %s AS %s WHERE %s.%s = ? AND " +
                            "%s.%s = %s.%s ORDER BY %s.%s DESC LIMIT %s) " +
                            "AND %s.%s = ?",
                    "Message", "Message", "_id",
                    "u", "_id",
                    "Message", "u",
                    "u", "localUserId",
                    "u", "chatId",
                    "Message", "chatId",
                    "u", "timestamp",
                    5000L, "Message", "localUserId");

    /**
     * Newest message (highest _id) per chat for one user. Parameter: localUserId.
     */
    public static final String SELECT_LATEST_MESSAGE_PER_CHAT =
            String.format("SELECT %s.* FROM %s AS %s JOIN " +
                            "(SELECT %s, MAX(%s) AS %s FROM %s WHERE %s = ? GROUP BY %s) AS %s " +
                            "ON %s.%s = %s.%s AND %s.%s = %s.%s", "u",
                    "Message", "u",
                    "chatId", "_id", "_id", "Message", "localUserId",
                    "chatId", "w", "u",
                    "chatId", "w", "chatId",
                    "u", "_id", "w",
                    "_id");

    /**
     * Returns the state columns of the newest N messages, newest first. Parameters in order:
     * localUserId, chatId, limit.
     */
    public static final String SELECT_MESSAGE_STATUS =
            String.format("SELECT %s, %s, %s FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT ?",
                    "msgType", "msgState", "updateType", "Message",
                    "localUserId", "chatId", "_id");

    /**
     * No join condition, so this is a cross product: every Contact row is paired with every
     * UserProfile row.
     */
    public static final String SELECT_CONTACT_AND_PROFILE_IMAGES =
            String.format("SELECT %s.%s AS %s, %s.%s AS %s FROM %s, %s",
                    "Contact", "imageId", "contact_image_id",
                    "UserProfile", "imageId", "user_image_id",
                    "Contact", "UserProfile");
}
