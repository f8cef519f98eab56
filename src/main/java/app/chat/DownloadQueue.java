package app.chat;

import app.core2.Jid;

/**
 * Starts the downloads (VD) of voice notes from the peers that sent them.
 */
public final class DownloadQueue {
    public static final DownloadQueue INSTANCE = new DownloadQueue();

    public void enqueue(FileSink download, Jid peer) {
        RecordingManager.INSTANCE.restoreRecording(download, peer);
    }
}
