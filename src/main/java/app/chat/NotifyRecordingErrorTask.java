/*
 * When run, passes the error text to the manager's current recordingListener; the field is read
 * once into a local so the null check and the call use the same listener.
 */
package app.chat;

public class NotifyRecordingErrorTask implements Runnable {
    public final String error;
    public final VoiceNoteManager manager;

    public NotifyRecordingErrorTask(VoiceNoteManager manager, String error) {
        this.manager = manager;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public void run() {
        VoiceNoteManager.RecordingListener listener = this.manager.recordingListener;
        if (listener != null) {
            listener.onRecordingError(this.error);
        }
    }
}
