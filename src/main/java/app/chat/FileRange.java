package app.chat;

import java.io.File;
import java.io.Serializable;

/**
 *
 * Associates a file with a start index and an end index.
 *
 */
public class FileRange implements Serializable {

    /**
     * Fixed so that serialized ranges stay readable as long as the field layout is unchanged.
     */
    public static final long serialVersionUID = -1651583964394933544L;

    public File file;
    public int start;
    public int end;

    /**
     * @param file the {@link File}
     * @param start the start index
     * @param end the end index
     */
    public FileRange(File file, int start, int end) {

        // No check that start is at most end or that the file exists; callers must keep both
        // indexes meaningful.
        this.file = file;
        this.start = start;
        this.end = end;
    }
}
