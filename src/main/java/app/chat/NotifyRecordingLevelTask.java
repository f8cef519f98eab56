/*
 * When run, reports the stored position for the note through onPlaybackProgress to every listener
 * in the list that VoiceNoteManager.copyListeners returns for the manager.
 */
package app.chat;

import app.voice.VoiceNote;

public class NotifyRecordingLevelTask implements Runnable {
    public final VoiceNote note;
    public final VoiceNoteManager manager;
    public final long position;

    public NotifyRecordingLevelTask(VoiceNoteManager manager, VoiceNote note, long position) {
        this.manager = manager;
        this.note = note;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public void run() {
        for (VoiceNoteManager.PlaybackListener listener : VoiceNoteManager.copyListeners(this.manager)) {
            listener.onPlaybackProgress(this.note, this.position);
        }
    }
}
