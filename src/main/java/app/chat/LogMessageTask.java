/*
 * Runnable that deletes the informational messages matching its stored text from ChatDatabase when
 * run.
 */
package app.chat;

import app.core2.ChatDatabase;

public class LogMessageTask implements Runnable {
    public final String message;

    public LogMessageTask(MessageRepository handler, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        ChatDatabase.deleteInformationalMessages(this.message);
    }
}
