package app.core2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Environment;

import app.chat.AlbumImage;
import app.chat.ChatMessageItem;
import app.chat.ChatShareItem;
import app.chat.ContactItem;
import app.chat.MatchProfile;
import app.chat.MessageRepository;
import app.chat.VoiceNoteMessage;
import app.chat.VoteType;
import app.commands.EventLogger;
import app.core.GoApplication;
import app.fastlane.FastlaneEntry;
import app.image.loader.ImageNames;
import app.matching.ui.MatchTabType;
import app.voice.VoiceNote;

import contracts.MessageItem;

import im.twogo.godroid.GoContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store. The helper instance lives in GoApplication.dbHelper; everything else is
 * static and works on the open database in db. Rows of the signed-in user are keyed by their jid
 * in localUserId; without a signed-in user the user-scoped calls do nothing.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    private static final String NAME = "chat.db";
    private static final int VERSION = 25;

    /**
     * Told once when the database has been opened.
     */
    public interface DatabaseCallback {
        void onReady();
    }

    public static SQLiteDatabase db;
    // The same database as db, under the name the album tasks use.
    public static SQLiteDatabase database;
    private static DatabaseCallback callback;

    public ChatDatabase(Context context) {
        super(context, NAME, null, VERSION);
        // GoApplication.backupDatabase copies the database file alone, so no rows may wait in a
        // write-ahead log.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseQueries.CREATE_CONTACT_TABLE);
        db.execSQL(DatabaseQueries.CREATE_CONTACT_PROFILE_TABLE);
        db.execSQL(DatabaseQueries.CREATE_USER_PROFILE_TABLE);
        db.execSQL(DatabaseQueries.CREATE_VOICE_INTROS_TABLE);
        db.execSQL(DatabaseQueries.CREATE_DISCOVERY_SETTINGS_TABLE);
        db.execSQL(DatabaseQueries.CREATE_SWIPE_PROFILES_TABLE);
        db.execSQL(DatabaseQueries.CREATE_SWIPES_TABLE);
        db.execSQL(DatabaseQueries.CREATE_MESSAGE_TABLE);
        db.execSQL(DatabaseQueries.CREATE_SHARE_TABLE);
        db.execSQL(DatabaseQueries.CREATE_ACTIVE_CHAT_TABLE);
        db.execSQL(DatabaseQueries.CREATE_MESSAGE_ID_RANGE_TABLE);
        db.execSQL(DatabaseQueries.CREATE_FASTLANE_ENTRY_TABLE);
        db.execSQL(DatabaseQueries.CREATE_BANNER_AD_COUNT_TABLE);
        db.execSQL(DatabaseQueries.CREATE_IMAGE_METADATA_TABLE);
        db.execSQL(DatabaseQueries.CREATE_SESSION_SPECIFIC_INFO_TABLE);
        db.execSQL(DatabaseQueries.CREATE_PROFILE_ALBUMS_TABLE);
    }

    /**
     * An older schema is not changed here: the old version is kept in the preferences, and
     * GoApplication then calls recreateDatabase, after which DatabaseMigrations copies the rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppPrefs.putInt("current_database_version", oldVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        ChatDatabase.db = db;
        database = db;
        // The callback is cleared before it runs, so it is told once.
        DatabaseCallback ready = callback;
        callback = null;
        if (ready != null) {
            ready.onReady();
        }
    }

    public void openWritableDatabase() {
        getWritableDatabase();
    }

    public void openReadableDatabase() {
        getReadableDatabase();
    }

    /**
     * Copies the database file to backup.db and opens that copy at the old version for
     * DatabaseMigrations, then drops every table and creates the current schema.
     */
    public void recreateDatabase(int oldVersion) {
        GoApplication.backupDatabase(NAME);
        BackupDatabaseHelper.database = new BackupDatabaseHelper(GoApplication.getInstance(), oldVersion).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
        AppPrefs.putInt("current_database_version", VERSION);
    }

    public static boolean isOpen() {
        return db != null && db.isOpen();
    }

    public static void setCallback(DatabaseCallback databaseCallback) {
        callback = databaseCallback;
    }

    public static DatabaseCallback getCallback() {
        return callback;
    }

    // region cursor readers: a missing column or a null value gives the default

    public static String getStringOrDefault(Cursor cursor, String column, String defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getString(index);
    }

    public static int getIntOrDefault(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    public static long getLongOrDefault(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    public static boolean getBooleanOrDefault(Cursor cursor, String column, boolean defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index) != 0;
    }

    // endregion

    /**
     * Updates the matching rows, or inserts the values when none matched. Returns whether a row
     * was written.
     */
    public static boolean updateOrInsert(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs) > 0 || db.insert(table, null, values) >= 0;
    }

    private static String text(CharSequence value) {
        return value != null ? value.toString() : null;
    }

    // region profiles and voice intros

    /**
     * Tells the profile loaders of the jid to read again.
     */
    public static void notifyProfileChanged(Jid jid) {
        ContentResolver resolver = GoApplication.getInstance().getContentResolver();
        resolver.notifyChange(GoContentProvider.getContactProfileUri(jid.jid), null);
        resolver.notifyChange(GoContentProvider.getUserProfileUri(jid.jid), null);
    }

    public static Cursor getUserProfileWithVoiceIntro(Jid jid) {
        return db.rawQuery("SELECT UserProfile.*, VoiceIntros.filePath, VoiceIntros.fileId, VoiceIntros.hash, VoiceIntros.length FROM UserProfile LEFT OUTER JOIN VoiceIntros ON UserProfile.jid = VoiceIntros.jid WHERE UserProfile.jid = ?", new String[]{jid.jid});
    }

    /**
     * The signed-in user's own profile (UserProfile, one row per jid) and its voice intro.
     */
    public static void saveUserProfile(Jid jid, String mobileNumber, String imageId, int profileAlbumSizeCap,
                                       ArrayList<AlbumImage> albumImages, String displayName, String bio, int age,
                                       String gender, String jobTitle, String jobName, String education,
                                       String graduationYear, String location, String hometown,
                                       String lookingForStatus, int creditsRemaining, boolean hasSubscription,
                                       int distance, VoiceNote voiceNote) {
        ContentValues values = new ContentValues();
        values.put("jid", jid.jid);
        values.put("mobileNumber", mobileNumber);
        values.put("imageId", imageId);
        values.put("profileAlbumSizeCap", profileAlbumSizeCap);
        values.put("albumImageIds", EventLogger.joinAlbumIds(albumImages));
        values.put("displayName", displayName);
        values.put("bio", bio);
        values.put("age", age);
        values.put("gender", gender);
        values.put("jobTitle", jobTitle);
        values.put("jobName", jobName);
        values.put("education", education);
        values.put("graduationYear", graduationYear);
        values.put("location", location);
        values.put("hometown", hometown);
        values.put("lookingForStatus", lookingForStatus);
        values.put("creditsRemaining", creditsRemaining);
        values.put("hasSubscription", hasSubscription);
        values.put("distance", distance);
        updateOrInsert("UserProfile", values, "jid = ?", new String[]{jid.jid});
        saveVoiceIntro(jid, voiceNote);
        notifyProfileChanged(jid);
    }

    /**
     * Stores the jid's voice intro; a null note removes it.
     */
    public static boolean saveVoiceIntro(Jid jid, VoiceNote voiceNote) {
        if (voiceNote == null) {
            db.delete("VoiceIntros", "jid = ?", new String[]{jid.jid});
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("jid", jid.jid);
        values.put("fileId", voiceNote.getFileId());
        values.put("hash", voiceNote.getHash());
        values.put("length", voiceNote.durationMillis);
        values.put("filePath", voiceNote.getFilePath());
        return db.insertWithOnConflict("VoiceIntros", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public static void deleteVoiceIntro(Jid jid) {
        db.delete("VoiceIntros", "jid = ?", new String[]{jid.jid});
        notifyProfileChanged(jid);
    }

    /**
     * Sets the local file of the jid's voice intro, if the intro is still the one with fileId.
     */
    public static void updateVoiceIntroPath(Jid jid, String fileId, String filePath) {
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        db.update("VoiceIntros", values, "jid = ? AND fileId = ?", new String[]{jid.jid, fileId});
    }

    /**
     * Writes the contact row's details; the null arguments leave their columns as they are.
     */
    public static void updateContactDetails(Jid jid, String imageId, String displayName, String statusMessage,
                                            ContactItem.ContactType contactType, String groupName) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (imageId != null) values.put("imageId", imageId);
        if (displayName != null) values.put("displayName", displayName);
        if (statusMessage != null) values.put("statusMessage", statusMessage);
        if (contactType != null) values.put("contactType", contactType.name());
        if (groupName != null) values.put("groupName", groupName);
        db.update("Contact", values, "localUserId = ? AND jid = ?", new String[]{user.jid, jid.jid});
    }

    /**
     * The server has confirmed the contact: it counts as received with the roster.
     */
    public static void markContactConfirmed(Jid jid) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("rosterReceived", 1);
        db.update("Contact", values, "localUserId = ? AND jid = ?", new String[]{user.jid, jid.jid});
    }

    /**
     * Adds one image to the album list of the contact's stored profile.
     */
    public static void addAlbumImageToContact(Jid jid, String imageId, String hash) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        String[] args = {user.jid, jid.jid};
        Cursor cursor = db.query("ContactProfile", new String[]{"albumImageIds"}, "localUserId = ? AND jid = ?", args, null, null, null);
        List<AlbumImage> albumImages;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            albumImages = AlbumImage.parseList(getStringOrDefault(cursor, "albumImageIds", null));
        } finally {
            cursor.close();
        }
        AlbumImage albumImage = new AlbumImage(imageId, hash);
        if (!albumImages.contains(albumImage)) {
            albumImages.add(albumImage);
            ContentValues values = new ContentValues();
            values.put("albumImageIds", EventLogger.joinAlbumIds(albumImages));
            db.update("ContactProfile", values, "localUserId = ? AND jid = ?", args);
            notifyProfileChanged(jid);
        }
    }

    /**
     * Replaces the album of the owner's stored profile, the user's own or a contact's.
     */
    public static void updateProfileAlbum(String owner, int profileAlbumSizeCap, List<AlbumImage> albumImages) {
        ContentValues values = new ContentValues();
        values.put("profileAlbumSizeCap", profileAlbumSizeCap);
        values.put("albumImageIds", EventLogger.joinAlbumIds(albumImages));
        db.update("UserProfile", values, "jid = ?", new String[]{owner});
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            db.update("ContactProfile", values, "localUserId = ? AND jid = ?", new String[]{user.jid, owner});
        }
        notifyProfileChanged(new Jid(owner));
    }

    // endregion

    // region profile albums (one row per image)

    public static void saveProfileAlbumImage(Jid jid, int position, String imageId, String hash) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("jid", jid.jid);
        values.put("position", position);
        values.put("imageId", imageId);
        values.put("hash", hash);
        db.insertWithOnConflict("ProfileAlbums", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteProfileAlbumImage(Jid jid, int position) {
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            db.delete("ProfileAlbums", "localUserId = ? AND jid = ? AND position = ?", new String[]{user.jid, jid.jid, String.valueOf(position)});
        }
    }

    public static void deleteProfileAlbumImages(Jid jid) {
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            db.delete("ProfileAlbums", "localUserId = ? AND jid = ?", new String[]{user.jid, jid.jid});
        }
    }

    // endregion

    // region discovery settings, swipe profiles and swipes

    public static Cursor getDiscoverySettings(Jid jid) {
        return db.query("DiscoverySettings", null, "jid = ?", new String[]{jid.jid}, null, null, null);
    }

    public static void saveDiscoverySettings(int maxDiscoveryDistance, int genderPreference, int minAge, int maxAge, boolean isHidden) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("jid", user.jid);
        values.put("maxDiscoveryDistance", maxDiscoveryDistance);
        values.put("genderPreference", genderPreference);
        values.put("minAge", minAge);
        values.put("mazAge", maxAge);
        values.put("isHidden", isHidden);
        updateOrInsert("DiscoverySettings", values, "jid = ?", new String[]{user.jid});
        GoApplication.getInstance().getContentResolver().notifyChange(GoContentProvider.getDiscoverySettingsUri(user.jid), null);
    }

    public static void setDiscoveryHidden(boolean isHidden) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("jid", user.jid);
        values.put("isHidden", isHidden);
        updateOrInsert("DiscoverySettings", values, "jid = ?", new String[]{user.jid});
        GoApplication.getInstance().getContentResolver().notifyChange(GoContentProvider.getDiscoverySettingsUri(user.jid), null);
    }

    public static boolean isDiscoveryHidden() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return false;
        }
        Cursor cursor = getDiscoverySettings(user);
        try {
            return cursor.moveToFirst() && getBooleanOrDefault(cursor, "isHidden", false);
        } finally {
            cursor.close();
        }
    }

    /**
     * The user's cached swipe deck in the order it arrived, each profile with its voice intro;
     * null without a signed-in user.
     */
    public static Cursor getSwipeProfiles() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return null;
        }
        return db.rawQuery("SELECT SwipeProfiles.*, VoiceIntros.filePath, VoiceIntros.fileId, VoiceIntros.hash, VoiceIntros.length FROM SwipeProfiles LEFT OUTER JOIN VoiceIntros ON SwipeProfiles.jid = VoiceIntros.jid WHERE SwipeProfiles.localUserId = ? ORDER BY SwipeProfiles._id", new String[]{user.jid});
    }

    public static void saveSwipeProfiles(ArrayList<MatchProfile> profiles) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (MatchProfile profile : profiles) {
                ContentValues values = new ContentValues();
                values.put("localUserId", user.jid);
                values.put("jid", profile.jid.jid);
                values.put("imageId", profile.imageId);
                values.put("albumImageIds", EventLogger.joinAlbumIds(profile.albumImages));
                values.put("bio", text(profile.bio));
                values.put("displayName", text(profile.displayName));
                values.put("distance", profile.distance);
                values.put("age", text(profile.age));
                values.put("gender", text(profile.gender));
                values.put("jobTitle", text(profile.jobTitle));
                values.put("jobName", text(profile.jobName));
                values.put("education", text(profile.education));
                values.put("graduationYear", text(profile.graduationYear));
                values.put("location", text(profile.location));
                values.put("hometown", text(profile.hometown));
                values.put("lookingForStatus", profile.lookingForStatus);
                values.put("superLiked", profile.superLiked);
                values.put("voiceIntroCanPlay", profile.voiceIntroCanPlay);
                db.insertWithOnConflict("SwipeProfiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                saveVoiceIntro(profile.jid, profile.voiceNote);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteAllSwipeProfiles() {
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            db.delete("SwipeProfiles", "localUserId = ?", new String[]{user.jid});
        }
    }

    /**
     * Keeps a swipe until the server confirms or refuses it; a new swipe on the jid replaces the
     * old one.
     */
    public static void saveSwipe(Jid jid, VoteType voteType, MatchTabType tabType, String userAckToken, String voiceId,
                                 String clientAckToken, long voiceIntroProgress) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("jid", jid.jid);
        values.put("type", voteType.code);
        values.put("imageType", tabType != null ? tabType.code : -1);
        values.put("imageId", userAckToken);
        values.put("fileId", voiceId);
        values.put("hash", clientAckToken);
        values.put("voiceIntroProgress", voiceIntroProgress);
        values.put("timestamp", System.currentTimeMillis());
        db.insertWithOnConflict("Swipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static Cursor getSwipes() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return null;
        }
        return db.query("Swipes", null, "localUserId = ?", new String[]{user.jid}, null, null, null);
    }

    /**
     * Deletes the stored swipe on the jid, and its card from the stored deck, and returns the time
     * the swipe was made, or -1 when there was none.
     */
    public static long deleteSwipes(Jid jid) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return -1;
        }
        String[] args = {user.jid, jid.jid};
        long timestamp = -1;
        Cursor cursor = db.query("Swipes", new String[]{"timestamp"}, "localUserId = ? AND jid = ?", args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                timestamp = getLongOrDefault(cursor, "timestamp", -1);
            }
        } finally {
            cursor.close();
        }
        db.delete("Swipes", "localUserId = ? AND jid = ?", args);
        db.delete("SwipeProfiles", "localUserId = ? AND jid = ?", args);
        return timestamp;
    }

    // endregion

    // region messages and shares

    /**
     * Stores a text message under the server's sequence id (none when 0) and returns its row id,
     * or -1. The chat becomes one of the user's active chats.
     */
    public static long insertMessage(long messageId, ChatMessageItem message) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("chatId", message.messageKey);
        values.put("senderId", message.direction == MessageRepository.MessageType.CHAT_SENT ? user.jid : message.jid.jid);
        values.put("timestamp", message.timestamp);
        values.put("lastUpdatedTimestamp", message.timestamp);
        values.put("messageText", message.body);
        values.put("msgType", message.direction.name());
        values.put("msgState", message.deliveryStatus.name());
        if (messageId > 0) values.put("messageId", messageId);
        return insertIntoChat(user, message.messageKey, values);
    }

    public static long insertChatMessage(long messageId, ChatMessageItem message) {
        return insertMessage(messageId, message);
    }

    private static long insertIntoChat(Jid user, String chatId, ContentValues values) {
        long rowId = db.insert("Message", null, values);
        if (rowId >= 0) {
            ContentValues chat = new ContentValues();
            chat.put("localUserId", user.jid);
            chat.put("chatId", chatId);
            db.insertWithOnConflict("ActiveChat", null, chat, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return rowId;
    }

    public static boolean messageExists(long messageId, Jid jid) {
        Jid user = AppUtils2.getCurrentUser();
        return user != null && DatabaseUtils.queryNumEntries(db, "Message", "localUserId = ? AND chatId = ? AND messageId = ?",
                new String[]{user.jid, jid.jid, String.valueOf(messageId)}) > 0;
    }

    /**
     * The messages of the chat with their shares, the newest limit of them, oldest first.
     */
    public static Cursor queryByUserAndKey(String chatId, int limit) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return null;
        }
        return db.rawQuery(DatabaseQueries.SELECT_MESSAGES_WITH_SHARES, new String[]{user.jid, chatId, String.valueOf(limit)});
    }

    /**
     * Drops the chat's informational (update) messages.
     */
    public static void deleteInformationalMessages(String chatId) {
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            db.delete("Message", "localUserId = ? AND chatId = ? AND msgType = ?", new String[]{user.jid, chatId, MessageRepository.MessageType.UPDATE.name()});
        }
    }

    public static void touchMessage(long rowId) {
        ContentValues values = new ContentValues();
        values.put("lastUpdatedTimestamp", System.currentTimeMillis());
        db.update("Message", values, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Stamps the user's messages that still wait to be sent with the current time.
     */
    public static void touchSentMessages() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lastUpdatedTimestamp", System.currentTimeMillis());
        db.update("Message", values, "localUserId = ? AND msgState = ?", new String[]{user.jid, MessageItem.MessageState.OUTGOING_UNSENT.name()});
    }

    public static boolean isShareKnown(Jid jid, String shareId) {
        Jid user = AppUtils2.getCurrentUser();
        return user != null && DatabaseUtils.queryNumEntries(db, "Message", "localUserId = ? AND chatId = ? AND shareId = ?",
                new String[]{user.jid, jid.jid, shareId}) > 0;
    }

    /**
     * Stores the share row and the chat message that shows it.
     */
    public static boolean insertShare(ChatShareItem share) {
        return insertShareRows(share, 0, new ContentValues()) >= 0;
    }

    public static boolean insertShareMessage(ChatShareItem share) {
        return insertShare(share);
    }

    /**
     * Stores a voice note message under its sequence id; withShare also stores its share row.
     * Returns the message's row id, or -1.
     */
    public static long insertVoiceNote(long messageId, VoiceNoteMessage note, boolean withShare) {
        ContentValues share = null;
        if (withShare) {
            share = new ContentValues();
            share.put("fileId", note.track.getFileId());
            share.put("hash", note.track.getHash());
            share.put("detail", String.valueOf(note.track.durationMillis));
            share.put("voiceNoteLocalId", note.track.getLocalId().getId());
        }
        return insertShareRows(note, messageId, share);
    }

    public static long insertVoiceNoteMessage(long messageId, VoiceNoteMessage note, boolean withShare) {
        return insertVoiceNote(messageId, note, withShare);
    }

    /**
     * Writes the Message row of a share, and with shareValues also its Share row, in one
     * transaction. Returns the message's row id, or -1.
     */
    private static long insertShareRows(ChatShareItem share, long messageId, ContentValues shareValues) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return -1;
        }
        db.beginTransaction();
        try {
            if (shareValues != null) {
                shareValues.put("localUserId", user.jid);
                shareValues.put("shareId", share.shareKey);
                shareValues.put("shareType", share.type.getCode());
                shareValues.put("length", share.payload);
                shareValues.put("filePath", share.path);
                shareValues.put("thumbFilename", share.thumbPath);
                shareValues.put("shareState", share.state.name());
                if (db.insertWithOnConflict("Share", null, shareValues, SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                    return -1;
                }
            }
            boolean sent = share.direction == MessageRepository.MessageType.SHARE_SENT
                    || share.direction == MessageRepository.MessageType.VOICE_NOTE_SENT;
            ContentValues values = new ContentValues();
            values.put("localUserId", user.jid);
            values.put("chatId", share.chatJid);
            values.put("senderId", sent ? user.jid : share.chatJid);
            values.put("timestamp", share.timestamp);
            values.put("lastUpdatedTimestamp", share.timestamp);
            values.put("msgType", share.direction.name());
            values.put("shareId", share.shareKey);
            values.put("msgState", share.callback.name());
            if (messageId > 0) values.put("messageId", messageId);
            long rowId = insertIntoChat(user, share.chatJid, values);
            if (rowId >= 0) {
                db.setTransactionSuccessful();
            }
            return rowId;
        } finally {
            db.endTransaction();
        }
    }

    public static Cursor getShareCursor(String shareId) {
        return db.query("Share", null, "shareId = ?", new String[]{shareId}, null, null, null);
    }

    public static boolean updateShareThumbnail(String shareId, String thumbFilename) {
        ContentValues values = new ContentValues();
        values.put("thumbFilename", thumbFilename);
        return db.update("Share", values, "shareId = ?", new String[]{shareId}) > 0;
    }

    /**
     * Moves the shared files kept in the old public pictures folder into the shared images folder
     * and stores their new paths.
     */
    public static void migrateShareFiles() {
        String oldDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(MediaStorage.imagesPath).getName()).getPath();
        String newDir = MediaStorage.getSharedImagesDir().getPath();
        Cursor cursor = db.query("Share", new String[]{"shareId", "filePath"}, "filePath LIKE ?", new String[]{oldDir + "/%"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = getStringOrDefault(cursor, "filePath", null);
                String name = new File(path).getName();
                MediaStorage.moveFile(path, name, newDir);
                File moved = new File(newDir, name);
                if (moved.exists()) {
                    ContentValues values = new ContentValues();
                    values.put("filePath", moved.getPath());
                    db.update("Share", values, "shareId = ?", new String[]{getStringOrDefault(cursor, "shareId", null)});
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The profile image ids that contacts and stored user profiles still show.
     */
    public static ArrayList<String> getImageIdsInUse() {
        ArrayList<String> imageIds = new ArrayList<>();
        Cursor cursor = db.rawQuery(DatabaseQueries.SELECT_CONTACT_AND_PROFILE_IMAGES, null);
        try {
            while (cursor.moveToNext()) {
                for (String column : new String[]{"contact_image_id", "user_image_id"}) {
                    String imageId = getStringOrDefault(cursor, column, null);
                    if (AppUtils2.isNotEmpty(imageId) && !imageIds.contains(imageId)) {
                        imageIds.add(imageId);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return imageIds;
    }

    // endregion

    // region message id range (the server's sequence ids for sent messages)

    public static boolean saveMessageIdRange(long start, long end) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put("messageIdCurrent", start);
        values.put("messageIdHigh", end);
        return db.insertWithOnConflict("MessageIdRange", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /**
     * True while the stored range still has an id left.
     */
    public static boolean isMessageIdRangeValid() {
        Jid user = AppUtils2.getCurrentUser();
        return user != null && DatabaseUtils.queryNumEntries(db, "MessageIdRange",
                "localUserId = ? AND messageIdCurrent > 0 AND messageIdCurrent <= messageIdHigh", new String[]{user.jid}) > 0;
    }

    /**
     * The next id of the range, or 0 when there is none.
     */
    public static long getMessageIdCurrent() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return 0;
        }
        Cursor cursor = db.query("MessageIdRange", new String[]{"messageIdCurrent"}, "localUserId = ?", new String[]{user.jid}, null, null, null);
        try {
            return cursor.moveToFirst() ? getLongOrDefault(cursor, "messageIdCurrent", 0) : 0;
        } finally {
            cursor.close();
        }
    }

    // endregion

    // region session info: roster token and location request time of the signed-in user

    public static Cursor getSessionSpecificInfo() {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return null;
        }
        return db.query("SessionSpecificInfo", null, "localUserId = ?", new String[]{user.jid}, null, null, null);
    }

    public static void setRosterVerificationToken(String token) {
        saveSessionSpecificInfo("rosterVerificationToken", token);
    }

    public static void setLocationRequestedTime(long time) {
        saveSessionSpecificInfo("epochTimeLocationLastRequested", String.valueOf(time));
    }

    private static void saveSessionSpecificInfo(String column, String value) {
        Jid user = AppUtils2.getCurrentUser();
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("localUserId", user.jid);
        values.put(column, value);
        updateOrInsert("SessionSpecificInfo", values, "localUserId = ?", new String[]{user.jid});
    }

    // endregion

    // region fastlane entries

    public static List<FastlaneEntry> getFastlaneEntries() {
        List<FastlaneEntry> entries = new ArrayList<>();
        Cursor cursor = db.query("FastlaneEntry", null, null, null, null, null, "orderingKey");
        try {
            while (cursor.moveToNext()) {
                entries.add(FastlaneEntry.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    public static void insertFastlaneEntry(FastlaneEntry entry) {
        ContentValues values = new ContentValues();
        values.put("entryId", entry.entryId);
        values.put("orderingKey", entry.orderingKey);
        values.put("revisionCounter", entry.revisionCounter);
        values.put("notifyCounter", entry.notifyCounter);
        values.put("notifyFlag", entry.notifyFlag);
        values.put("title", entry.title);
        values.put("marketingText", entry.marketingText);
        values.put("imageId", entry.imageId);
        values.put("actionType", entry.actionType);
        values.put("actionText", entry.actionText);
        values.put("actionContent", entry.actionContent);
        values.put("backgroundColour", entry.backgroundColour);
        values.put("titleTextColour", entry.titleTextColour);
        db.insertWithOnConflict("FastlaneEntry", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteFastlaneEntry(long entryId) {
        db.delete("FastlaneEntry", "entryId = ?", new String[]{String.valueOf(entryId)});
    }

    public static void deleteAllFastlaneEntries() {
        db.delete("FastlaneEntry", null, null);
    }

    public static void setFastlaneOrderingKey(long entryId, int orderingKey) {
        ContentValues values = new ContentValues();
        values.put("orderingKey", orderingKey);
        db.update("FastlaneEntry", values, "entryId = ?", new String[]{String.valueOf(entryId)});
    }

    public static boolean setFastlaneNotifyFlag(long entryId, boolean notifyFlag) {
        ContentValues values = new ContentValues();
        values.put("notifyFlag", notifyFlag);
        return db.update("FastlaneEntry", values, "entryId = ?", new String[]{String.valueOf(entryId)}) > 0;
    }

    // endregion

    // region banner ad counts, per slot and day

    /**
     * The slot's count, the time it was last saved and whether an ad is cached; null when the slot
     * has no row.
     */
    public static Triple<Integer, Long, Boolean> getBannerAdCount(int slotId) {
        Cursor cursor = db.query("BannerAdCount", null, "slotId = ?", new String[]{String.valueOf(slotId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Triple<>(getIntOrDefault(cursor, "count", 0), getLongOrDefault(cursor, "timestamp", 0),
                    getBooleanOrDefault(cursor, "isCached", false));
        } finally {
            cursor.close();
        }
    }

    public static void saveBannerAdCount(int slotId, int count, long timestamp, boolean isCached) {
        ContentValues values = new ContentValues();
        values.put("slotId", slotId);
        values.put("count", count);
        values.put("timestamp", timestamp);
        values.put("isCached", isCached);
        db.insertWithOnConflict("BannerAdCount", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void incrementBannerAdCount(int slotId, long timestamp, boolean isCached) {
        db.execSQL("UPDATE BannerAdCount SET count = count + 1, timestamp = ?, isCached = ? WHERE slotId = ?",
                new Object[]{timestamp, isCached ? 1 : 0, slotId});
    }

    // endregion

    // region image metadata: the square crop of each image

    public static ImageNames getImageMetadata(String imageId) {
        Cursor cursor = db.query("ImageMetada", null, "imageId = ?", new String[]{imageId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ImageNames(imageId, new Rect(getIntOrDefault(cursor, "thumbLeft", 0), getIntOrDefault(cursor, "thumbTop", 0),
                    getIntOrDefault(cursor, "thumbRight", 0), getIntOrDefault(cursor, "thumbBottom", 0)));
        } finally {
            cursor.close();
        }
    }

    public static void insertImageMetadata(ImageNames imageNames) {
        ContentValues values = new ContentValues();
        values.put("imageId", imageNames.name);
        values.put("thumbLeft", imageNames.bounds.left);
        values.put("thumbTop", imageNames.bounds.top);
        values.put("thumbRight", imageNames.bounds.right);
        values.put("thumbBottom", imageNames.bounds.bottom);
        db.insertWithOnConflict("ImageMetada", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // endregion
}
