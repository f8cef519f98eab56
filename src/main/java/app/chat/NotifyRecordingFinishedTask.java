/*
 * Carries a finished recording's path, duration in milliseconds, amplitude list and success flag,
 * and on run hands them to the manager's recordingListener if one is set at that moment.
 */
package app.chat;

import java.util.List;

public class NotifyRecordingFinishedTask implements Runnable {
    public final List amplitudes;
    public final long durationMs;
    public final VoiceNoteManager manager;
    public final String path;
    public final boolean successful;

    public NotifyRecordingFinishedTask(VoiceNoteManager manager, String path, long durationMs, List amplitudes, boolean successful) {
        this.manager = manager;
        this.path = path;
        this.durationMs = durationMs;
        this.amplitudes = amplitudes;
        this.successful = successful;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Read once into a local so a listener cleared between the check and the call cannot cause
        // a call on null.
        VoiceNoteManager.RecordingListener listener = this.manager.recordingListener;
        if (listener != null) {
            listener.onRecordingFinished(this.path, this.durationMs, this.amplitudes, this.successful);
        }
    }
}
