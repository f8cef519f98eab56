/*
 * Applies a presence code from the server. With one argument it updates the user's own presence;
 * with more, it queues a presence change for the contact in args[1], with an optional last-online
 * time in args[2]. A code that Presence.fromCode rejects turns the whole command into a no-op.
 */
package app.commands;

import app.chat.MessageQueue;
import app.chat.ContactItem.Presence;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.core2.Jid;

public final class PresenceHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        Presence currentPresence;
        Presence newPresence;
        try {
            newPresence = Presence.fromCode(args[0]);
        }
        catch (IllegalArgumentException e) {
            return;
        }
        if (args.length == 1) {
            // An AWAY from the server is stored as AUTO_AWAY unless the current presence is
            // already AWAY; if it is, AWAY stays.
            if (newPresence == Presence.AWAY) {
                currentPresence = GoApplication.getPresence();
                if (currentPresence != Presence.AWAY) {
                    newPresence = Presence.AUTO_AWAY;
                }
            }
            GoApplication.updatePresence(newPresence, null, true);
        } else {
            Jid jid = new Jid(args[1]);
            Jid currentUser = AppUtils2.getCurrentUser();
            if (currentUser == null) {
                return;
            }
            if (currentUser.equals(jid)) {
                // ignore our own presence
                return;
            }

            // Only the three-argument form carries a last-online value. If it is blank or
            // unparsable it stays 0, which is also what the two-argument form sends.
            long lastOnline = 0;

            if (args.length == 3) {
                String lastOnlineStr = args[2];
                if (AppUtils2.isNotEmpty(lastOnlineStr)) {
                    try {
                        lastOnline = Long.parseLong(lastOnlineStr);
                    } catch (NumberFormatException e) {
                        // an unparsable value keeps a last online time of 0
                    }
                }
                MessageQueue.queueSend(jid, newPresence, lastOnline);
            }
            else {
                MessageQueue.queueSend(jid, newPresence, 0);
            }
        }
    }
}
