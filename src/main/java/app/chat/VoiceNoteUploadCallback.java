/*
 * Listens for a recording being restored for an uploaded voice note. When it finishes, it stores
 * the extra value as the voice intro path for the note's user and file ID in ChatDatabase; start
 * and progress events do nothing.
 */
package app.chat;

import app.core2.ChatDatabase;
import app.core2.Jid;
import kotlin.jvm.internal.Intrinsics;

public final class VoiceNoteUploadCallback extends FileSink {
    public final VoiceNoteUploader.StatefulVoiceNote voiceNote;

    public VoiceNoteUploadCallback(VoiceNoteUploader.StatefulVoiceNote voiceNote, String file, String recordingHash) {
        super(file, recordingHash, true);
        this.voiceNote = voiceNote;
    }

    @Override
    public void onRecordStarted(String filePath, String userAgent, int quality) {
    }

    @Override
    public void onRecordFinished(String filePath, String userAgent, String extra, String errorCode) {
        // checkNotNull throws if the note has no file ID or extra is null, so the database is
        // never updated with a null.
        Jid localUserId = voiceNote.getUser();
        String fileId = voiceNote.getVoiceNote().getFileId();
        Intrinsics.checkNotNull(fileId);
        Intrinsics.checkNotNull(extra);
        ChatDatabase.updateVoiceIntroPath(localUserId, fileId, extra);
    }

    @Override
    public void onRecordProgress(String filePath, int progress, int duration) {
    }
}
