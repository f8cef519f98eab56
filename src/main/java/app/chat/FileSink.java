package app.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core2.MediaStorage;

// Base of jobs that write into a local file.
public abstract class FileSink {
    /**
     * Common state for a file-writing job; released stops cancel from running again.
     */
    public int bufferSize;
        public boolean flushed;
        public FileOutputStream fout;
        public File name;
        public int played;
        public int position;
        public boolean released = false;
        public int recordCount = 0;
        public int recordLimit;
        public String path;
        public boolean cancelled = false;
        public String mimeType;
        public String extra;
        public String detail;
        public boolean append;

        public FileSink(String mimeType, String label, boolean append) {
            super();
            this.mimeType = mimeType;
            this.extra = label;
            this.append = append;
        }

        /**
         * Returns null for any nonzero status; otherwise the name is placed in the primary or
         * secondary media directory.
         */
        public static String getFilePath(String fileName, int status, boolean primary) {
            return status != 0 ? null : primary ? new File(MediaStorage.getPrimaryDir(), fileName).getAbsolutePath() : new File(MediaStorage.getSecondaryDir(), fileName).getAbsolutePath();
        }

        /**
         * Does nothing once released; otherwise flushes, closes and deletes the partial file,
         * ignoring IO errors.
         */
        public void cancel() {
            if (!released) {
                cancelled = true;
                try {
                    if (fout != null) {
                        fout.flush();
                    }
                } catch (IOException ignored) {
                    // the stream is closed and the file deleted below
                } finally {
                    try {
                        if (fout != null) {
                            fout.close();
                            // Only reset after a successful close, so a failed close leaves the
                            // stream field set.
                            fout = null;
                        }
                    } catch (IOException ignored) {
                        // the file is deleted below
                    }
                }
                File name = this.name;
                if (name != null) {
                    name.delete();
                }
            }
        }

        /**
         * This constructor never appends.
         */
        public FileSink(String mimeType, String extra, String detail) {
            this.mimeType = mimeType;
            this.extra = extra;
            this.detail = detail;
            append = false;
        }

    public abstract void onError(String id, String message, int code);

    public abstract void onRecordFinished(String id, String name, String mime, String category);

    public abstract void onProgress(String id, int done, int total);
}
