/*
 * Tracks pending image downloads by key and limits how many run at once. Work enters as an entry
 * in entries plus its key in pendingKeys, as RetryRunnable does. processQueue then claims a slot
 * in activeCount, picks a key with pollNext and starts the request in startFetch. startFetch also
 * schedules a RetryRunnable that later refetches or drops the entry. A finished RetryEntry frees
 * its slot and drains the queue again. Shared state is guarded by lock.
 */
package app.chat;

import app.commands.EventLogger;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ScheduledRunnable;
import app.graphics.ImageDecoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class ThumbnailCache {
    /**
     * Upper bound on activeCount; processQueue starts no fetch once 20 slots are claimed.
     */
    private static final int MAX_CONCURRENT_LOADS = 20;

    /**
     * pollNext skips, and RetryRunnable closes, an entry with this many timed-out attempts.
     */
    static final int MAX_ATTEMPTS = 3;

    /**
     * Delay before the RetryRunnable scheduled by startFetch checks the entry.
     */
    private static final int FETCH_TIMEOUT_MILLIS = 60000;

    public Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public List<String> pendingKeys = new ArrayList<String>();

    /**
     * Number of claimed fetch slots; processQueue raises it, release lowers it and clearAll resets
     * it.
     */
    public int activeCount = 0;

    /**
     * Guards entries, pendingKeys and activeCount; Java monitors are reentrant, so the nested
     * synchronized blocks here do not block themselves.
     */
    public final Object lock = new Object();

    public enum ViewMode {
        THUMBNAIL,
        MAXIMISED,
        CARD;
    }

    public static abstract class CacheEntry {
        public String id;

        public ViewMode mode;

        public String path;

        public FileOutputStream outputStream;

        public int pinCount = 0;

        public boolean closed = false;

        public boolean inUse = false;

        public boolean closing = false;

        public int attempts;

        public String token;

        public CacheEntry(String id, ViewMode mode, String path, String token) {
            this.mode = mode;
            this.id = id;
            this.path = path;
            this.token = token;
        }

        public abstract void onComplete(String id, String path, ViewMode mode);

        /**
         * Flushes and closes the stream, ignoring I/O errors, then deletes the file at path; inUse
         * is cleared even when the entry is already closed.
         */
        public void close() {
            inUse = false;
            if(!closed) {
                closing = true;
                try {
                    if(outputStream != null) {
                        outputStream.flush();
                    }
                }
                catch (IOException e) {
                }
                finally {
                    try{
                        if(outputStream != null) {
                            outputStream.close();
                            outputStream = null;
                        }
                    }
                    catch (IOException e) {
                    }
                }
                GoApplication.getInstance().deleteFile(path);
            }
        }
    }

    /**
     * Frees one slot, but never takes activeCount below zero, so an extra call after clearAll has
     * no effect.
     */
    public final void release() {
        synchronized(lock) {
            if(activeCount > 0) {
                activeCount--;
            }
        }
    }

    /**
     * Starts at most one fetch per call. It claims a slot first, then either hands the chosen
     * entry to startFetch and returns, or gives the slot back when nothing is eligible. Example:
     * at 19 the claim makes 20 and a fetch starts; the next call sees 20 and stops.
     */
    public final void processQueue() {
        synchronized(lock) {
            while(true) {
                boolean canStartLoad;
                synchronized(lock) {
                    if(activeCount == 0 || activeCount < MAX_CONCURRENT_LOADS) {
                        activeCount++;
                        canStartLoad = true;
                    }
                    else {
                        canStartLoad = false;
                    }
                }
                if(canStartLoad == false) {
                    break;
                }

                String id = pollNext();
                if(AppUtils2.isNotEmpty(id)) {

                    CacheEntry entry = entries.get(id);
                    if(entry != null) {
                        // Keeps pollNext from choosing this entry again while its fetch runs.
                        entry.inUse = true;
                        startFetch(entry.id, entry.path, id, entry.mode, entry.token);
                        return;
                    }
                    else {
                        continue;
                    }
                }
                else {
                    release();
                    return;
                }
            }
        }
    }

    /**
     * Schedules the timeout check before issuing the request for messageId, which uses a
     * one-letter code per view mode and the decoder's image size.
     */
    public final void startFetch(String messageId, String filePath, String id, ViewMode mode, String token) {
        // Retries or drops the entry if the fetch has not completed in time
        Runnable callback = new RetryRunnable(this, id, messageId, mode, filePath, token);
        BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
        executor.executor.schedule(new ScheduledRunnable(executor, callback), FETCH_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS);
        // Handed to the request; when run, it empties the whole cache through clearAll, not just
        // this entry.
        Runnable immediateCallback = new Runnable() {
            public void run() {
                synchronized(lock) {
                    clearAll();
                }
            }
        };

        int imageSize = ImageDecoder.getImageSize();

        switch(mode) {
            case THUMBNAIL:
                EventLogger.requestImage(messageId, "T", imageSize, null, immediateCallback);
                break;

            case MAXIMISED:
                EventLogger.requestImage(messageId, "M", imageSize, null, immediateCallback);
                break;

            case CARD:
                EventLogger.requestImage(messageId, "C", imageSize, null, immediateCallback);
                break;
        }
    }

    /**
     * Removes and returns the first eligible MAXIMISED key, else the first eligible key of another
     * mode, else null; skipped keys stay queued. Example: [a THUMBNAIL, b CARD, c MAXIMISED]
     * returns c, leaving [a, b], and the next call returns a.
     */
    public final String pollNext() {
        synchronized(lock) {
            String secondChoiceId = null;
            String optimalId = null;
            for(String waitingId : pendingKeys) {
                CacheEntry entry = entries.get(waitingId);
                if(entry == null) {
                    continue;
                }

                if(entry.attempts >= MAX_ATTEMPTS) {
                    continue;
                }

                if(entry.closed == true) {
                    continue;
                }

                if(entry.inUse == true) {
                    continue;
                }

                if(entry.mode == ViewMode.MAXIMISED) {
                    optimalId = waitingId;
                    break;
                }
                else if(!AppUtils2.isNotEmpty(secondChoiceId)) {
                    secondChoiceId = waitingId;
                }
            }
            if(AppUtils2.isNotEmpty(optimalId)) {
                pendingKeys.remove(optimalId);
                return optimalId;
            }
            if(AppUtils2.isNotEmpty(secondChoiceId)) {
                pendingKeys.remove(secondChoiceId);
                return secondChoiceId;
            }

            return null;
        }
    }

    public boolean contains(String id) {
        synchronized(lock) {
            CacheEntry entry = entries.get(id);
            if(entry != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Zeroing activeCount means fetches still running are no longer counted against the limit.
     */
    public void clearAll() {
        synchronized(lock) {
            for(CacheEntry entry : entries.values()) {
                if(entry.closed == false) {
                    entry.close();
                }
            }
            entries.clear();
            pendingKeys.clear();
            activeCount = 0;
        }
    }
}
