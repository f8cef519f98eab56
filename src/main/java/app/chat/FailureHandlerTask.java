/*
 * Handles an upload failure reported through onFailure, with the same steps as the error handler.
 * Nothing happens unless request is still the uploader's pendingNote. With code 2 the note is kept
 * for a retry: its attempt count goes up, it is saved to "local_user_voice_note", pendingNote and
 * uploading are reset and scheduleTimeout is called. Every other code discards the saved note and
 * alerts the user.
 */
package app.chat;

import im.twogo.gomatch.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.core2.AppPrefs;
import app.core2.GoAlertAction;
import app.util.MessageBuilder;

public final class FailureHandlerTask extends Lambda<Unit> implements Function0<Unit> {

        public final VoiceNoteUploader uploader;
        public final VoiceNoteUploader.StatefulVoiceNote request;
        public final int code;

        public FailureHandlerTask(VoiceNoteUploader owner, VoiceNoteUploader.StatefulVoiceNote voiceNote, int errorCode) {
            super(0);
            uploader = owner;
            request = voiceNote;
            code = errorCode;
        }

        @Override
        public Unit invoke() {
            if (VoiceNoteUploader.isSameNote(request, uploader.pendingNote)) {
                if (code == 2) {
                    ++request.uploadAttempts;
                    AppPrefs.putString("local_user_voice_note", VoiceNoteUploader.serializer.serialize(VoiceNoteUploader.serializer, request));
                    uploader.pendingNote = null;
                    uploader.uploading = false;
                    VoiceNoteUploader.scheduleTimeout(uploader, request);
                } else {
                    AppPrefs.putString("local_user_voice_note", "");
                    uploader.pendingNote = null;
                    uploader.uploading = false;
                    // The alert goes on the dispatcher's normal queue, not the priority one, so it
                    // waits behind info messages queued earlier.
                    MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.profile_voice_note_upload_failed_general)), false);
                }
            }

            return Unit.INSTANCE;
        }
    }
