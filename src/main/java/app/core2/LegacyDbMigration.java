package app.core2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.chat.AlbumImage;
import app.chat.ChatShareItem;
import app.chat.ContactItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Copies rows from the backup database into the current schema.
 */
public final class LegacyDbMigration {

    // region inserts into target database

    public static long insertContact(SQLiteDatabase db, String userId, String jid, String displayName,
                                     String profileImageId, String statusMessage, String groupName, String contactType,
                                     int rosterReceived, int starLevel, boolean blocked, long contactOrderingKey,
                                     boolean onlyVisibleInChats, Long matchedTimestamp, ContactItem.Gender gender) {
        ContentValues values = new ContentValues();
        values.put("localUserId", userId);
        values.put("jid", jid);
        values.put("displayName", displayName);
        values.put("imageId", profileImageId);
        values.put("statusMessage", statusMessage);
        values.put("groupName", groupName);
        values.put("contactType", contactType);
        values.put("rosterReceived", rosterReceived);
        values.put("starLevel", starLevel);
        values.put("isHidden", blocked);
        values.put("contactOrderingKey", contactOrderingKey);
        values.put("onlyVisibleInChats", onlyVisibleInChats);
        if (matchedTimestamp != null) values.put("matchedEpochTime", matchedTimestamp);
        if (gender != null) values.put("gender", gender.code);

        return db.insert("Contact", null, values);
    }

    public static long insertMessage(SQLiteDatabase db, String userId, String chatId,
                                     String fromId, long timestamp, long lastUpdatedTimestamp, String text,
                                     String chatViewType, String shareId, String updateType,
                                     String updateDetail, String messageState,
                                     String messageId) {
        ContentValues values = new ContentValues();
        values.put("localUserId", userId);
        values.put("chatId", chatId);
        values.put("senderId", fromId);
        values.put("timestamp", timestamp);
        values.put("lastUpdatedTimestamp", lastUpdatedTimestamp);
        if (text != null) values.put("messageText", text);
        values.put("msgType", chatViewType);
        if (shareId != null) values.put("shareId", shareId);
        if (updateType != null) values.put("updateType", updateType);
        if (updateDetail != null) values.put("updateDetail", updateDetail);
        values.put("msgState", messageState);
        if (messageId != null) values.put("messageId", messageId);

        return db.insert("Message", null, values);
    }

    public static long insertMessageIdRange(SQLiteDatabase db, String userId, String chatId, String lowId, String highId) {
        ContentValues values = new ContentValues();
        values.put("localUserId", userId);
        values.put("", chatId);
        values.put("messageIdHigh", lowId);
        values.put("messageIdCurrent", highId);

        return db.insert("MessageIdRange", null, values);
    }

    public static long insertShare(SQLiteDatabase db, String userId, String voiceNoteLocalId, String fileId, String shareId, String hash,
                                   String type, String detail, String length,
                                   String filePath, String thumbFile,
                                   String shareState) {
        ContentValues values = new ContentValues();
        values.put("localUserId", userId);
        values.put("fileId", fileId);
        values.put("shareId", shareId);
        values.put("hash", hash);
        values.put("shareType", type);
        values.put("detail", detail);
        values.put("length", length);
        values.put("filePath", filePath);
        values.put("thumbFilename", thumbFile);
        values.put("shareState", shareState);
        if (voiceNoteLocalId != null) values.put("voiceNoteLocalId", voiceNoteLocalId);

        return db.insert("Share", null, values);
    }

    public static long insertContactProfile(SQLiteDatabase db, Jid userId, Jid jid, String imageId,
                                            int profileAlbumSizeCap, List<Pair<String, String>> albumImages,
                                            String displayName,
                                            String statusMessage,
                                            Integer age, String gender,
                                            String jobTitle,
                                            String education,
                                            String graduationYear,
                                            String institution,
                                            String currentLocation,
                                            String hometown,
                                            String reason,
                                            String distance) {
        ContentValues values = new ContentValues();
        values.put("localUserId", userId.jid);
        values.put("jid", jid.jid);
        values.put("imageId", imageId);
        values.put("profileAlbumSizeCap", profileAlbumSizeCap);
        List<String> strings = new ArrayList();

        for (Pair<String, String> albumImage : albumImages) {
            strings.add(albumImage.getFirst() + "\u0003" + albumImage.getSecond());
        }
        values.put("albumImageIds", TextUtils.join("\u0002", strings));

        values.put("bio", statusMessage);
        values.put("displayName", displayName);
        values.put("age", age);
        values.put("gender", gender);
        values.put("jobTitle", jobTitle);
        values.put("jobName", education);
        values.put("education", graduationYear);
        values.put("graduationYear", institution);
        values.put("location", currentLocation);
        values.put("hometown", hometown);
        values.put("lookingForStatus", reason);
        values.put("distance", distance);

        return db.insert("ContactProfile", null, values);
    }

    public static long insertUserProfile(SQLiteDatabase db, Jid userId, String mobileNumber, String imageId,
                                         int profileAlbumSizeCap, Collection<AlbumImage> albumImages,
                                         String displayName,
                                         String statusMessage,
                                         Integer age, String gender,
                                         String jobTitle,
                                         String education,
                                         String graduationYear,
                                         String institution,
                                         String currentLocation,
                                         String hometown,
                                         String reason,
                                         Integer creditsRemaining,
                                         Boolean premium,
                                         String distance) {
        ContentValues values = new ContentValues();
        values.put("jid", userId.jid);
        values.put("mobileNumber", mobileNumber);
        values.put("imageId", imageId);
        values.put("profileAlbumSizeCap", profileAlbumSizeCap);
        values.put("albumImageIds", CollectionsKt.joinToString(albumImages, "\u0002", "", "", -1, "", albumImage -> albumImage.imageId + "\u0003" + albumImage.imageHash));
        values.put("bio", statusMessage);
        values.put("displayName", displayName);
        values.put("age", age);
        values.put("gender", gender);
        values.put("jobTitle", jobTitle);
        values.put("jobName", education);
        values.put("education", graduationYear);
        values.put("graduationYear", institution);
        values.put("location", currentLocation);
        values.put("hometown", hometown);
        values.put("lookingForStatus", reason);
        values.put("creditsRemaining", creditsRemaining);
        values.put("hasSubscription", premium);
        values.put("distance", distance);

        return db.insert("UserProfile", null, values);
    }

    public static long insertSwipeProfile(SQLiteDatabase db, String userId, String contactId, String imageId,
                                          String albumImageIds, String contactJid, String displayName,
                                          String distance, int age, String gender,
                                          String jobTitle, String jobName, String education, String graduationYear,
                                          String location, String hometown, Integer lookingForStatus, boolean superLiked,
                                          boolean voiceIntroCanPlay) {
        if (userId == null || StringsKt.isBlank(userId) || contactId == null || StringsKt.isBlank(contactId)) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("localUserId", userId);
        values.put("jid", contactId);
        values.put("imageId", imageId);
        values.put("albumImageIds", albumImageIds);
        values.put("bio", contactJid);
        values.put("displayName", displayName);
        values.put("distance", distance);
        values.put("age", age);
        values.put("gender", gender);
        values.put("jobTitle", jobTitle);
        values.put("jobName", jobName);
        values.put("education", education);
        values.put("graduationYear", graduationYear);
        values.put("location", location);
        values.put("hometown", hometown);
        values.put("lookingForStatus", lookingForStatus);
        values.put("superLiked", superLiked);
        values.put("voiceIntroCanPlay", voiceIntroCanPlay);

        return db.insert("SwipeProfiles", null, values);
    }

    public static long insertActiveChat(SQLiteDatabase db, String userId, String chatId, boolean object) {
        if (!AppUtils2.isNotEmpty(userId) || !AppUtils2.isNotEmpty(chatId)) {
            return -1;
        }

        ContentValues values = new ContentValues();

        values.put("localUserId", userId);
        values.put("chatId", chatId);
        values.put("triggerChatTabNotification", object);

        return db.insert("ActiveChat", null, values);
    }

    //endregion

    //region copy data methods

    public static void copyContacts(SQLiteDatabase db) {
        db.beginTransaction();

        boolean objectBool;

        Cursor cursor = null;
        try {
            cursor = BackupDatabaseHelper.queryContacts();

            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("localUserId"));
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                String profileImageId = cursor.getString(cursor.getColumnIndex("imageId"));
                String statusMessage = cursor.getString(cursor.getColumnIndex("statusMessage"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                String contactType = cursor.getString(cursor.getColumnIndex("contactType"));
                int rosterReceived = cursor.getInt(cursor.getColumnIndex("rosterReceived"));
                int starLevel = cursor.getInt(cursor.getColumnIndex("starLevel"));
                boolean blocked;
                int isHiddenIndex = cursor.getInt(cursor.getColumnIndex("isHidden"));
                if (isHiddenIndex >= 1) {
                    blocked = true;
                } else {
                    blocked = false;
                }
                long contactOrderingKey = cursor.getLong(cursor.getColumnIndex("contactOrderingKey"));
                boolean onlyVisibleInChats;
                int onlyVisibleInChatsIndex = cursor.getInt(cursor.getColumnIndex("onlyVisibleInChats"));
                if (onlyVisibleInChatsIndex >= 1) {
                    onlyVisibleInChats = true;
                } else {
                    onlyVisibleInChats = false;
                }
                long matchedTimestamp = cursor.getLong(cursor.getColumnIndex("matchedEpochTime"));
                int genderIndex = cursor.getInt(cursor.getColumnIndex("gender"));
                ContactItem.Gender gender = null;

                if (jid != null) {
                    // strip characters <= ' ' from both ends before the emptiness check
                    int start = 0;
                    int end = jid.length() - 1;
                    boolean startFound = false;
                    while (start <= end) {
                        boolean isBlankChar = Intrinsics.compare(jid.charAt(startFound ? end : start), 32) <= 0;
                        if (!startFound) {
                            if (!isBlankChar) {
                                startFound = true;
                            } else {
                                ++start;
                            }
                        } else {
                            if (!isBlankChar) {
                                break;
                            }
                            --end;
                        }
                    }
                    objectBool = false;

                    if (AppUtils2.isNotEmpty(jid.subSequence(start, end + 1).toString()) &&
                            userId != null) {
                        start = 0;
                        end = userId.length() - 1;
                        startFound = false;
                        while (start <= end) {
                            boolean isBlankChar = Intrinsics.compare(userId.charAt(startFound ? end : start), 32) <= 0;
                            if (!startFound) {
                                if (!isBlankChar) {
                                    startFound = true;
                                } else {
                                    ++start;
                                }
                            } else {
                                if (!isBlankChar) {
                                    break;
                                }
                                --end;
                            }
                        }

                        if (AppUtils2.isNotEmpty(userId.subSequence(start, end + 1).toString()) &&
                                contactType != null) {
                            start = 0;
                            end = contactType.length() - 1;
                            startFound = false;
                            while (start <= end) {
                                boolean isBlankChar = Intrinsics.compare(contactType.charAt(startFound ? end : start), 32) <= 0;
                                if (!startFound) {
                                    if (!isBlankChar) {
                                        startFound = true;
                                    } else {
                                        ++start;
                                    }
                                } else {
                                    if (!isBlankChar) {
                                        break;
                                    }
                                    --end;
                                }
                            }

                            objectBool = AppUtils2.isNotEmpty(contactType.subSequence(start, end + 1).toString());
                        }
                    }

                    if (!objectBool) {
                        continue;
                    }

                    try {
                        gender = ContactItem.Gender.fromCode((short) genderIndex);
                    } catch (IllegalArgumentException exception) {
                        Intrinsics.stringPlus("Error: ", exception.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }

                    insertContact(db, userId, jid, displayName, profileImageId, statusMessage, groupName, contactType, rosterReceived, starLevel, blocked, contactOrderingKey, onlyVisibleInChats, matchedTimestamp, gender);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    public static void copyContactProfiles(SQLiteDatabase db) {
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = BackupDatabaseHelper.database.query("ContactProfile", null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String jidString = ChatDatabase.getStringOrDefault(cursor, "jid", "");
                Intrinsics.checkNotNull(jidString);
                Jid jid;
                try {
                    jid = new Jid(jidString);
                } catch (IllegalArgumentException exception) {
                    cursor.moveToNext();
                    continue;
                }

                String userIdString = ChatDatabase.getStringOrDefault(cursor, "localUserId", "");

                Intrinsics.checkNotNull(userIdString);
                Jid userId;
                try {
                    userId = new Jid(userIdString);
                } catch (IllegalArgumentException exception) {
                    cursor.moveToNext();
                    continue;
                }

                String profileImageId = ChatDatabase.getStringOrDefault(cursor, "imageId", "");
                Intrinsics.checkNotNull(profileImageId);

                int albumImagesCap = ChatDatabase.getIntOrDefault(cursor, "profileAlbumSizeCap", 0);

                List albumImages;

                String albumImagesString = ChatDatabase.getStringOrDefault(cursor, "albumImageIds", "");
                boolean isNullOrEmpty;
                if (albumImagesString != null && !StringsKt.isBlank(albumImagesString)) {
                    isNullOrEmpty = false;
                } else {
                    isNullOrEmpty = true;
                }

                if (isNullOrEmpty) {
                    albumImages = CollectionsKt.emptyList();
                } else {
                    List<String> url = StringsKt.split(albumImagesString, new char[]{'\u0002'}, false, 0);

                    albumImages = new ArrayList(CollectionsKt.collectionSizeOrDefault(url, 10));
                    for (Object u : url) {
                        List<String> pair = StringsKt.split((String) u, new char[]{'\u0003'}, false, 0);
                        albumImages.add(new Pair(
                                pair.get(0),
                                pair.get(1))
                        );
                    }
                }

                String statusMessage = ChatDatabase.getStringOrDefault(cursor, "bio", "");
                String displayName = ChatDatabase.getStringOrDefault(cursor, "displayName", "");

                String ageString = ChatDatabase.getStringOrDefault(cursor, "age", "");
                String gender = ChatDatabase.getStringOrDefault(cursor, "gender", "");
                String jobTitle = ChatDatabase.getStringOrDefault(cursor, "jobTitle", "");
                String education = ChatDatabase.getStringOrDefault(cursor, "jobName", "");
                String graduationYear = ChatDatabase.getStringOrDefault(cursor, "education", "");
                String institution = ChatDatabase.getStringOrDefault(cursor, "graduationYear", "");
                String currentLocation = ChatDatabase.getStringOrDefault(cursor, "location", "");
                String hometown = ChatDatabase.getStringOrDefault(cursor, "hometown", "");
                String reason = ChatDatabase.getStringOrDefault(cursor, "lookingForStatus", "");

                String distance = ChatDatabase.getStringOrDefault(cursor, "distance", "");

                Intrinsics.checkNotNull(ageString);
                // A profile stored without an age is copied without one.
                Integer age = ageString.isEmpty() ? null : Integer.valueOf(ageString);

                insertContactProfile(db, userId, jid, profileImageId, albumImagesCap, albumImages, displayName, statusMessage, age, gender, jobTitle, education, graduationYear, institution, currentLocation, hometown, reason, distance);

                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    public static void copyActiveChats(SQLiteDatabase db) {
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = BackupDatabaseHelper.database.query("ActiveChat", null, null, null, null, null, null);


            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("localUserId"));
                String chatId = cursor.getString(cursor.getColumnIndex("chatId"));

                int triggerChatTabNotificationInt = cursor.getInt(cursor.getColumnIndex("triggerChatTabNotification"));
                boolean triggerChatTabNotification;
                if (triggerChatTabNotificationInt >= 1) {
                    triggerChatTabNotification = true;
                } else {
                    triggerChatTabNotification = false;
                }

                if (userId == null) {
                    continue;
                }

                // strip characters <= ' ' from both ends before the emptiness check
                int start = 0;
                int end = userId.length() - 1;
                boolean startFound = false;
                while (start <= end) {
                    boolean isBlankChar = Intrinsics.compare(userId.charAt(startFound ? end : start), 32) <= 0;
                    if (!startFound) {
                        if (!isBlankChar) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isBlankChar) {
                            break;
                        }
                        --end;
                    }
                }

                if (!AppUtils2.isNotEmpty(userId.subSequence(start, end + 1).toString()) || chatId == null) {
                    continue;
                }

                start = 0;
                end = chatId.length() - 1;
                startFound = false;
                while (start <= end) {
                    boolean isBlankChar = Intrinsics.compare(chatId.charAt(startFound ? end : start), 32) <= 0;
                    if (!startFound) {
                        if (!isBlankChar) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                    } else {
                        if (!isBlankChar) {
                            break;
                        }
                        --end;
                    }
                }

                if (!AppUtils2.isNotEmpty(chatId.subSequence(start, end + 1).toString())) {
                    continue;
                }

                insertActiveChat(db, userId, chatId, triggerChatTabNotification);
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    public static void copyMessageIdRanges(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = BackupDatabaseHelper.database
                    .query("MessageIdRange", null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String userId = cursor.getString(cursor.getColumnIndex("localUserId"));
                String chatId = cursor.getString(cursor.getColumnIndex(""));
                String highId = cursor.getString(cursor.getColumnIndex("messageIdHigh"));
                String currentId = cursor.getString(cursor.getColumnIndex("messageIdCurrent"));
                Intrinsics.checkNotNullExpressionValue(userId, "localUserId");
                Intrinsics.checkNotNullExpressionValue(chatId, "");
                Intrinsics.checkNotNullExpressionValue(highId, "highId");
                Intrinsics.checkNotNullExpressionValue(currentId, "currentId");

                insertMessageIdRange(sqLiteDatabase, userId, chatId, highId, currentId);

                cursor.moveToNext();
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            sqLiteDatabase.endTransaction();
        }
    }

    public static void copyMessagesAndShares(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();

        Cursor messageCursor = null;
        Cursor shareCursor = null;
        try {
            messageCursor = BackupDatabaseHelper.queryMessages();

            while (messageCursor.moveToNext()) {
                String userId = messageCursor.getString(messageCursor.getColumnIndex("localUserId"));
                String chatId = messageCursor.getString(messageCursor.getColumnIndex("chatId"));
                String fromId = messageCursor.getString(messageCursor.getColumnIndex("senderId"));
                long timestamp = messageCursor.getLong(messageCursor.getColumnIndex("timestamp"));
                long lastUpdatedTimestamp = messageCursor.getLong(messageCursor.getColumnIndex("lastUpdatedTimestamp"));
                String text = messageCursor.getString(messageCursor.getColumnIndex("messageText"));
                String chatViewType = messageCursor.getString(messageCursor.getColumnIndex("msgType"));
                String shareId = messageCursor.getString(messageCursor.getColumnIndex("shareId"));
                String updateType = messageCursor.getString(messageCursor.getColumnIndex("updateType"));
                String updateDetail = messageCursor.getString(messageCursor.getColumnIndex("updateDetail"));
                String messageState = messageCursor.getString(messageCursor.getColumnIndex("msgState"));
                String messageId = messageCursor.getString(messageCursor.getColumnIndex("messageId"));
                Intrinsics.checkNotNullExpressionValue(userId, "localUserId");
                Intrinsics.checkNotNullExpressionValue(chatId, "chatId");
                Intrinsics.checkNotNullExpressionValue(fromId, "senderId");
                Intrinsics.checkNotNullExpressionValue(chatViewType, "chatViewTypeString");
                Intrinsics.checkNotNullExpressionValue(messageState, "messageState");

                insertMessage(sqLiteDatabase, userId, chatId, fromId, timestamp, lastUpdatedTimestamp, text, chatViewType, shareId, updateType, updateDetail, messageState, messageId);
            }

            shareCursor = BackupDatabaseHelper.queryShares();

            while (shareCursor.moveToNext()) {
                String userId = shareCursor.getString(shareCursor.getColumnIndex("localUserId"));
                String shareId = shareCursor.getString(shareCursor.getColumnIndex("shareId"));
                String fileId = shareCursor.getString(shareCursor.getColumnIndex("fileId"));
                String type = shareCursor.getString(shareCursor.getColumnIndex("shareType"));
                String hash = shareCursor.getString(shareCursor.getColumnIndex("hash"));
                String detail = shareCursor.getString(shareCursor.getColumnIndex("detail"));
                String length = shareCursor.getString(shareCursor.getColumnIndex("length"));
                String filePath = shareCursor.getString(shareCursor.getColumnIndex("filePath"));
                String thumbFileName = shareCursor.getString(shareCursor.getColumnIndex("thumbFilename"));
                String shareState = shareCursor.getString(shareCursor.getColumnIndex("shareState"));
                String voiceNoteLocalId = shareCursor.getString(shareCursor.getColumnIndex("voiceNoteLocalId"));

                Intrinsics.checkNotNullExpressionValue(userId, "localUserId");
                Intrinsics.checkNotNullExpressionValue(shareId, "shareId");
                Intrinsics.checkNotNullExpressionValue(type, "shareType");
                Intrinsics.checkNotNullExpressionValue(length, "length");
                Intrinsics.checkNotNullExpressionValue(shareState, "shareState");

                insertShare(sqLiteDatabase, userId, voiceNoteLocalId, fileId, shareId, hash, type, detail, length, filePath, thumbFileName, shareState);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }

            if (shareCursor != null) {
                shareCursor.close();
            }

            sqLiteDatabase.endTransaction();
        }
    }

    public static void copyMessagesAndSharesWithVoiceNoteIds(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();

        Cursor messageCursor = null;
        Cursor shareCursor = null;
        try {
            messageCursor = BackupDatabaseHelper.queryMessages();

            while (messageCursor.moveToNext()) {
                String userId = messageCursor.getString(messageCursor.getColumnIndex("localUserId"));
                String chatId = messageCursor.getString(messageCursor.getColumnIndex("chatId"));
                String fromId = messageCursor.getString(messageCursor.getColumnIndex("senderId"));
                long timestamp = messageCursor.getLong(messageCursor.getColumnIndex("timestamp"));
                long lastUpdatedTimestamp = messageCursor.getLong(messageCursor.getColumnIndex("lastUpdatedTimestamp"));
                String text = messageCursor.getString(messageCursor.getColumnIndex("messageText"));
                String chatViewType = messageCursor.getString(messageCursor.getColumnIndex("msgType"));
                String shareId = messageCursor.getString(messageCursor.getColumnIndex("shareId"));
                String updateType = messageCursor.getString(messageCursor.getColumnIndex("updateType"));
                String updateDetail = messageCursor.getString(messageCursor.getColumnIndex("updateDetail"));
                String messageState = messageCursor.getString(messageCursor.getColumnIndex("msgState"));
                String messageId = messageCursor.getString(messageCursor.getColumnIndex("messageId"));
                Intrinsics.checkNotNullExpressionValue(userId, "localUserId");
                Intrinsics.checkNotNullExpressionValue(chatId, "chatId");
                Intrinsics.checkNotNullExpressionValue(fromId, "senderId");
                Intrinsics.checkNotNullExpressionValue(chatViewType, "chatViewTypeString");
                Intrinsics.checkNotNullExpressionValue(messageState, "messageState");

                insertMessage(sqLiteDatabase, userId, chatId, fromId, timestamp, lastUpdatedTimestamp, text, chatViewType, shareId, updateType, updateDetail, messageState, messageId);
            }

            shareCursor = BackupDatabaseHelper.queryShares();

            while (shareCursor.moveToNext()) {
                String userId = shareCursor.getString(shareCursor.getColumnIndex("localUserId"));
                String shareId = shareCursor.getString(shareCursor.getColumnIndex("shareId"));
                String fileId = shareCursor.getString(shareCursor.getColumnIndex("fileId"));
                String type = shareCursor.getString(shareCursor.getColumnIndex("shareType"));
                String hash = shareCursor.getString(shareCursor.getColumnIndex("hash"));
                String detail = shareCursor.getString(shareCursor.getColumnIndex("detail"));
                String length = shareCursor.getString(shareCursor.getColumnIndex("length"));
                String filePath = shareCursor.getString(shareCursor.getColumnIndex("filePath"));
                String thumbFileName = shareCursor.getString(shareCursor.getColumnIndex("thumbFilename"));
                String shareState = shareCursor.getString(shareCursor.getColumnIndex("shareState"));

                String voiceNoteLocalId = null;

                //Generate new voice note Id for VN share types
                if (AppUtils2.isNotEmpty(type)) {
                    ChatShareItem.ShareType shareType = ChatShareItem.ShareType.fromCode(type);
                    if (shareType == ChatShareItem.ShareType.VOICE_NOTE) {
                        String randomUUIDString = UUID.randomUUID().toString();
                        Intrinsics.checkNotNullExpressionValue(randomUUIDString, "randomUUID().toString()");
                        voiceNoteLocalId = randomUUIDString;
                        Intrinsics.checkNotNullParameter(voiceNoteLocalId, "localVoiceNoteId");
                    }
                }
                Intrinsics.checkNotNullExpressionValue(userId, "localUserId");
                Intrinsics.checkNotNullExpressionValue(shareId, "shareId");
                Intrinsics.checkNotNullExpressionValue(type, "shareType");
                Intrinsics.checkNotNullExpressionValue(length, "length");
                Intrinsics.checkNotNullExpressionValue(shareState, "shareState");

                insertShare(sqLiteDatabase, userId, voiceNoteLocalId, fileId, shareId, hash, type, detail, length, filePath, thumbFileName, shareState);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }

            if (shareCursor != null) {
                shareCursor.close();
            }

            sqLiteDatabase.endTransaction();
        }
    }

    public static void copyUserProfiles(SQLiteDatabase db) {
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = BackupDatabaseHelper.database.query("UserProfile", null, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String jidString = ChatDatabase.getStringOrDefault(cursor, "jid", "");
                Intrinsics.checkNotNull(jidString);

                Jid jid;
                try {
                    jid = new Jid(jidString);
                } catch (IllegalArgumentException exception) {
                    cursor.moveToNext();
                    continue;
                }
                String mobileNumber = ChatDatabase.getStringOrDefault(cursor, "mobileNumber", "");
                String imageId = ChatDatabase.getStringOrDefault(cursor, "imageId", "");
                Intrinsics.checkNotNull(imageId);
                int profileAlbumSizeCap = ChatDatabase.getIntOrDefault(cursor, "profileAlbumSizeCap", 0);
                List<AlbumImage> albumImages = AlbumImage.AlbumImageParser.parse(ChatDatabase.getStringOrDefault(cursor, "albumImageIds", ""));
                String uName = jid.getLocalPart();
                if (uName == null) {
                    uName = "";
                }
                String displayName = ChatDatabase.getStringOrDefault(cursor, "displayName", uName);

                String displayNameString = ChatDatabase.getStringOrDefault(cursor, "bio", "");
                String bidiDisplayNameString;
                if (displayNameString == null) {
                    bidiDisplayNameString = null;
                } else {
                    Intrinsics.checkNotNullParameter(displayNameString, "<this>");
                    String formatForAge = AppUtils2.formatForDirection(displayNameString, false);
                    Intrinsics.checkNotNullExpressionValue(formatForAge, "getBidiText(this, false)");
                    bidiDisplayNameString = formatForAge;
                }

                String gender = ChatDatabase.getStringOrDefault(cursor, "gender", "");

                String ageString = ChatDatabase.getStringOrDefault(cursor, "age", "");

                String jobTitle = ChatDatabase.getStringOrDefault(cursor, "jobTitle", "");
                String jobName = ChatDatabase.getStringOrDefault(cursor, "jobName", "");
                String education = ChatDatabase.getStringOrDefault(cursor, "education", "");
                String graduationYear = ChatDatabase.getStringOrDefault(cursor, "graduationYear", "");
                String location = ChatDatabase.getStringOrDefault(cursor, "location", "");
                String hometown = ChatDatabase.getStringOrDefault(cursor, "hometown", "");
                String lookingForStatus = ChatDatabase.getStringOrDefault(cursor, "lookingForStatus", "");

                int creditsRemaining = ChatDatabase.getIntOrDefault(cursor, "creditsRemaining", 0);
                boolean hasSubscription = ChatDatabase.getBooleanOrDefault(cursor, "hasSubscription", false);
                String distance = ChatDatabase.getStringOrDefault(cursor, "distance", "");

                Intrinsics.checkNotNull(ageString);
                // A profile stored without an age is copied without one.
                Integer age = ageString.isEmpty() ? null : Integer.valueOf(ageString);

                insertUserProfile(db, jid, mobileNumber, imageId, profileAlbumSizeCap, albumImages, displayName, bidiDisplayNameString, age, gender, jobTitle, jobName, education, graduationYear, location, hometown, lookingForStatus, creditsRemaining, hasSubscription, distance);

                cursor.moveToNext();
            }

            db.setTransactionSuccessful();
        } catch (Exception exception) {
            Intrinsics.stringPlus("Error: ", exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
        }
    }

    //endregion
}
