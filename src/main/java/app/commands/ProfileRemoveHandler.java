/*
 * Posts a friend-accepted notification for the contact in the first argument, naming it by the
 * third argument when exactly three are given and by the jid's local part otherwise.
 */
package app.commands;

import app.chat.ContactRepository;
import app.chat.NotificationHelper;
import app.core.GoApplication;
import app.core2.Jid;

/**
 * Notifies about the contact, using the given display name or the jid's local part.
 */
public final class ProfileRemoveHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        Jid jid = new Jid(args[0]);
        // The parsed value is discarded, but a non-numeric second argument still throws
        // NumberFormatException before any notification.
        Integer.parseInt(args[1]);
        if (args.length == 3) {
            String displayName = args[2];
            ContactRepository contacts = ContactRepository.INSTANCE;
            NotificationHelper.INSTANCE.notifyFriendAccepted(GoApplication.getInstance(), jid, displayName, null);
        } else {
            ContactRepository contacts = ContactRepository.INSTANCE;
            String displayName = jid.getLocalPart();
            NotificationHelper.INSTANCE.notifyFriendAccepted(GoApplication.getInstance(), jid, displayName, null);
        }
    }
}
