/*
 * Registers the device for push messages and turns incoming push payloads into stored messages and
 * notifications. registerPush checks Play services and the stored preference, sends a command,
 * then asks Firebase for an instance-ID token; TokenCallback hands that token to updateToken,
 * which sends it unless it matches the cached one. handleMessage ignores payloads for any user
 * other than the current one, then dispatches on the type field to store a chat message or voice
 * note, or to post a notification.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.core.GoApplication;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;

import app.chat.ChatMessageItem;
import app.chat.ChatShareItem;
import app.chat.ConversationCache;
import app.chat.MessageRepository;
import app.chat.NotificationHelper;
import app.chat.VoiceNoteMessage;
import app.voice.LocalId;

import contracts.MessageItem;

import im.twogo.godroid.activities.MainActivity;
import im.twogo.gomatch.R;

import java.util.Map;

public final class PushHandler {

    public static final PushHandler INSTANCE;

    /**
     * Cache of the last token passed to updateToken; a repeat non-null token is skipped until the
     * runnable given to CommandSender clears it.
     */
    public static String registrationToken = null;

    static {
        INSTANCE = new PushHandler();
    }

    /**
     * Each use casts this to PlayServicesChecker, so it must hold that type or those calls throw
     * ClassCastException.
     */
    public PushGate pushGate;

    public PushHandler() {
        this.pushGate = new PlayServicesChecker();
    }

    /*
     * Push features.
     */
    public void registerPush(final boolean forceRegisterPush) {
        // Without Play services only the availability is logged; no command is sent and no token
        // is requested.
        if (!((PlayServicesChecker) this.pushGate).isAvailable()) {
            EventLogger.logPushAvailability(false);
            return;
        }

        EventLogger.logPushAvailability(true);

        // When push_enabled is stored as false (a missing value counts as true) and the call is
        // not forced, PND2 is sent and registration stops.
        if (!AppPrefs.getBoolean("push_enabled", true) && !forceRegisterPush) {
            CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, "PND2");
            return;
        }

        // A forced call re-enables the stored flag, so later unforced calls go through as well.
        AppPrefs.putBoolean("push_enabled", true);

        CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, "PNR2");

        final PlayServicesChecker checker = (PlayServicesChecker) this.pushGate;
        final GoApplication appInstance = GoApplication.getAppInstance();
        final TokenListener tokenListener = new TokenListener() {
            @Override
            public void onToken(final String token) {
                updateToken(token);
            }
        };

        // initializeApp runs before FirebaseInstanceId.getInstance, which needs a default
        // FirebaseApp; the token arrives asynchronously and its listener runs on the main thread.
        FirebaseApp.initializeApp(appInstance);
        final Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
        tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new TokenCallback(checker, tokenListener));
    }

    public boolean isPushAvailable() {
        return ((PlayServicesChecker) this.pushGate).isAvailable();
    }

    /**
     * Each check below returns early, so nothing is stored or shown unless the receiver JID equals
     * the current user.
     */
    public void handleMessage(final Map<String, String> messageData) {
        final String receiverJidStr = messageData.get("receiverJid");

        if (!AppUtils2.isNotEmpty(receiverJidStr)) {
            return;
        }

        final Jid receiverJid = new Jid(receiverJidStr);

        if (!receiverJid.equals(AppUtils2.getCurrentUser())) {
            return;
        }

        final String pushType = messageData.get("type");

        // Type 400 needs no sender: the message field is passed as both first text and body, and
        // the intent brings MainActivity to the top with tab 0 and allow_logged_out_override set.
        if ("400".equals(pushType)) {
            final String imageId = messageData.get("imageId");
            final String title = messageData.get("title");
            final String body = messageData.get("message");

            NotificationHelper.INSTANCE.postNotification(GoApplication.getAppInstance(),
                    body, title, body, new Intent(GoApplication.getAppInstance(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("allow_logged_out_override", true).putExtra("launch_with_tab", 0), imageId, 6);
            return;
        }


        final String senderJidStr = messageData.get("senderJid");

        // Every other type needs a sender; an empty senderJid drops the payload.
        if (!AppUtils2.isNotEmpty(senderJidStr)) {
            return;
        }

        final Jid senderJid = new Jid(senderJidStr);

        final String title = messageData.get("title");
        final String senderImageId = messageData.get("senderImageId");
        final String message = messageData.get("message");

        // The nickname falls back to the sender JID's local part when absent or empty.
        final String nickname = (AppUtils2.isNotEmpty(messageData.get("nickname"))) ? messageData.get("nickname") : senderJid.getLocalPart();

        EventLogger.Mode contactType = null;

        final String contactTypeStr = messageData.get("contactType");

        // contactType stays null when the field is absent, empty or negative, which blocks types 0
        // and 13; a non-numeric value throws NumberFormatException out of this method.
        if (AppUtils2.isNotEmpty(contactTypeStr)) {
            final int contactTypeVal = Integer.valueOf(contactTypeStr);

            if (contactTypeVal > -1) {
                contactType = EventLogger.Mode.fromValue(contactTypeVal);
            }
        }

        final String messageIdStr = messageData.get("messageId");
        // Absent or empty numeric fields become -1, which the later checks reject; for example an
        // empty messageId gives -1 and fails messageId > 0.
        final long messageId = (AppUtils2.isNotEmpty(messageIdStr)) ? Long.valueOf(messageIdStr) : -1;

        final String rawMessage = messageData.get("rawMessage");

        final String hashCode = messageData.get("hashCode");
        final String fileSizeStr = messageData.get("fileSize");

        final String voiceNoteLengthStr = messageData.get("voiceNoteLength");
        final String voiceNoteFileId = messageData.get("voiceNoteFileId");
        final String voiceNoteIdStr = messageData.get("voiceNoteId");

        // A voiceNoteLength of 0 passes its later > -1 check, while fileSize and voiceNoteId must
        // be positive.
        final long voiceNoteLength = (AppUtils2.isNotEmpty(voiceNoteLengthStr)) ? Long.valueOf(voiceNoteLengthStr) : -1;
        final long voiceNoteId = (AppUtils2.isNotEmpty(voiceNoteIdStr)) ? Long.valueOf(voiceNoteIdStr) : -1;
        final long fileSize = (AppUtils2.isNotEmpty(fileSizeStr)) ? Long.valueOf(fileSizeStr) : -1;

        String.format("Message ID - %s, Message pushType - %s, Image id - %s, Sender - %s, Receiver - %s, Message - %s, Raw Message - %s, Contact pushType - %s", messageId, pushType, senderImageId, senderJid, receiverJid, message, rawMessage, contactType);

        final Context context = GoApplication.getAppInstance();

        // Type 0 stores a chat message only with a positive messageId and a contact type, stamped
        // with the local clock and marked incoming unread; unmatched types do nothing.
        if ("0".equals(pushType)) {
            if (messageId > 0 && contactType != null) {
                final MessageRepository cache = MessageRepository.INSTANCE;
                final ChatMessageItem chatMessage = new ChatMessageItem(senderJid.jid, senderJid, rawMessage, System.currentTimeMillis(), MessageRepository.MessageType.CHAT_RECEIVED, MessageItem.MessageState.INCOMING_UNREAD);
                chatMessage.messageId = messageId;

                // Only messages not stored before count as new.
                final boolean stored = !ChatDatabase.messageExists(messageId, senderJid) && ChatDatabase.insertChatMessage(messageId, chatMessage) > 0;

                // A missing conversation is created and put under cache.lock, so callers that also
                // take that lock cannot register two caches for one JID.
                if (stored) {
                    ConversationCache conversation;
                    synchronized (cache.lock) {
                        conversation = cache.getConversation(senderJid.jid);
                        if (conversation == null) {
                            conversation = new ConversationCache(senderJid.jid);
                            cache.conversations.put(conversation.conversationId, conversation);
                        }
                    }

                    // isFirstUnread is read before the conversation changes; only when it was true
                    // are both unread counters raised by one.
                    final boolean firstUnread = cache.isFirstUnread(senderJid.jid);

                    // The insert has already happened here, so an unloaded conversation is rebuilt
                    // from the database, while a loaded one gets the message appended in memory.
                    if (!conversation.isLoaded()) {
                        conversation.reloadFromDatabase();
                    } else {
                        conversation.addMessage(chatMessage);
                    }

                    if (firstUnread) {
                        cache.incrementUnreadCounts(1, 1);
                    }

                    // These run only after a new row is stored, so a second push with the same
                    // messageId neither notifies nor updates listeners.
                    NotificationHelper.INSTANCE.notifyChatMessage(GoApplication.getInstance(), senderJid.jid, message);
                    cache.notifyMessageAdded(senderJid.jid, chatMessage);
                }
            }
        } else if ("1".equals(pushType)) {
            // Muted senders get nothing. A sender already in messageSenders ends handling, so each
            // sender is counted and notified once.
            if (!NotificationHelper.INSTANCE.isMuted(senderJid.jid)) {
                final String displayName = AppUtils2.isNotEmpty(nickname) ? nickname : senderJid.getLocalPart();
                final NotificationHelper.ContactEntry contactEntry = NotificationHelper.INSTANCE.new ContactEntry(senderJid.jid, displayName);

                if (!NotificationHelper.INSTANCE.messageSenders.contains(contactEntry)) {
                    NotificationHelper.INSTANCE.messageSenders.add(contactEntry);
                } else {
                    return;
                }

                // The title uses the sender count, and the subtext names the first sender in the
                // list; with three senders the quantity-3 title still names the earliest.
                final int friendRequestCount = NotificationHelper.INSTANCE.messageSenders.size();
                final String notificationTitle = context.getResources().getQuantityString(R.plurals.notification_friend_request_title, friendRequestCount, friendRequestCount);
                final String notificationSubtext = context.getResources().getString(R.string.notification_friend_request_subtext_one, NotificationHelper.INSTANCE.messageSenders.get(0).displayName);

                Intent intent;
                // A single pending sender also opens that sender's request profile; two or more
                // only open the friends tab.
                if (friendRequestCount < 2) {
                    intent = new Intent(context, MainActivity.class)
                            .putExtra("launch_with_tab", MainActivity.FRIENDS_TAB_POSITION)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            .putExtra("launch_request_profile", senderJid.jid);
                } else {
                    intent = new Intent(context, MainActivity.class)
                            .putExtra("launch_with_tab", MainActivity.FRIENDS_TAB_POSITION)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                intent.putExtra("allow_logged_out_override", true);

                // The first text names this sender, and the sender image is passed only when this
                // is the sole request.
                NotificationHelper.INSTANCE.postNotification(context, context.getResources().getString(R.string.notification_friend_request_subtext_one, displayName), notificationTitle, notificationSubtext, intent, friendRequestCount == 1 ? senderImageId : null, 2);
            }
        } else if ("2".equals(pushType)) {
            // Types 2 to 5 each post a share notification of one fixed kind; only contact shares
            // pass the sender image.
            NotificationHelper.INSTANCE.postShareNotification(context, senderJid.jid, ChatShareItem.ShareType.CONTACT, message, senderImageId);
        } else if ("3".equals(pushType)) {
            NotificationHelper.INSTANCE.notifyShare(context, senderJid.jid, ChatShareItem.ShareType.CREDIT, message);
        } else if ("4".equals(pushType)) {
            NotificationHelper.INSTANCE.notifyShare(context, senderJid.jid, ChatShareItem.ShareType.FILE, message);
        } else if ("5".equals(pushType)) {
            NotificationHelper.INSTANCE.notifyShare(context, senderJid.jid, ChatShareItem.ShareType.IMAGE, message);
        } else if ("11".equals(pushType)) {
            NotificationHelper.INSTANCE.notifyFriendAccepted(context, senderJid, nickname, senderImageId);
        } else if ("13".equals(pushType)) {
            // A voice note needs a contact type, a length of zero or more and a positive size and
            // id; it gets a fresh local id and starts as a new unseen offer.
            if (contactType != null && voiceNoteLength > -1 && fileSize > 0 && voiceNoteId > 0) {
                final MessageRepository cache = MessageRepository.INSTANCE;
                final VoiceNoteMessage voiceNote = new VoiceNoteMessage(senderJid.jid, voiceNoteFileId, LocalId.newLocalId(), senderJid, System.currentTimeMillis(), fileSize, null, ChatShareItem.ShareState.NEW_OFFER,
                        MessageRepository.MessageType.VOICE_NOTE_RECEIVED, MessageItem.MessageState.INCOMING_VN_UNSEEN, voiceNoteLength, voiceNoteId, voiceNoteFileId, hashCode);

                // Same duplicate check and conversation handling as type 0, keyed by voiceNoteId,
                // with the note added as a transfer item.
                if (!ChatDatabase.messageExists(voiceNoteId, senderJid) && ChatDatabase.insertVoiceNote(voiceNoteId, voiceNote, true) > 0) {
                    ConversationCache conversation;
                    synchronized (cache.lock) {
                        conversation = cache.getConversation(senderJid.jid);
                        if (conversation == null) {
                            conversation = new ConversationCache(senderJid.jid);
                            cache.conversations.put(conversation.conversationId, conversation);
                        }
                    }

                    final boolean firstUnread = cache.isFirstUnread(senderJid.jid);

                    if (!conversation.isLoaded()) {
                        conversation.reloadFromDatabase();
                    } else {
                        conversation.addTransferItem(voiceNote);
                    }

                    if (firstUnread) {
                        cache.incrementUnreadCounts(1, 1);
                    }

                    // The notification text is the voice note's preview, not the push message
                    // field.
                    NotificationHelper.INSTANCE.notifyShare(GoApplication.getInstance(), senderJid.jid, ChatShareItem.ShareType.VOICE_NOTE, voiceNote.getPreviewText());
                    cache.notifyMessageAdded(senderJid.jid, voiceNote);
                }
            }
        }
    }

    /**
     * A null token never matches the cache, so it is always sent; an unchanged non-null token
     * returns here.
     */
    public final void updateToken(final String token) {
        if (token != null && token.equals(registrationToken)) {
            return;
        }

        // Caching before the send makes a repeat call with the same token return early while the
        // command is pending.
        registrationToken = token;

        // PNDR2 is queued at high priority with "1" and the token, for the logged-in state,
        // ignoring the response; the runnable clears the cache so the same token can be sent
        // again.
        CommandSender.sendWithArgs(
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        registrationToken = null;
                    }
                },
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.IGNORE,
                QueuedTask.TaskPriority.HIGH_PRIORITY,
                "PNDR2",
                "1",
                token
        );
    }
}
