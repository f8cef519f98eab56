/*
 * An upload task that passes its id, path and size to FileUploadTask and keeps the
 * ChatEventListener that TaskRegistry notifies of status, completion and errors.
 */
package app.chat;

import app.core2.FileUploadTask;

import contracts.ChatEventListener;

public class VoiceNoteRequest extends FileUploadTask {
    public final ChatEventListener callback;

    public VoiceNoteRequest(TaskRegistry registry, int taskId, String filePath, int maxFileSize, Runnable firstTask, Runnable secondTask, ChatEventListener callback) {
        super(taskId, filePath, maxFileSize);
        this.callback = callback;
    }
}
