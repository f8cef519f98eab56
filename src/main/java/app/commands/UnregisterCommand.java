package app.commands;

import app.chat.FileSink;
import app.chat.RecordingManager;
import app.commands.CommandSender.ResponseMode;
import app.commands.QueuedTask.TaskPriority;
import app.connection.ConnectionManager.LoginState;
import java.util.Iterator;

/**
 * Removes the recording under this id, then moves any pending recordings with the same name into
 * the map under that id.
 */
public final class UnregisterCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        FileSink fileSink;
        String str = strArr[0];
        RecordingManager recordingManager = RecordingManager.INSTANCE;
        synchronized (recordingManager.lock) {
            // The sink removed here, not the re-mapped pending one, is what gets reported to the
            // server.
            fileSink = (FileSink) recordingManager.recordingsById.remove(str);
            Iterator it = recordingManager.pendingRecordings.iterator();
            while (it.hasNext()) {
                FileSink fileSink2 = (FileSink) it.next();
                if (fileSink2.name.equals(str)) {
                    it.remove();
                    recordingManager.recordingsById.put(str, fileSink2);
                }
            }
        }
        if (fileSink != null) {
            // The last argument is 1 when the sink is still open and 0 when it is closed.
            CommandSender.sendWithArgs((Runnable) null, (Runnable) null, LoginState.LOGGED_IN, ResponseMode.IGNORE, TaskPriority.LOW_PRIORITY, "IG2RER", fileSink.name, fileSink.label, String.valueOf(!fileSink.closed ? 1 : 0));
            FileSink fileSink3;
            synchronized (recordingManager.lock) {
                // Reads the entry again under the lock, so this finds a pending sink that was
                // moved in above, if there was one.
                fileSink3 = (FileSink) recordingManager.recordingsById.get(str);
            }
            if (fileSink3 != null) {
                EventLogger.logRecordingStart("", fileSink3.name, fileSink3.label, !fileSink3.flushed ? 1 : 0, fileSink3.length, null, null);
            }
        }
    }
}
