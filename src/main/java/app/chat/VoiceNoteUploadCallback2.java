package app.chat;

import contracts.ChatEventListener;

import kotlin.jvm.internal.Intrinsics;

// Forwards the upload callbacks of one voice note to its uploader.
public final class VoiceNoteUploadCallback2 implements ChatEventListener {

        /**
         * Every callback runs its handler through runSynchronized on this uploader.
         */
        public final VoiceNoteUploader owner;
        public final VoiceNoteUploader.StatefulVoiceNote request;

        public VoiceNoteUploadCallback2(VoiceNoteUploader uploader, VoiceNoteUploader.StatefulVoiceNote voiceNote) {
            super();

            request = voiceNote;
            owner = uploader;
        }

        /**
         * Start and pause events need no handling here.
         */
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(int progress) {
            // Progress is routed to ErrorHandlerTask, which treats the value as a code, so a value
            // of 2 takes its retry branch.
            VoiceNoteUploader.runSynchronized(owner, new ErrorHandlerTask(owner, request, progress));
        }

        @Override
        public void onUploadSucceeded(String fileId, String hashCode, long size) {
            // Throws on null ids before any state changes.
            Intrinsics.checkNotNullParameter(fileId, "fileId");
            Intrinsics.checkNotNullParameter(hashCode, "hashCode");
            VoiceNoteUploader.runSynchronized(owner, new SuccessHandlerTask(owner, request, fileId, hashCode));
        }

        @Override
        public void onUploadFailed(int errorCode) {
            VoiceNoteUploader.runSynchronized(owner, new FailureHandlerTask(owner, request, errorCode));
        }

        @Override
        public void onPaused(int i) {

        }

        @Override
        public void onStatusChanged(int status) {
            VoiceNoteUploader.runSynchronized(owner, new StatusHandlerTask(owner, request, status));
        }
    }
