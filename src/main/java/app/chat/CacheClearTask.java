/*
 * Runnable that empties the repository's send backoffs and upload backoffs, each while holding its
 * own lock, and then calls ChatDatabase.touchSentMessages.
 */
package app.chat;

import app.core2.ChatDatabase;

public class CacheClearTask implements Runnable {

        public void run() {
            // The two clears take separate locks one after the other, so neither lock is held
            // while the other collection is cleared.
            synchronized (this.dispatcher.messageLock) {
                this.dispatcher.sendBackoffs.clear();
            }

            synchronized (this.dispatcher.uploadLock) {
                this.dispatcher.uploadBackoffs.clear();
            }

            ChatDatabase.touchSentMessages();
        }

        public CacheClearTask(MessageRepository dispatcher) {
            super();

            this.dispatcher = dispatcher;
        }

        public final MessageRepository dispatcher;
    }
