/*
 * Binds one voice note to its uploader. The done, error, failure and status events each wrap the
 * uploader, the fixed note and the event's values in a handler task, which runs through
 * VoiceNoteUploader.runSynchronized. Those handlers act only while this note is still the
 * uploader's pending note.
 */
package app.chat;

import contracts.ChatEventListener;

import kotlin.jvm.internal.Intrinsics;

// Forwards the upload callbacks of one voice note to its uploader.
public final class VoiceNoteUploadCallback2 implements ChatEventListener {

        public final VoiceNoteUploader owner;
        public final VoiceNoteUploader.StatefulVoiceNote request;

        public VoiceNoteUploadCallback2(VoiceNoteUploader uploader, VoiceNoteUploader.StatefulVoiceNote voiceNote) {
            super();

            request = voiceNote;
            owner = uploader;
        }

        /**
         * Start and progress events need no handling here.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onDone(String fileId, String hashCode, long size) {
            // A null fileId or hashCode throws before any task is built, so the uploader state
            // stays untouched.
            Intrinsics.checkNotNullParameter(fileId, "fileId");
            Intrinsics.checkNotNullParameter(hashCode, "hashCode");
            VoiceNoteUploader.runSynchronized(owner, new SuccessHandlerTask(owner, request, fileId, hashCode));
        }

        @Override
        public void onError(int code) {
            // The error, failure and status handlers share identical logic, so all three treat
            // code 2 as a retry and any other code as a final failure.
            VoiceNoteUploader.runSynchronized(owner, new ErrorHandlerTask(owner, request, code));
        }

        @Override
        public void onFailure(int errorCode) {
            VoiceNoteUploader.runSynchronized(owner, new FailureHandlerTask(owner, request, errorCode));
        }

        @Override
        public void onStatus(int status) {
            VoiceNoteUploader.runSynchronized(owner, new StatusHandlerTask(owner, request, status));
        }
    }
