/*
 * Queues a chat message using the timestamp sent in args[2] instead of device time, with the last
 * flag set to true.
 */
package app.commands;

import app.chat.MessageQueue;
import app.core2.AppUtils2;

import java.util.Locale;

public final class SendTimedChatMessage implements CommandHandler {
    @Override
    public void execute(String... args) {
        // The timestamp is parsed first, so a bad number fails with NumberFormatException before
        // the jid is checked.
        long timestamp = Long.parseLong(args[2]);
        String jid = args[0];
        if (AppUtils2.isNotEmpty(jid.trim())) {
            MessageQueue.queueChatMessage(jid.toLowerCase(Locale.US), args[0], args[1], timestamp, true);
            return;
        }
        throw new IllegalArgumentException("Invalid Jid: " + jid);
    }
}
