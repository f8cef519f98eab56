package app.chat;

import java.util.TimerTask;

// posts the time elapsed since the owner's start time to the owner's handler
public class TickTask extends TimerTask {

    public final VoiceNoteManager owner;

    public TickTask(VoiceNoteManager owner) {
        this.owner = owner;
    }

    /**
     * Start time is read under recordLock so it is consistent with the recorder's updates; the
     * notifier runs on the owner's handler thread.
     */
    @Override
    public void run() {
        long recordHereTime, systemTime;

        synchronized (this.owner.recordLock) {
            systemTime = System.currentTimeMillis();
            recordHereTime = systemTime - this.owner.recordStartTime;
        }

        owner.handler.post(new RecordingProgressNotifier(owner, recordHereTime));
    }
}
