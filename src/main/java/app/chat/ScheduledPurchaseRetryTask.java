/*
 * Runnable that inserts one share message through ChatDatabase.insertShareMessage and does nothing
 * more if that returns false. On success it adds the message to the cached conversation, if one is
 * loaded, notifies when that chat is open, and always passes the message to storeMessage.
 */
package app.chat;

import app.core2.ChatDatabase;

public class ScheduledPurchaseRetryTask implements Runnable {

        public void run() {
            if (ChatDatabase.insertShareMessage(message)) {
                ConversationCache thread = dispatcher.getThread(message.chatJid);
                // Without a cached thread, only the cache update and the notify are skipped;
                // storeMessage still runs.
                if (thread != null) {
                    thread.addPendingItem(message);
                    if (dispatcher.isConversationOpen(message.chatJid)) {
                        dispatcher.notifyChange(1, 1);
                    }
                }

                dispatcher.storeMessage(message.chatJid, message);
            }

        }

        public ScheduledPurchaseRetryTask(MessageRepository dispatcher, ChatShareItem message) {
            super();
            this.dispatcher = dispatcher;
            this.message = message;
        }

        public final MessageRepository dispatcher;
        public final ChatShareItem message;
    }
