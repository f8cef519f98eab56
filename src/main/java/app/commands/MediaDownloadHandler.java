/*
 * Handles an incoming file-share offer from a known contact. It derives the stored share type and
 * target path from the offered type and the file name, stores the share, adds it to the sender's
 * conversation, and raises unread counts when they apply. For downloadable types it may start an
 * automatic download if free storage and the network preferences allow. It then posts a
 * notification, refreshes the chat list and notifies the repository. Offers from unknown contacts
 * return early, and shares that are already known are not stored or notified again.
 */
package app.commands;

import app.core.GoApplication;
import app.connection.ConnectionManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import contracts.MessageItem;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.Jid;
import app.core2.MediaStorage;

import app.chat.ChatShareItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.chat.NotificationHelper;
import app.chat.ConversationCache;
import app.chatlist.ChatListManager;

import java.io.File;
import java.io.IOException;

public final class MediaDownloadHandler implements CommandHandler {
    /**
     * Reduces a sender-supplied name to its last path component and rejects "." and "..". For
     * example, "../x/a.png" becomes "a.png", so the built path stays inside the chosen folder.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String fileName = new File(name).getName();
        if (fileName.equals(".") || fileName.equals("..")) {
            return null;
        }
        return fileName;
    }

    @Override
    public void execute(String... args) {
        String path = null;
        // The file name is optional. With four or fewer arguments, path stays null.
        String displayName = args.length > 4 ? fileNameOnly(args[4]) : null;
        // The arguments are shareId, type code, sender username, file size and an optional file
        // name.
        Jid messageOffererJid = Jid.fromUsername(args[2]);
        MessageRepository repository = MessageRepository.INSTANCE;
        String shareId = args[0];
        String typeCode = args[1];
        String fileSize = args[3];
        ChatShareItem.ShareType fileType = ChatShareItem.ShareType.FILE;
        // Offers from senders not in the contact list are dropped before anything is stored.
        if (ContactRepository.INSTANCE.getContact(messageOffererJid) == null) {
            return;
        }
        ChatShareItem.ShareType offeredType = ChatShareItem.ShareType.fromCode(typeCode);
        if (AppUtils2.isNotEmpty(displayName)) {
            int ordinal = offeredType.ordinal();
            // For ordinal 2 a "video/mp4" name gives VIDEO in the videos folder. An unmatched or
            // missing MIME type keeps FILE in the files folder.
            if (ordinal == 2) {
                // the stored type and folder follow the file's MIME type
                String mimeType = AppUtils2.getMimeType(displayName);
                if (AppUtils2.isNotEmpty(mimeType)) {
                    if (mimeType.startsWith("video")) {
                        fileType = ChatShareItem.ShareType.VIDEO;
                        path = new File(MediaStorage.getVideosDir(), displayName).getPath();
                    } else if (mimeType.startsWith("audio")) {
                        fileType = ChatShareItem.ShareType.AUDIO;
                        path = new File(MediaStorage.getAudioDir(), displayName).getPath();
                    } else if (mimeType.startsWith("image")) {
                        fileType = ChatShareItem.ShareType.IMAGE;
                        path = new File(MediaStorage.getSharedImagesDir(), displayName).getPath();
                    } else {
                        path = new File(MediaStorage.getFilesFolder(), displayName).getPath();
                    }
                } else {
                    path = new File(MediaStorage.getFilesFolder(), displayName).getPath();
                }
            } else {
                // Other offered types are kept as they are. Ordinals 4, 5 and 6 choose the
                // shared-images, audio and videos folders, and any other ordinal leaves path null.
                if (ordinal == 4) {
                    path = new File(MediaStorage.getSharedImagesDir(), displayName).getPath();
                } else if (ordinal == 5) {
                    path = new File(MediaStorage.getAudioDir(), displayName).getPath();
                } else if (ordinal == 6) {
                    path = new File(MediaStorage.getVideosDir(), displayName).getPath();
                }
                fileType = offeredType;
            }
        } else {
            // Without a usable name, the offered type is kept and no path is set.
            fileType = offeredType;
        }
        // The item is stored as read if the sender's chat is open right now, and as unread
        // otherwise.
        MessageItem.MessageState readState = NotificationHelper.INSTANCE.isChatOpen(messageOffererJid.jid)
                ? MessageItem.MessageState.LEGACY_READ : MessageItem.MessageState.LEGACY_UNREAD;
        ChatShareItem item = new ChatShareItem(messageOffererJid.jid, shareId, messageOffererJid, 0L, fileType, fileSize, path,
                null, ChatShareItem.ShareState.NEW_OFFER, MessageRepository.MessageType.SHARE_RECEIVED, readState);
        // The share key is mapped to its chat even when the share turns out to be already known
        // and nothing else happens.
        MessageRepository.resolvedJids.put(item.shareKey, item.chatJid);
        // A repeated offer is neither inserted nor notified again. An insert that returns false
        // also stops processing here.
        if (!ChatDatabase.isShareKnown(messageOffererJid, shareId) && ChatDatabase.insertShare(item)) {
            ConversationCache conversation;
            // Lookup and creation run under the chat lock, so two offers for the same chat cannot
            // each create a cached conversation.
            synchronized (repository.chatLock) {
                conversation = repository.getConversation(item.chatJid);
                if (conversation == null) {
                    conversation = new ConversationCache(item.chatJid);
                    repository.threadCache.put(conversation.conversationId, conversation);
                }
            }
            // An unloaded conversation reloads from the database, which already holds the inserted
            // share. A loaded conversation gets the item appended instead.
            if (!conversation.isLoaded()) {
                conversation.reloadFromDatabase();
            } else {
                conversation.addPendingItem(item);
            }
            if (repository.shouldCountUnread(item.chatJid)) {
                repository.updateUnreadCounts(1, 1);
            }
            int typeOrdinal = fileType.ordinal();
            // Only ordinals 2, 4, 5 and 6 are considered for automatic download.
            if (typeOrdinal == 2 || typeOrdinal == 4 || typeOrdinal == 5 || typeOrdinal == 6) {
                try {
                    // keeps the checked exceptions below catchable
                    if (false) {
                        throw (InvalidJidException) null;
                    }
                    if (false) {
                        throw (InvalidUsernameException) null;
                    }
                    if (false) {
                        throw (IOException) null;
                    }
                    AppUtils2.refreshStorageState();
                    long freeKb = AppUtils2.getAvailableStorageKb();
                    boolean autoMobile = AppPrefs.getBoolean("auto_download_voice_notes_mobile", false);
                    boolean autoWifi = AppPrefs.getBoolean("auto_download_voice_notes_wifi", true);
                    // Free space is converted to bytes and compared with fileSize parsed as an
                    // int. For example, 2048 KB free is 2,097,152 bytes, so a 1,000,000-byte file
                    // qualifies. A non-numeric size, or one above the int range, throws
                    // NumberFormatException, which is caught below.
                    if (freeKb * 1024L > Integer.valueOf(fileSize).intValue()) {
                        // Network type 0 uses the mobile preference (off by default) and type 1
                        // the Wi-Fi preference (on by default). Any other network type never
                        // auto-downloads.
                        if (ConnectionManager.getNetworkType() == 0 && autoMobile) {
                            item.startDownload();
                        } else if (ConnectionManager.getNetworkType() == 1 && autoWifi) {
                            item.startDownload();
                        }
                    }
                } catch (InvalidJidException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (InvalidUsernameException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (NumberFormatException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // The notification and chat list refresh run for every newly stored share, whether or
            // not a download started.
            NotificationHelper.INSTANCE.showShareNotification(GoApplication.getInstance(), messageOffererJid.jid, fileType, item.getDescription());
            ChatListManager.INSTANCE.refreshConversation(messageOffererJid.jid);
            repository.notifyShareReceived(messageOffererJid.jid, item);
        }
    }
}
