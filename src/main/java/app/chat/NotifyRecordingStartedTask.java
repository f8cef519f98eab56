package app.chat;

public class NotifyRecordingStartedTask implements Runnable {
    public final VoiceNoteManager manager;

    public NotifyRecordingStartedTask(VoiceNoteManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The listener is read when the task runs; if none is set, nobody is told.
        VoiceNoteManager.RecordingListener listener = this.manager.recordingListener;
        if (listener != null) {
            listener.onRecordingStarted();
        }
    }
}
