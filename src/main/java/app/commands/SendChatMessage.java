/*
 * Queues an incoming chat message stamped with the current device time and keyed by the sender's
 * jid in lower case.
 */
package app.commands;

import app.chat.MessageQueue;
import app.core2.AppUtils2;

import java.util.Locale;

public final class SendChatMessage implements CommandHandler {
    @Override
    public void execute(String... args) {
        long currentTimeMillis = System.currentTimeMillis();
        String jid = args[0];
        // A blank or whitespace-only jid throws IllegalArgumentException; args[0] is passed both
        // in lower case and as received.
        if (AppUtils2.isNotEmpty(jid.trim())) {
            MessageQueue.queueChatMessage(jid.toLowerCase(Locale.US), args[0], args[1], currentTimeMillis, false);
            return;
        }
        throw new IllegalArgumentException("Invalid Jid: " + jid);
    }
}
