/*
 * Handles an upload status reported through onStatus, and only while request still matches the
 * uploader's pendingNote. Status 2 raises the attempt count, rewrites the "local_user_voice_note"
 * preference with the note, clears pendingNote and uploading, and passes the note to
 * scheduleTimeout. Any other status empties the preference, clears the same two fields and queues
 * a general upload-failed alert.
 */
package app.chat;

import im.twogo.gomatch.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.core2.AppPrefs;
import app.core2.GoAlertAction;
import app.util.MessageBuilder;

public final class StatusHandlerTask extends Lambda<Unit> implements Function0<Unit> {

        public final VoiceNoteUploader uploader;
        public final VoiceNoteUploader.StatefulVoiceNote request;
        public final int code;

        public StatusHandlerTask(VoiceNoteUploader owner, VoiceNoteUploader.StatefulVoiceNote voiceNote, int status) {
            super(0);
            uploader = owner;
            request = voiceNote;
            code = status;
        }

        @Override
        public Unit invoke() {
            if (VoiceNoteUploader.isSameNote(request, uploader.pendingNote)) {
                if (code == 2) {
                    ++request.uploadAttempts;
                    AppPrefs.putString("local_user_voice_note", VoiceNoteUploader.serializer.serialize(VoiceNoteUploader.serializer, request));
                    uploader.pendingNote = null;
                    uploader.uploading = false;
                    // Both fields are reset before scheduleTimeout is called, so the uploader is
                    // already idle when that call runs.
                    VoiceNoteUploader.scheduleTimeout(uploader, request);
                } else {
                    AppPrefs.putString("local_user_voice_note", "");
                    uploader.pendingNote = null;
                    uploader.uploading = false;
                    MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.profile_voice_note_upload_failed_general)), false);
                }
            }

            return Unit.INSTANCE;
        }
    }
