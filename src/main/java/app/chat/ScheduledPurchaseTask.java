/*
 * Runnable that, once ChatDatabase accepts a share message, puts it into the repository. The
 * message is added as a pending item to a cached conversation when one exists, a change is
 * signalled only if that chat is open, and storeMessage is then called for the chat's JID.
 */
package app.chat;

import app.core2.ChatDatabase;

public class ScheduledPurchaseTask implements Runnable {

        public void run() {
            boolean accepted = ChatDatabase.insertShareMessage(message);
            // If the insert is rejected, the message reaches neither the cache nor storeMessage.
            if (accepted) {
                ConversationCache tracker = dispatcher.getThread(message.chatJid);

                if (tracker != null) {
                    tracker.addPendingItem(message);
                    if (dispatcher.isConversationOpen(message.chatJid)) {
                        dispatcher.notifyChange(1, 1);
                    }
                }

                dispatcher.storeMessage(message.chatJid, message);
            }

        }

        public ScheduledPurchaseTask(MessageRepository dispatcher, ChatShareItem message) {
            super();
            this.dispatcher = dispatcher;
            this.message = message;
        }

        public final MessageRepository dispatcher;
        public final ChatShareItem message;
    }
