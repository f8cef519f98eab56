/*
 * Handles an upload error for one voice note and runs through VoiceNoteUploader.runSynchronized,
 * as VoiceNoteUploadCallback2.onError shows. It acts only while the note is still the uploader's
 * pendingNote, so a late callback for a replaced note changes nothing. Code 2 counts one more
 * attempt, saves the note to the "local_user_voice_note" preference, marks the uploader idle and
 * calls scheduleTimeout. Any other code blanks that preference, marks the uploader idle and queues
 * a general-error alert.
 */
package app.chat;

import im.twogo.gomatch.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.core2.AppPrefs;
import app.core2.GoAlertAction;
import app.util.MessageBuilder;

public final class ErrorHandlerTask extends Lambda<Unit> implements Function0<Unit> {

        public final VoiceNoteUploader uploader;
        public final VoiceNoteUploader.StatefulVoiceNote request;
        public final int code;

        public ErrorHandlerTask(VoiceNoteUploader owner, VoiceNoteUploader.StatefulVoiceNote voiceNote, int errorCode) {
            super(0);
            uploader = owner;
            request = voiceNote;
            code = errorCode;
        }

        @Override
        public Unit invoke() {
            if (VoiceNoteUploader.isSameNote(request, uploader.pendingNote)) {
                if (code == 2) {
                    // The count is raised before serializing, so the saved copy already holds the
                    // new attempt number.
                    ++request.uploadAttempts;
                    AppPrefs.putString("local_user_voice_note", VoiceNoteUploader.serializer.serialize(VoiceNoteUploader.serializer, request));
                    uploader.pendingNote = null;
                    uploader.uploading = false;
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
