/*
 * Feeds the events of one file record into MessageRepository share states. Progress updates set
 * DOWNLOADING with a whole percentage. Completion stores the local path and then marks the item
 * DOWNLOADED at 100. The onRecordStarted callback marks it DOWNLOAD_FAILED at 0 and logs the
 * failure.
 */
package app.chat;

import app.commands.EventLogger;

public class DownloadListener extends FileSink {
    public final MessageRepository callback;

    public DownloadListener(MessageRepository callback2, String fileName, String from, boolean animated) {
        super(fileName, from, animated);
        this.callback = callback2;
    }

    @Override
    public void onRecordFinished(String msgId, String from, String localPath, String mime) {
        this.callback.setSharePath(msgId, localPath);
        this.callback.updateState(msgId, ChatShareItem.ShareState.DOWNLOADED, 100);
    }

    @Override
    public void onRecordProgress(String msgId, int downloaded, int totalSize) {
        // Integer percentage, e.g. 512 of 2048 gives 51200 / 2048 = 25. totalSize must be
        // non-zero, or the integer division throws ArithmeticException.
        this.callback.updateState(msgId, ChatShareItem.ShareState.DOWNLOADING, (downloaded * 100) / totalSize);
    }

    @Override
    public void onRecordStarted(String msgId, String message, int errorCode) {
        this.callback.updateState(msgId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
        EventLogger.logDownloadFailure(msgId, message, 1, null, null);
    }
}
