package app.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.image.loader.ImageCache;
import app.image.loader.ImageFile;
import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.Jid;
import app.graphics.ImageDecoder;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.twogo.godroid.activities.MainActivity;
import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationHelper {

    /** Wraps information about the source of a notification. */
    public class ContactEntry {

        public final String contactId;
        public final String displayName;

        /**
         * Constructs a reference for the specified contact.
         * @param contactId the ID of the contact
         * @param displayName the display name of the contact
         */
        public ContactEntry(String contactId, String displayName) {

            this.contactId = contactId;
            this.displayName = displayName;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (!(o instanceof ContactEntry)) {
                return false;
            }
            final ContactEntry other = (ContactEntry)o;
            // Equality uses only the contact id, so a contact whose display name changed is still
            // seen as already notified.
            return other.contactId.equals(contactId);
        }

        @Override
        public int hashCode() {

            return contactId.hashCode();
        }

        @Override
        public String toString() {

            return contactId;
        }
    }

    /*
     ***********************************************************************************************
     */

    /** Unique instance of <code>NotificationHelper</code> attached to the process. */
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /** Tracks the number of messages we've received. */
    public static int unreadCount = 0;

    /** Tracks the message texts we've received. */
    public List<CharSequence> messageTexts = new ArrayList<CharSequence>();
    public List<CharSequence> shareTexts = new ArrayList<CharSequence>();
    /** Tracks the number of messages we've received from each chat. */
    public Map<String, Integer> countsByContact = Collections.synchronizedMap(new HashMap<String, Integer>());
    public List<ContactEntry> messageSenders = Collections.synchronizedList(new ArrayList<ContactEntry>());
    /** Tracks the contacts that have accepted our friendships. */
    public List<ContactEntry> friendAcceptEntries = Collections.synchronizedList(new ArrayList<ContactEntry>());
    /** Tracks all muted contacts for which notifications won't be displayed. */
    public volatile List<String> mutedContacts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Clears any currently displayed notification and resets all internal data structures.
     *
     * @param context the application context
     */
    public void clearAll(Context context) {

        unreadCount = 0;
        shareTexts.clear();
        messageTexts.clear();
        countsByContact.clear();
        messageSenders.clear();
        friendAcceptEntries.clear();
        // Ids 1 and 2 are the message and friend-accept notifications posted by postNotification.
        cancelNotification(context, 1);
        cancelNotification(context, 2);
    }

    public void cancelAll(Context context) {
        clearAll(context);
    }

    /**
     * True while the chat screen shows the conversation with this contact.
     */
    public boolean isChatOpen(String contactId) {
        return MessageRepository.INSTANCE.isConversationOpen(contactId);
    }

    /**
     * Presents the specified friend accept information to the user.
     *
     * @param context the application context
     */
    public void notifyFriendAccepted(Context context, Jid contactJid, String displayName, String imageId) {

        // Muted contacts are skipped before being recorded, so unmuting later does not show
        // earlier accepts.
        if (isMuted(contactJid.jid)) {
            return;
        }
        // create the contact entry form the displayName and check if we've already been notified about it
        if (TextUtils.isEmpty(displayName)) {
            displayName = contactJid.getLocalPart();
        }

        final ContactEntry entry = new ContactEntry(contactJid.jid, displayName);
        // Each contact appears in the friend-accept notification at most once until clearAll.
        if (friendAcceptEntries.contains(entry)) {
            return;
        }
        friendAcceptEntries.add(entry);

        /* create a formatted message for the notification */
        final int contactCount = friendAcceptEntries.size();

        // use the quantity string to provide the title for the notification
        final String title;

        // With one contact the title names them; with more it shows the count, e.g. 3 accepts
        // gives the multiple-contacts title with 3.
        if (contactCount == 1) {
            title = context.getString(R.string.notification_friend_accept_title_one, displayName);
        } else {
            title = context.getString(R.string.notification_friend_accept_title_multiple, contactCount);
        }

        // The subtext always names the first contact who accepted, not the latest.
        final String subText = context.getResources().getString(
                R.string.notification_friend_accept_subtext_one, friendAcceptEntries.get(0).displayName);

        /* post the notification depending on whether this is the first or consecutive one */
        if (contactCount < 2) {
            final Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("launch_with_tab", 1);
            launchIntent.addFlags(606076928);
            // Only a single-contact notification opens that friend's profile; with several it
            // opens just the tab.
            launchIntent.putExtra("launch_friend_profile", contactJid.jid);

            postNotification(context, context.getResources().getString(R.string.notification_friend_accept_subtext_one, displayName),
                title, subText, launchIntent, contactCount == 1 ? imageId : null, 2);
        } else {
            final Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("launch_with_tab", 1);
            launchIntent.addFlags(606076928);

            postNotification(context, context.getResources().getString(R.string.notification_friend_accept_subtext_one, displayName),
                title, subText, launchIntent, contactCount == 1 ? imageId : null, 2);
        }
    }

    /**
     * Presents a new message notification to the user.
     *
     * @param context he application context
     * @param contactId the contact ID of the sender
     * @param message the message payload to show in the notification
     * @return {@code true} if the notification was presented to the user, else {@code false}
     */
    public boolean notifyChatMessage(Context context, String contactId, CharSequence message) {

        // retrieve the contact information for the conversation to use in the notification
        final ContactItem contact = ContactRepository.INSTANCE.getContact(new Jid(contactId));
        // With no known contact nothing is counted and no notification is shown.
        if (contact == null) {
            return false;
        }
        final String imageId = contact.imageId;

        // add the contact JID if currently not added and display the notification
        if (!mutedContacts.contains(contactId)) {
            // Counts are updated before the text is built, so the text includes this message;
            // muted senders are never counted.
            unreadCount++;

            // update the counter for the contact
            int contactCount = 1;
            if (countsByContact.containsKey(contactId)) {
                contactCount = countsByContact.get(contactId);
                contactCount++;
            }
            countsByContact.put(contactId, contactCount);

            // check if we've already notified from another contact and use the appropriate message text
            final String messageSubText;
            final int contacts = countsByContact.size();
            // With one sender the title is a plural of the unread count; otherwise, e.g. 5
            // messages from 2 chats, both numbers are shown.
            if (contacts == 1) {
                messageSubText = context.getResources().getQuantityString(
                    R.plurals.notification_message_title_single_contact, unreadCount, unreadCount);
            } else {
                messageSubText = context.getResources().getString(
                    R.string.notification_message_title_multiple_contacts, unreadCount, contacts);
            }

            /* create a formatted message for the notification */
            final String title = messageSubText;
            final String subText = message.toString();

            /* post the notification depending on whether this is the first or consecutive one */
            if (contacts < 2) {
                final Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.putExtra("launch_with_tab", 2);
                launchIntent.putExtra("launch_chat", contactId);
                launchIntent.addFlags(606076928);
                launchIntent.putExtra("allow_logged_out_override", true);

                postNotification(context, message.toString(), title, subText, launchIntent,
                    contacts == 1 ? imageId : null, 1);
            } else {
                final Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.putExtra("launch_with_tab", 2);
                launchIntent.addFlags(606076928);
                launchIntent.putExtra("allow_logged_out_override", true);

                postNotification(context, message.toString(), title, subText, launchIntent,
                        contacts == 1 ? imageId : null, 1);
            }

            return true;
        }

        return false;
    }

    /**
     * Presents a shared media item to the user.
     *
     * @param context the application context
     * @param contactId the contact ID of the sender
     * @param type the type of media shared
     * @param payload the description of the media payload
     */
    public void notifyShare(Context context, String contactId, ChatShareItem.ShareType type, CharSequence payload) {

        // retrieve the contact information for the conversation to use in the notification
        final ContactItem contact = ContactRepository.INSTANCE.getContact(new Jid(contactId));
        if (contact == null) {
            return;
        }
        final String imageId = contact.imageId;

        postShareNotification(context, contactId, type, payload, imageId);
    }

    public void showShareNotification(Context context, String contactId, ChatShareItem.ShareType type, CharSequence payload) {
        notifyShare(context, contactId, type, payload);
    }

    public void postShareNotification(Context context, String contactId, ChatShareItem.ShareType type,
                                      CharSequence payload, String imageId) {

        // add the contact JID if currently not added and display the notification
        if (mutedContacts.contains(contactId)) {
            return;
        }
        // Counters grow before the type check, so a share of ordinal 3 still raises the unread
        // counts though it shows nothing.
        unreadCount++;

        // update the counter for the contact
        int contactCount = 1;
        if (countsByContact.containsKey(contactId)) {
            contactCount = countsByContact.get(contactId);
            contactCount++;
        }
        countsByContact.put(contactId, contactCount);

        // check if we've already notified from another contact and use the appropriate notification text
        final String notificationText;
        final int contacts = countsByContact.size();
        if (contacts == 1) {
            // Only the first unread item from a single contact gets a type-specific title; later
            // ones use the running count.
            if (unreadCount == 1) {
                // Ordinals depend on the declaration order of the share type enum; reordering it
                // changes the titles shown.
                switch (type.ordinal()) {
                case 2: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_file);
                    break;
                }
                case 5: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_audio);
                    break;
                }
                case 0: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_contact);
                    break;
                }
                case 1: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_credit);
                    break;
                }
                case 4: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_photo);
                    break;
                }
                case 6: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_video);
                    break;
                }
                case 7: {
                    notificationText = context.getResources().getString(R.string.notification_share_title_voice_note);
                    break;
                }
                case 3: { // abort silently without showing a notification
                    return;
                }
                default: {
                    notificationText = "";
                    break;
                }
                }
            } else {
                notificationText = context.getResources().getQuantityString(
                    R.plurals.notification_message_title_single_contact, unreadCount, unreadCount);
            }
        } else {
            notificationText = context.getResources().getString(
                R.string.notification_message_title_multiple_contacts, unreadCount, contacts);
        }

        /* create a formatted message for the notification */
        final String title = notificationText;

        final Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("launch_with_tab", 2);
        launchIntent.addFlags(606076928);
        launchIntent.putExtra("launch_chat", contactId.toString());
        launchIntent.putExtra("allow_logged_out_override", true);

        final String showTitle = payload.toString();

        // The payload is both ticker and body text, and the avatar is shown only while a single
        // contact is involved.
        postNotification(context, showTitle, title, showTitle, launchIntent, contacts == 1 ? imageId : null, 1);
    }

    /**
     * Cancels the notification with the given id.
     *
     * @param id the id of the notification that should be cancelled
     */
    public final void cancelNotification(Context context, int id) {

        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public final void postNotification(Context context, String tickerText, String contentTitle, String contentText, Intent contentIntent, String imageId, int id) {

        // shorten the ticker text
        if (tickerText.length() > 75) {
            // Long tickers keep the first 75 characters plus an ellipsis, e.g. 100 characters
            // become 78.
            tickerText = tickerText.substring(0, 75) + "...";
        }

        // retrieve the contact profile image
        BitmapDrawable thumbDrawable = null;

        // Only out-of-memory errors are caught; on failure the notification is posted without the
        // avatar.
        try {
            thumbDrawable = ImageCache.decodeBitmapFile(ImageFile.thumbnailPath(imageId), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError err) {
            AppDiagnostics.sharedInstance.logOutOfMemory(err, "Error while retrieving profile image.");
        }

        boolean soundsEnabled = AppPrefs.getBoolean("sounds_enabled", true);
        boolean vibrateEnabled = AppPrefs.getBoolean("vibrate_enabled", true);
        final String notificationTone = AppPrefs.getString("notification_tone",
                Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        final Uri notificationSound;

        // An empty tone setting means no custom sound.
        if (AppUtils2.isNotEmpty(notificationTone)) {
            notificationSound = Uri.parse(notificationTone);
         } else {
           notificationSound = null;
         }

        // Default values will be set
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        if (vibrateEnabled) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        // A single intent is wrapped in an array so getActivities can start it with a fresh task
        // stack.
        List<Intent> intentList = new ArrayList<Intent>();
        // Add the intent, which would have opened the activity,
        // to the list of intents
        intentList.add(contentIntent);
        // Convert the list to a plain array
        Intent[] intents = new Intent[intentList.size()];
        intents = intentList.toArray(intents);

        // Throw an exception if the intent array is null or empty
        if ((intents == null) || (intents.length < 1)) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }

        // Fiddling with the flags of the first intent to start it in a new task
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        final PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT, null);

        final NotificationManager notificationManager = (NotificationManager) GoApplication.getAppInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        final Bitmap LargeIconBig = (thumbDrawable != null) ? ImageDecoder.roundBitmap(context.getResources(),
            thumbDrawable.getBitmap()) : null;

        final GoApplication app = GoApplication.getAppInstance();

        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(app, "im.twogo.gomatch_default_channel");
        } else {
            builder = new NotificationCompat.Builder(app, (String) null);
        }

        // On Android 8 and later a notification needs a channel; creating an existing channel
        // again has no effect, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("im.twogo.gomatch_default_channel", "All Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("All Acme notifications will be delivered in this channel.");
            notificationManager.createNotificationChannel(channel);
        }

        // large icon
        if (LargeIconBig != null) {
            builder.setLargeIcon(LargeIconBig);
        }

        // check if we should show a message style notification
        if (id == 1) {
            final NotificationCompat.InboxStyle messageStyle = new NotificationCompat.InboxStyle();

            // Save the message text and show all previous messages as lines
            messageTexts.add(0, contentText);

            messageStyle.setBigContentTitle(contentTitle);
            messageStyle.setSummaryText(AppPrefs.getString("displayName", ""));
            // At most the 7 newest texts are shown, added oldest first so the latest ends up last,
            // e.g. with 10 saved texts indexes 6 down to 0 are used.
            final int startIndex = Math.min(7, messageTexts.size());

            for (int i = startIndex - 1; i >= 0; i--) {
                messageStyle.addLine(messageTexts.get(i));
            }

            /* Modify the notification builder to show a bigger style */
            builder.setStyle(messageStyle);
        } else if (id == 2) {
            final NotificationCompat.BigTextStyle messageStyle = new NotificationCompat.BigTextStyle();
            messageStyle.setBigContentTitle(contentTitle);
            messageStyle.setSummaryText(AppPrefs.getString("displayName", ""));

            /* Modify the notification builder to show a bigger style */
            builder.setStyle(messageStyle);
        }

        /* set the building blocks of the notification: small icon, title, text and ticker */
        builder.setSmallIcon(R.drawable.ic_notificaton_small);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(tickerText);

        // Lights need the show-lights flag as well as the default, which is always set above;
        // setDefaults adds that flag.
        builder.setDefaults(defaults);

        // sound, auto cancel, content intent, priority and category
        builder.setSound(soundsEnabled ? notificationSound : null);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(0);
        builder.setCategory("msg");

        try {
            // Reposting under the same id replaces the earlier notification of that kind; a
            // SecurityException is only logged.
            notificationManager.notify(id, builder.build());
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks if the chat for the specified contact is muted.
     *
     * @param jid the JID pf the contact to check
     * @return {@code true} if notifications are suppressed for the specified conversation
     */
    public boolean isMuted(String jid) {

        // Matches the exact JID string; muting is only read here, never changed.
        return mutedContacts.contains(jid);
    }
}
