/*
 * Handles a finished upload while the note is still pending. It builds a new state for the same
 * user whose VoiceNote keeps the local id, duration and amplitudes but takes the server's fileId
 * and hash. That state is saved to "local_user_voice_note", and uploading is cleared before the
 * state is passed to startUpload.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.voice.VoiceNote;
import app.core2.AppPrefs;

public final class SuccessHandlerTask extends Lambda<Unit> implements Function0<Unit> {

        public final VoiceNoteUploader uploader;
        public final VoiceNoteUploader.StatefulVoiceNote request;
        public final String fileId;
        public final String hashCode;

        public SuccessHandlerTask(VoiceNoteUploader owner, VoiceNoteUploader.StatefulVoiceNote voiceNote, String fileId, String hashCode) {
            super(0);
            uploader = owner;
            request = voiceNote;
            this.fileId = fileId;
            this.hashCode = hashCode;
        }

        @Override
        public Unit invoke() {
            if (VoiceNoteUploader.isSameNote(request, uploader.pendingNote)) {
                // A new object is built rather than changing request, so the original state stays
                // as it was.
                VoiceNoteUploader.StatefulVoiceNote nextState = new VoiceNoteUploader.StatefulVoiceNote(request.user, new VoiceNote(request.voiceNote.getLocalId(), fileId, hashCode, request.voiceNote.durationMillis, null, request.voiceNote.getAmplitudes()), true, false, 0);
                AppPrefs.putString("local_user_voice_note", VoiceNoteUploader.serializer.serialize(VoiceNoteUploader.serializer, nextState));
                uploader.uploading = false;
                uploader.startUpload(nextState);
            }

            return Unit.INSTANCE;
        }
    }
