/*
 * Tracks file uploads by integer id: uploadFile registers a VoiceNoteRequest and sends its file
 * info, then recordRoomActivity and setRoomsPage route later events for that id to the task or its
 * ChatEventListener. The SparseArray is guarded by lock, and callbacks run after the lock is
 * released.
 */
package app.chat;

import android.util.SparseArray;

import app.core2.FileUploadTask;

import contracts.ChatEventListener;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskRegistry {
    public static final TaskRegistry INSTANCE = new TaskRegistry();
    public final AtomicInteger idCounter = new AtomicInteger(0);
    public SparseArray<FileUploadTask> tasks = new SparseArray<>();
    public final Object lock = new Object();

    public void cancelAll() {
        synchronized (lock) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.valueAt(i).interrupt();
            }
            tasks.clear();
        }
        // Reset outside the lock, so ids restart at 0 after a cancel.
        idCounter.set(0);
    }

    public void recordRoomActivity(int eventCode, int taskId, String fileId, String hashCode, long fileSize) {
        // Code 0 removes the task and reports onDone, code 1 removes it and reports onError(1),
        // code 2 keeps it and sends its file info again; other codes and unknown ids are ignored.
        if (eventCode == 0) {
            FileUploadTask task;
            synchronized (lock) {
                task = (FileUploadTask) tasks.get(taskId);
                if (task == null) {
                    return;
                }
                tasks.delete(taskId);
            }
            // The cast holds for tasks added by uploadFile, which registers only VoiceNoteRequest.
            ChatEventListener listener = ((VoiceNoteRequest) task).callback;
            if (listener != null) {
                listener.onDone(fileId, hashCode, fileSize);
            }
        } else if (eventCode == 1) {
            FileUploadTask task2;
            synchronized (lock) {
                task2 = (FileUploadTask) tasks.get(taskId);
                if (task2 == null) {
                    return;
                }
                tasks.delete(taskId);
            }
            ChatEventListener listener2 = ((VoiceNoteRequest) task2).callback;
            if (listener2 != null) {
                listener2.onError(eventCode);
            }
        } else if (eventCode == 2) {
            FileUploadTask task3;
            synchronized (lock) {
                task3 = (FileUploadTask) tasks.get(taskId);
                if (task3 == null) {
                    return;
                }
            }
            task3.sendFileInfo();
        }
    }

    public void setRoomsPage(int taskId, int action) {
        FileUploadTask task;
        synchronized (lock) {
            // Action 0 starts the task and 1 to 3 are passed on as a status.
            task = (FileUploadTask) tasks.get(taskId);
            if (task == null) {
                return;
            }
        }
        // The task stays registered in both cases; other action values are ignored.
        if (action == 0) {
            task.start();
        } else if (action == 1 || action == 2 || action == 3) {
            ChatEventListener listener = ((VoiceNoteRequest) task).callback;
            if (listener != null) {
                listener.onStatus(action);
            }
        }
    }

    public void uploadFile(String filePath, int maxFileSize, ChatEventListener callback) {
        // getAndIncrement hands out 0, 1, 2 and so on until cancelAll resets it.
        int taskId = idCounter.getAndIncrement();
        FileUploadTask task = new VoiceNoteRequest(this, taskId, filePath, maxFileSize, null, null, callback);
        // Registered before sendFileInfo so an event for this id can already find the task.
        synchronized (lock) {
            tasks.put(taskId, task);
        }
        task.sendFileInfo();
    }
}
