package app.chat;

import app.connection.ConnectionManager;

/**
 * Polls for messages and voice-note uploads only when logged in, holding messageLock so it
 * cannot overlap other database and poll work.
 */
public class LoggedInSyncTask implements Runnable {
    public final MessageRepository repository;

    public LoggedInSyncTask(MessageRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        synchronized (this.repository.messageLock) {
            if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
                this.repository.pollMessages();
                this.repository.pollShareUploads();
            }
        }
    }
}
