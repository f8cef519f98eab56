/*
 * Receives a finished file transfer for a contact and records the file name as that contact's
 * voice intro path in the chat database. The start and progress callbacks do nothing, and the
 * database write runs on the shared background executor rather than on the calling thread.
 */
package app.facebook.albums;

import app.chat.FileSink;

import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.PriorityFutureTask;

import kotlin.jvm.internal.Intrinsics;

public final class FileTransfer extends FileSink {
    public final Jid jid;

    public FileTransfer(Jid jid, String fileId, String hashCode) {
        // super receives the file id, the hash code and true; the null checks on these parameters
        // run only after super returns.
        super(fileId, hashCode, true);
        Intrinsics.checkNotNullParameter(jid, "jid");
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(hashCode, "hashCode");
        this.jid = jid;
    }

    @Override
    public void onRecordStarted(String fileId, String filePath, int startIndex) {
    }

    @Override
    public void onRecordProgress(String fileId, int progress, int total) {
    }

    @Override
    public void onRecordFinished(String fileId, String filePath, String fileName, String transactionId) {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        // The null checks run inside the task, so a null fileId or fileName throws on the
        // background thread, not in this callback.
        Runnable runnable = () -> {
            Intrinsics.checkNotNull(fileId);
            Intrinsics.checkNotNull(fileName);
            ChatDatabase.updateVoiceIntroPath(this.jid, fileId, fileName);
        };
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
    }
}
