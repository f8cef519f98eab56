package app.chat;

import app.connection.ConnectionManager;
import app.core2.ChatDatabase;

/**
 * Reserves an id, stores the message, adds it to its cached thread and polls, all while holding
 * messageLock: the message is in its thread before it is sent, so the server's answer finds it
 * there and does not read it from the database a second time.
 */
public class MessageDeliveryTask implements Runnable {
    public final MessageRepository repository;
    public final ChatMessageItem message;

    public MessageDeliveryTask(MessageRepository repository, ChatMessageItem message) {
        this.repository = repository;
        this.message = message;
    }

    @Override
    public void run() {
        // computeNextId returns 0 when no id could be reserved. That 0 is passed to insertMessage,
        // and readAt is then left unchanged.
        long nextId = RetryScheduler.INSTANCE.computeNextId();
        long messageDbId = 0;

        synchronized (repository.messageLock) {
            messageDbId = ChatDatabase.insertMessage(nextId, message);

            ConversationCache thread = repository.getThread(message.messageKey);
            if (thread != null) {
                if (nextId > 0)
                    message.readAt = nextId;
                // The message is cached and loaders are notified only when the database insert
                // returned a positive row id.
                if (messageDbId > 0) {
                    message.messageId = messageDbId;
                    thread.addMessage(message);
                    if (repository.isConversationOpen(message.messageKey)) {
                        repository.notifyChange(1, 1);
                    }
                }
            }
            if (ConnectionManager.INSTANCE
                    .getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
                repository.pollMessages();
            }
        }
    }
}
