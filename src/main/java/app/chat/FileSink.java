package app.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core2.MediaStorage;

// Base of jobs that write into a local file.
public abstract class FileSink {
    /**
     * Common state for a file-writing job; closed stops close2 from running again.
     */
    public int bufferSize;
        public boolean flushed;
        public FileOutputStream outputStream;
        public File outputFile;
        public int played;
        public int position;
        public boolean closed = false;
        public int recordCount = 0;
        public int recordLimit;
        public String path;
        public boolean closing = false;
        public String mimeType;
        public String extra;
        public String detail;
        public boolean cached;
        /**
         * The file id and hash the server knows the file by.
         */
        public String name;
        public String label;
        public int length;
        /**
         * Number of parts the file comes in, and how many of them are written.
         */
        public int retryCount;
        public int written;

        public FileSink(String name, String label, boolean cached) {
            super();
            this.name = name;
            this.label = label;
            this.cached = cached;
        }

        /**
         * Returns null for any nonzero status; otherwise the name is placed in the primary or
         * secondary media directory.
         */
        public static String buildPath(String fileName, int status, boolean primary) {
            return status != 0 ? null : primary ? new File(MediaStorage.getFilesDirectory(), fileName).getAbsolutePath() : new File(MediaStorage.getVoiceNotesDir(), fileName).getAbsolutePath();
        }

        /**
         * Does nothing once closed; otherwise flushes, closes and deletes the partial file,
         * ignoring IO errors.
         */
        public void close2() {
            if (!closed) {
                closing = true;
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                    }
                } catch (IOException ignored) {
                    // the stream is closed and the file deleted below
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                            // Only reset after a successful close, so a failed close leaves the
                            // stream field set.
                            outputStream = null;
                        }
                    } catch (IOException ignored) {
                        // the file is deleted below
                    }
                }
                File name = this.outputFile;
                if (name != null) {
                    name.delete();
                }
            }
        }

        /**
         * This constructor always writes to the voice notes directory.
         */
        public FileSink(String mimeType, String extra, String detail) {
            this.mimeType = mimeType;
            this.extra = extra;
            this.detail = detail;
            cached = false;
        }

    public abstract void onRecordStarted(String id, String label, int code);

    public abstract void onRecordFinished(String id, String name, String mime, String category);

    public abstract void onRecordProgress(String id, int done, int total);
}
