package app.chat;

/**
 * Runnable that reports the recording progress to the
 * {@link app.chat.VoiceNoteManager.RecordingListener#onRecordingProgressChanged(long)} of the recorder.
 */
public class RecordingProgressNotifier implements Runnable {

    public final VoiceNoteManager recorder;
    public final long progress;

    public RecordingProgressNotifier(VoiceNoteManager recorder, long progress) {

        this.recorder = recorder;
        this.progress = progress;
    }

    @Override
    public void run() {

        // The listener is read at run time, not at construction, so a listener set or cleared
        // after this task was queued is the one that gets notified; null means nobody is told.
        VoiceNoteManager.RecordingListener listener = recorder.recordingListener;
        if (listener != null) {
            listener.onRecordingProgressChanged(progress);
        }
    }
}
