/*
 * Runnable that, when run, passes its stored delay value to ChatDatabase.touchMessage.
 */
package app.chat;

import app.core2.ChatDatabase;

public class CallbackTask implements Runnable {
    public final long delayMillis;

    public CallbackTask(MessageRepository helper, long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void run() {
        ChatDatabase.touchMessage(delayMillis);
    }
}
