/*
 * SQL text for the app's SQLite store: CREATE TABLE statements and the select and delete queries
 * run against them. Each CREATE uses IF NOT EXISTS, so running it on a database that already has
 * the table changes nothing. The queries are built once by String.format from table and column
 * names and keep ? placeholders, which callers bind in the order they appear. Many tables key rows
 * by localUserId plus a jid or chatId under COLLATE NOCASE, so one database can hold several local
 * users' data and identifiers compare case-insensitively.
 */
package app.core2;

public class DatabaseQueries {

    /**
     * Each local user holds at most one row per contact jid. Under NOCASE, "Bob@x" and "bob@x"
     * conflict for the same localUserId.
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

    // The other tables; a jid column joins the profile tables with VoiceIntros.
    public static final String CREATE_CONTACT_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS ContactProfile (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, localUserId TEXT COLLATE NOCASE NOT NULL, " +
            "jid TEXT COLLATE NOCASE NOT NULL, imageId TEXT, profileAlbumSizeCap INTEGER, albumImageIds TEXT, " +
            "bio TEXT, displayName TEXT, distance TEXT, age INTEGER, gender TEXT, jobTitle TEXT, jobName TEXT, " +
            "education TEXT, graduationYear TEXT, location TEXT, hometown TEXT, lookingForStatus TEXT, " +
            "superLiked INTEGER, UNIQUE (localUserId, jid));";

    /**
     * No localUserId column: there is at most one row per jid.
     */
    public static final String CREATE_USER_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS UserProfile (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT COLLATE NOCASE NOT NULL UNIQUE, mobileNumber TEXT, " +
            "imageId TEXT, profileAlbumSizeCap INTEGER, albumImageIds TEXT, bio TEXT, displayName TEXT, " +
            "age INTEGER, gender TEXT, jobTitle TEXT, jobName TEXT, education TEXT, graduationYear TEXT, " +
            "location TEXT, hometown TEXT, lookingForStatus TEXT, creditsRemaining INTEGER, " +
            "hasSubscription INTEGER, distance TEXT);";

    /**
     * One voice intro per jid, and the jid is compared case-insensitively.
     */
    public static final String CREATE_VOICE_INTROS_TABLE = "CREATE TABLE IF NOT EXISTS VoiceIntros (" +
            "jid TEXT COLLATE NOCASE PRIMARY KEY, fileId TEXT, hash TEXT, length INTEGER, filePath TEXT);";

    // "mazAge" is the spelling every reader of this table uses.
    public static final String CREATE_DISCOVERY_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS DiscoverySettings (" +
            "jid TEXT COLLATE NOCASE PRIMARY KEY, maxDiscoveryDistance INTEGER, genderPreference INTEGER, " +
            "minAge INTEGER, mazAge INTEGER, isHidden INTEGER);";

    /**
     * Keyed like Contact, with one row per (localUserId, jid).
     */
    public static final String CREATE_SWIPE_PROFILES_TABLE = "CREATE TABLE IF NOT EXISTS SwipeProfiles (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, localUserId TEXT COLLATE NOCASE NOT NULL, " +
            "jid TEXT COLLATE NOCASE NOT NULL, imageId TEXT, albumImageIds TEXT, bio TEXT, displayName TEXT, " +
            "distance TEXT, age TEXT, gender TEXT, jobTitle TEXT, jobName TEXT, education TEXT, " +
            "graduationYear TEXT, location TEXT, hometown TEXT, lookingForStatus TEXT, superLiked INTEGER, " +
            "voiceIntroCanPlay INTEGER, UNIQUE (localUserId, jid));";

    /**
     * Swipes not yet confirmed by the server: type is the VoteType code, imageType the MatchTabType
     * code or -1, imageId/fileId/hash the user ack token, voice id and client ack token.
     */
    public static final String CREATE_SWIPES_TABLE = "CREATE TABLE IF NOT EXISTS Swipes (" +
            "localUserId TEXT COLLATE NOCASE NOT NULL, jid TEXT COLLATE NOCASE NOT NULL, type INTEGER, " +
            "imageType INTEGER, imageId TEXT, fileId TEXT, hash TEXT, voiceIntroProgress INTEGER, " +
            "timestamp INTEGER, PRIMARY KEY (localUserId, jid));";

    /**
     * msgType and msgState hold enum names; messageId is the server's sequence id.
     */
    public static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS Message (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, localUserId TEXT COLLATE NOCASE NOT NULL, " +
            "chatId TEXT COLLATE NOCASE NOT NULL, senderId TEXT, timestamp INTEGER, lastUpdatedTimestamp INTEGER, " +
            "messageText TEXT, msgType TEXT NOT NULL, shareId TEXT, updateType TEXT, updateDetail TEXT, " +
            "msgState TEXT NOT NULL, messageId INTEGER);";

    /**
     * No _id here: the message queries select Message and Share together with *, and the Message
     * _id must be the only one.
     */
    public static final String CREATE_SHARE_TABLE = "CREATE TABLE IF NOT EXISTS Share (" +
            "localUserId TEXT COLLATE NOCASE NOT NULL, shareId TEXT NOT NULL, fileId TEXT, hash TEXT, " +
            "shareType TEXT, detail TEXT, length TEXT, filePath TEXT, thumbFilename TEXT, shareState TEXT, " +
            "voiceNoteLocalId TEXT, UNIQUE (localUserId, shareId));";

    /**
     * At most one row per chat for each local user. ActiveChat is the driving table in
     * SELECT_ACTIVE_CHATS_WITH_SHARES.
     */
    public static final String CREATE_ACTIVE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS ActiveChat (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, localUserId TEXT COLLATE NOCASE NOT NULL, " +
            "chatId TEXT COLLATE NOCASE NOT NULL, triggerChatTabNotification INTEGER NOT NULL DEFAULT 0, " +
            "UNIQUE (localUserId, chatId));";

    /**
     * At most one row per local user, since localUserId is the key.
     */
    public static final String CREATE_MESSAGE_ID_RANGE_TABLE = "CREATE TABLE IF NOT EXISTS MessageIdRange (" +
            "localUserId TEXT COLLATE NOCASE PRIMARY KEY, messageIdHigh INTEGER, messageIdCurrent INTEGER);";

    /**
     * In SQLite, an INTEGER PRIMARY KEY makes entryId the table's rowid.
     */
    public static final String CREATE_FASTLANE_ENTRY_TABLE = "CREATE TABLE IF NOT EXISTS FastlaneEntry (" +
            "entryId INTEGER PRIMARY KEY, orderingKey INTEGER, revisionCounter INTEGER, notifyCounter INTEGER, " +
            "notifyFlag INTEGER, title TEXT, marketingText TEXT, imageId TEXT, actionType INTEGER, " +
            "actionText TEXT, actionContent TEXT, backgroundColour INTEGER, titleTextColour INTEGER);";

    /**
     * One row per slotId.
     */
    public static final String CREATE_BANNER_AD_COUNT_TABLE = "CREATE TABLE IF NOT EXISTS BannerAdCount (" +
            "slotId INTEGER PRIMARY KEY, count INTEGER, timestamp INTEGER, isCached INTEGER);";

    /**
     * One row per imageId, holding four integer thumbnail bounds.
     */
    public static final String CREATE_IMAGE_METADATA_TABLE = "CREATE TABLE IF NOT EXISTS ImageMetada (" +
            "imageId TEXT PRIMARY KEY, thumbLeft INTEGER, thumbTop INTEGER, thumbRight INTEGER, thumbBottom INTEGER);";

    /**
     * One row per local user.
     */
    public static final String CREATE_SESSION_SPECIFIC_INFO_TABLE = "CREATE TABLE IF NOT EXISTS SessionSpecificInfo (" +
            "localUserId TEXT COLLATE NOCASE PRIMARY KEY, rosterVerificationToken TEXT, " +
            "epochTimeLocationLastRequested INTEGER);";

    /**
     * One row per image of a profile album (jid) as the local user knows it.
     */
    public static final String CREATE_PROFILE_ALBUMS_TABLE = "CREATE TABLE IF NOT EXISTS ProfileAlbums (" +
            "localUserId TEXT COLLATE NOCASE NOT NULL, jid TEXT COLLATE NOCASE NOT NULL, position INTEGER NOT NULL, " +
            "imageId TEXT, hash TEXT, PRIMARY KEY (localUserId, jid, position));";


    /**
     * Bind localUserId, then jid. The UNIQUE pair in Contact means this returns at most one row.
     */
    public static final String SELECT_CONTACT_BY_USER_AND_JID =
            String.format("SELECT * FROM %s WHERE %s.%s = ? AND %s.%s = ?",
                    "Contact", "Contact", "localUserId",
                    "Contact", "jid");

    /**
     * Bind localUserId, the excluded msgType, then localUserId again. Subquery z finds each chat's
     * highest Message _id whose type is not the excluded one. x is Message left-joined to Share,
     * and joining x to z on chatId and _id keeps that one message with its share columns. The
     * inner join to ActiveChat drops active chats with no qualifying message. Example: if chat c1
     * has _id 10 as text and _id 12 of the excluded type, the row for c1 carries _id 10.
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
     * Bind localUserId, chatId, then the row limit. The inner query takes the newest N messages by
     * _id, and the outer ORDER BY flips them to oldest first. Example: limit 20 over _ids 1..100
     * returns 81..100 ascending. The Contact join adds displayName, which is null when no contact
     * row matches the chat.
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
     * Bind one Message _id. The left join gives the message even when it has no share, with the
     * Share columns null.
     */
    public static final String SELECT_MESSAGE_WITH_SHARE =
            String.format("SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s = %s.%s WHERE %s.%s = ?",
                    "Message", "Share", "Message", "shareId", "Share", "shareId",
                    "Message", "_id");

    /**
     * Bind localUserId, chatId and the excluded msgType. Returns the single highest _id that
     * qualifies, or no row.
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
     * Bind localUserId. Returns one full Message row per chat, the one with the highest _id.
     * Unlike the other per-chat queries, it filters no msgType and joins no Share.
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
     * Bind localUserId, chatId and a limit. Returns only three status columns of the newest N
     * messages, newest first.
     */
    public static final String SELECT_MESSAGE_STATUS =
            String.format("SELECT %s, %s, %s FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT ?",
                    "msgType", "msgState", "updateType", "Message",
                    "localUserId", "chatId", "_id");

    /**
     * The FROM clause has no join condition, so there is one row per pair: three Contact rows and
     * two UserProfile rows give six rows.
     */
    public static final String SELECT_CONTACT_AND_PROFILE_IMAGES =
            String.format("SELECT %s.%s AS %s, %s.%s AS %s FROM %s, %s",
                    "Contact", "imageId", "contact_image_id",
                    "UserProfile", "imageId", "user_image_id",
                    "Contact", "UserProfile");
}
