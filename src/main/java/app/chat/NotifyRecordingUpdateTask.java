/*
 * When run, calls onPlaybackCompleted with the stored note on every listener in the list that
 * VoiceNoteManager.copyListeners returns for the manager.
 */
package app.chat;

import app.voice.VoiceNote;

public class NotifyRecordingUpdateTask implements Runnable {
    public final VoiceNote note;
    public final VoiceNoteManager manager;

    public NotifyRecordingUpdateTask(VoiceNoteManager manager, VoiceNote note) {
        this.manager = manager;
        this.note = note;
    }

    @Override // java.lang.Runnable
    public void run() {
        for (VoiceNoteManager.PlaybackListener listener : VoiceNoteManager.copyListeners(this.manager)) {
            listener.onPlaybackCompleted(this.note);
        }
    }
}
