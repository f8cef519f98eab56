/*
 * Keeps one FileSink per file id in recordingsById, with a sink of the other type for an id
 * already in use queued in pendingRecordings; both collections are only touched under lock.
 * startRecording or restoreRecording registers a sink, prepareFile and updateThumbnail open its
 * output file, and stopRecording, finishRecording or cancelRecording remove it. A recordingType of
 * 0 maps to the sink's flushed flag being true, and that flag is what isRecording and
 * updateThumbnail test.
 */
package app.chat;

import android.content.ContentValues;
import android.graphics.Rect;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.MediaStorage;
import app.image.loader.ImageNames;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordingManager {
    public static final RecordingManager INSTANCE = new RecordingManager();
    public Map<String, FileSink> recordingsById = new HashMap();
    public List<FileSink> pendingRecordings = new LinkedList();
    public final Object lock = new Object();

    /**
     * Sets the sink's size limit, marks type 0 through flushed, then registers it. Example: id "a"
     * is held by a type-0 sink and a type-1 sink arrives, so the new sink goes to
     * pendingRecordings; a second type-0 sink for "a" is dropped. In both cases nothing is logged,
     * so logRecordingStart runs only for a newly mapped id.
     */
    public void startRecording(FileSink callback, int recordingType, int maxFileSize) {
        boolean isVoiceNote = recordingType == 0;
        callback.length = maxFileSize;
        callback.bufferSize = 1;
        callback.flushed = isVoiceNote;
        String fileId = callback.name;
        synchronized (this.lock) {
            if (this.recordingsById.containsKey(fileId)) {
                FileSink existingCallback = (FileSink) this.recordingsById.get(fileId);
                // A key mapped to null is treated as free and taken over.
                if (existingCallback == null) {
                    this.recordingsById.put(fileId, callback);
                } else {
                    if (existingCallback.flushed != isVoiceNote) {
                        this.pendingRecordings.add(callback);
                    }
                    // Already tracked for this id, so the start is not logged again
                    return;
                }
            } else {
                this.recordingsById.put(fileId, callback);
            }
        }
        EventLogger.logRecordingStart("", callback.name, callback.label, recordingType, callback.length, null, null);
    }

    /**
     * Registers the sink unconditionally, replacing any sink for the same id, resets position and
     * bufferSize to 0 and sends a VD command with the user's local part, the id, the label and
     * "0", ignoring the reply.
     */
    public void restoreRecording(FileSink callback, Jid jid) {
        synchronized (this.lock) {
            this.recordingsById.put(callback.name, callback);
        }
        callback.position = 0;
        callback.bufferSize = 0;
        String fileId = callback.name;
        String hashCode = callback.label;
        CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "VD", jid.getLocalPart(), fileId, hashCode, String.valueOf(0));
    }

    /**
     * A sink counts if it is the active one for the id with a matching type, or a pending one with
     * the same id and type. Pending sinks are only checked when an active sink exists, so with no
     * active entry the answer is false.
     */
    public boolean isRecording(String fileId, int recordingType) {
        boolean isVoiceNote = recordingType == 0;
        synchronized (this.lock) {
            FileSink activeCallback = (FileSink) this.recordingsById.get(fileId);
            if (activeCallback == null) {
                return false;
            }
            if (activeCallback.flushed == isVoiceNote) {
                return true;
            }
            for (FileSink pendingCallback : this.pendingRecordings) {
                if (pendingCallback.name.equals(fileId) && pendingCallback.flushed == isVoiceNote) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Formats 1 and 2 remove the active sink, pass the format to its onRecordStarted and close it;
     * other formats leave it registered. Pending sinks for the id are untouched.
     */
    public void stopRecording(String fileId, String hashCode, int outputFormat) {
        switch (outputFormat) {
            case 1:
                FileSink voiceNoteCallback;
                synchronized (this.lock) {
                    voiceNoteCallback = (FileSink) this.recordingsById.remove(fileId);
                }
                if (voiceNoteCallback != null) {
                    voiceNoteCallback.onRecordStarted(fileId, hashCode, 1);
                    voiceNoteCallback.close2();
                    return;
                }
                return;
            case 2:
                FileSink voiceIntroCallback;
                synchronized (this.lock) {
                    voiceIntroCallback = (FileSink) this.recordingsById.remove(fileId);
                }
                if (voiceIntroCallback != null) {
                    voiceIntroCallback.onRecordStarted(fileId, hashCode, 2);
                    voiceIntroCallback.close2();
                    return;
                }
                return;
            default:
                return;
        }
    }


    /**
     * Picks the thumb image name for flushed sinks and the max name otherwise, upserts the
     * rectangle into ImageMetada under that name, stores fileSize in retryCount and opens a new
     * output stream on the path in extra.
     */
    public void updateThumbnail(String fileId, Rect rect, int fileSize) {
        FileSink callback;
        String imageId;
        synchronized (this.lock) {
            callback = (FileSink) this.recordingsById.get(fileId);
        }
        if (callback != null) {
            if (callback.flushed) {
                imageId = ImageNames.thumbName(fileId);
            } else {
                imageId = ImageNames.maxName(fileId);
            }
            ContentValues values = new ContentValues();
            values.put("imageId", imageId);
            values.put("thumbLeft", Integer.valueOf(rect.left));
            values.put("thumbTop", Integer.valueOf(rect.top));
            values.put("thumbRight", Integer.valueOf(rect.right));
            values.put("thumbBottom", Integer.valueOf(rect.bottom));
            ChatDatabase.updateOrInsert("ImageMetada", values, "imageId = ?", new String[]{imageId});
            callback.retryCount = fileSize;
            try {
                callback.outputFile = new File(callback.extra);
                // FileOutputStream creates or truncates the file; if that fails, outputFile
                // already points at the new path while outputStream keeps its old value.
                callback.outputStream = new FileOutputStream(callback.outputFile);
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * True for any mapped id, whatever the sink's type; pending sinks are not checked.
     */
    public boolean isPending(String fileId) {
        synchronized (this.lock) {
            return this.recordingsById.containsKey(fileId);
        }
    }

    public void clear() {
        synchronized (this.lock) {
            this.recordingsById.clear();
            this.pendingRecordings.clear();
        }
    }

    /**
     * Forgets every download; files being written are closed and deleted.
     */
    public void stopAll() {
        // The sinks are copied and both collections cleared under the lock, then closed after it
        // is released; clear() takes the same lock again, which Java monitors allow.
        List<FileSink> sinks = new LinkedList<>();
        synchronized (this.lock) {
            sinks.addAll(this.recordingsById.values());
            sinks.addAll(this.pendingRecordings);
            clear();
        }
        for (FileSink sink : sinks) {
            sink.close2();
        }
    }

    /**
     * Removes only the active sink, without closing it, and logs 1 if it was still open or 0 if it
     * was closed.
     */
    public void cancelRecording(String fileId) {
        FileSink callback;
        synchronized (this.lock) {
            callback = (FileSink) this.recordingsById.remove(fileId);
        }
        if (callback != null) {
            EventLogger.logEvent(callback.name, callback.label, !callback.closed ? 1 : 0, null, null);
        }
    }

    /**
     * Runs the same steps as stopRecording: formats 1 and 2 remove, notify and close the sink;
     * other formats do nothing.
     */
    public void finishRecording(String fileId, String hashCode, int outputFormat) {
        switch (outputFormat) {
            case 1:
                FileSink voiceNoteCallback;
                synchronized (this.lock) {
                    voiceNoteCallback = (FileSink) this.recordingsById.remove(fileId);
                }
                if (voiceNoteCallback != null) {
                    voiceNoteCallback.onRecordStarted(fileId, hashCode, 1);
                    voiceNoteCallback.close2();
                    return;
                }
                return;
            case 2:
                FileSink voiceIntroCallback;
                synchronized (this.lock) {
                    voiceIntroCallback = (FileSink) this.recordingsById.remove(fileId);
                }
                if (voiceIntroCallback != null) {
                    voiceIntroCallback.onRecordStarted(fileId, hashCode, 2);
                    voiceIntroCallback.close2();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing for an unknown id. retryCount and position are set before the -1 check, so an
     * IllegalArgumentException still leaves them changed.
     */
    public void prepareFile(String fileId, int outputFormat, int maxFileSize) {
        FileSink callback;
        synchronized (this.lock) {
            callback = (FileSink) this.recordingsById.get(fileId);
            if (callback == null) {
                return;
            }
        }
        callback.retryCount = maxFileSize;
        callback.position = outputFormat;
        if (outputFormat == -1) {
            throw new IllegalArgumentException("Must specify a fileFormat for voice notes.");
        }
        StringBuilder filename = new StringBuilder();

        // cached selects the VI_ prefix and the files directory, otherwise VN_ and the voice notes
        // directory; format 0 adds .amr, 1 adds .aac, any other adds no extension. Example: an
        // uncached sink with format 0 gets VN_<millis>.amr in the voice notes directory.
        if (callback.cached) {
            filename.append("VI_");
            filename.append(System.currentTimeMillis());
        } else {
            filename.append("VN_");
            filename.append(System.currentTimeMillis());
        }

        switch (outputFormat) {
            case 0:
                filename.append(".amr");
                break;
            case 1:
                filename.append(".aac");
                break;
            default:
                break;
        }

        callback.mimeType = filename.toString();
        try {
            if (callback.cached) {
                callback.outputFile = new File(MediaStorage.getFilesDirectory(), callback.mimeType);
            } else {
                callback.outputFile = new File(MediaStorage.getVoiceNotesDir(), callback.mimeType);
            }
            callback.outputStream = new FileOutputStream(callback.outputFile);
        } catch (FileNotFoundException e) {
            e.getLocalizedMessage();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
