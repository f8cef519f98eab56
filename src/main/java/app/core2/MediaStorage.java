/*
 * Stores media files on external storage and in the app's private files directory, and rebuilds
 * incoming files that arrive as Base64 chunks. The path constants are relative folder names, and
 * the directory getters join them to external storage and create them on first use. queueChunk
 * keeps one queue per message id in a shared static map and starts a ChunkDownloader thread on the
 * first chunk. That thread decodes each chunk into the target file and then records the final
 * state, path and thumbnail through MessageRepository and ChatDatabase. The save, copy and move
 * helpers write files and can pass the result to the media scanner.
 */
package app.core2;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Process;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.chat.ChatShareItem;
import app.chat.ConversationCache;
import app.chat.MessageRepository;
import app.core.GoApplication;
import app.graphics.ImageDecoder;
import lombok.SneakyThrows;
import app.util.MessageBuilder;

public class MediaStorage {
   /**
    * These paths are relative and only become real locations when a getter joins them to the
    * external storage directory.
    */
   public static final String audioPath = new File("2go", "2go Audio").getPath();
   public static final String videoPath = new File("2go", "2go Videos").getPath();
   public static final String filesPath = new File("2go", "2go Files").getPath();
   public static final String imagesPath = new File("2go", "2go Images").getPath();
   public static final String voiceNotesPath = new File(audioPath, "Voice Notes").getPath();
   public static final String sharedImagesPath = new File(imagesPath, "Shared Images").getPath();
   public static final String profilePicturesPath;
   /**
    * Holds a queue for each message id from its chunk 0 until its last chunk is queued. The
    * downloader thread keeps its own reference to the queue, so removing the map entry does not
    * stop a download that is already running.
    */
   public static HashMap<String, BlockingQueue<String>> downloadQueues;

   static {
      new File(imagesPath, "Screenshots").getPath();
      profilePicturesPath = new File(imagesPath, "Profile Pictures").getPath();
      downloadQueues = new HashMap<>();
   }

   /**
    * Chunks must arrive with index 0 first, because that call creates the queue and starts the
    * downloader. Any chunk for an id with no queue is dropped. A second index 0 for the same id
    * replaces the queue and starts another downloader.
    */
   public static void queueChunk(String messageId, int chunkCount, int index, String value) {
      if(index == 0) {
         LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
         downloadQueues.put(messageId, queue);
         (new MediaStorage.ChunkDownloader(queue, messageId, chunkCount)).start();
      }

      BlockingQueue<String> chunkQueue = downloadQueues.get(messageId);
      if (chunkQueue != null) {
          try {
              // The queue is created without a capacity limit, so put does not wait for the
              // downloader to catch up.
              chunkQueue.put(value);
          } catch (InterruptedException e) {
              // If the put is interrupted, the map entry is dropped and the message is marked
              // failed. The interrupt flag is then restored for the caller.
              downloadQueues.remove(messageId);
              MessageRepository.INSTANCE.updateState(messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
              Thread.currentThread().interrupt();
          }

          // The queue is removed once the last index is queued, for example index 4 when
          // chunkCount is 5. This lets a later transfer with the same id start fresh.
          if (index == chunkCount - 1) {
              downloadQueues.remove(messageId);
          }
      }

   }

   /**
    * Copies the whole stream into the file and then scans it. It returns the file path, or null
    * when the stream is null or a read or write throws. The input stream is closed in every case
    * where it is non-null.
    */
   public static String copyStreamToFile(InputStream in, File out) {
      OutputStream outs = null;

      if(in != null) {
         try {
            outs = new FileOutputStream(out);
            byte[] buffer = new byte[1024];

            int read;
            while((read = in.read(buffer)) > 0) {
               outs.write(buffer, 0, read);
            }
         } catch (IOException e) {
            return null;
         } finally {
            try {
               in.close();
               if(outs != null) {
                  outs.close();
               }
            } catch (IOException e) {
            }
         }

         scanMediaFile(out.getPath());
         return out.getPath();
      }

      return null;
   }

    /**
     * Deletes children depth-first and then the root. The result only reports whether the root
     * itself was deleted, because the results for the children are ignored. A null root counts as
     * success, and an unreadable directory listing returns false without deleting anything.
     */
    public static boolean deleteRecursively(File root) {
        if (root == null) {
            return true;
        } else {
            try {
                if (root.isDirectory()) {
                    File[] children = root.listFiles();
                    if (children == null) {
                        return false;
                    }

                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }

                return root.delete();
            } catch (SecurityException e) {
                return false;
            }
        }
    }

    /**
     * Each call creates the folder if it is missing. The result of mkdirs is not checked, so the
     * returned directory may still not exist.
     */
    public static File getAudioDir() {
        File file = new File(Environment.getExternalStorageDirectory(), audioPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

   public static File getProfilePicturesDir() {
      File file = new File(Environment.getExternalStorageDirectory(), profilePicturesPath);
      if(!file.exists()) {
         file.mkdirs();
      }

      return file;
   }

    public static File getFilesFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), filesPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public static File getSharedImagesDir() {
        File file = new File(Environment.getExternalStorageDirectory(), sharedImagesPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Returns the same directory as getFilesDirectory.
     */
    public static File getPrivateFilesDir() {
        return GoApplication.getInstance().getFilesDir();
    }

   public static File getVideosDir() {
      File file = new File(Environment.getExternalStorageDirectory(), videoPath);
      if(!file.exists()) {
         file.mkdirs();
      }

      return file;
   }

    public static File getFilesDirectory() {
        return GoApplication.getInstance().getFilesDir();
    }

    public static File getVoiceNotesDir() {
        File file = new File(Environment.getExternalStorageDirectory(), voiceNotesPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Copies the file at inputPath to outputPath/inputFile, then deletes the source and rescans
     * both paths. inputFile only names the target. Any missing argument, missing source or I/O
     * error returns silently, and the source is only deleted after the copy has finished without
     * an exception.
     */
    public static void moveFile(String inputPath, String inputFile, String outputPath) {
        if (AppUtils2.isNotEmpty(inputPath) && AppUtils2.isNotEmpty(inputFile) && AppUtils2.isNotEmpty(outputPath)) {
            InputStream in = null;
            OutputStream out = null;

            try {
                File input = new File(inputPath);
                if (!input.exists()) {
                    return;
                }

                File output = new File(outputPath);
                if (!output.exists()) {
                    output.mkdirs();
                }

                in = new FileInputStream(inputPath);
                // The target is built from the output directory and the given name, not from the
                // name of the source file.
                File target = new File(outputPath, inputFile);
                out = new FileOutputStream(target);
                byte[] buffer = new byte[1024];

                int read;
                while((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                out.flush();
                scanMediaFile(target.getPath());
                (new File(inputPath)).delete();
                // The deleted source is scanned too, so the media index can update its entry for
                // that path.
                scanMediaFile(inputPath);
            } catch (FileNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }

            }

        }
    }

   /**
    * Runs once, while the preference is still true, and then sets it to false. It deletes private
    * files that end in one of the three suffixes when their id is not in use.
    */
   public static void removeOldProfilePictures() {
      if(!AppPrefs.getBoolean("remove_old_profile_pictures", true)) {
         return;
      }

      ArrayList<String> imageIds = ChatDatabase.getImageIdsInUse();
      File[] files = GoApplication.getInstance().getFilesDir().listFiles();

      for(File file : files) {
         if(!file.isDirectory()) {
            String fileName = file.getName();
            // The id is the text before the first underscore. For example, "abc_THUMBNAIL" gives
            // "abc", and that file is deleted unless "abc" is in use. Files whose id is "1" or "2"
            // are always kept.
            if((fileName.endsWith("_MAXIMISED") || fileName.endsWith("_THUMBNAIL") || fileName.endsWith("_CARD")) && !imageIds.contains(fileName.substring(0, fileName.indexOf("_"))) && !fileName.substring(0, fileName.indexOf("_")).equals("1") && !fileName.substring(0, fileName.indexOf("_")).equals("2")) {
               GoApplication.getInstance().deleteFile(fileName);
            }
         }
      }

      AppPrefs.putBoolean("remove_old_profile_pictures", false);
   }

   public static void scanFile(File file) {
      scanMediaFile(file.getPath());
   }

    /**
     * Every path is submitted with the image/jpeg MIME type, whatever the file really holds.
     */
    public static void scanMediaFile(String path) {
        String[] paths = new String[] { path };
        String[] contentTypes = new String[] { "image/jpeg" };
        MediaScannerConnection.scanFile(GoApplication.getInstance(), paths, contentTypes, null);
    }

    /**
     * SneakyThrows lets the IOException from opening or closing the stream reach callers without
     * being declared.
     */
    @SneakyThrows
    public static String saveBitmap(File dir, String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean scanFile) {
        File filePath = new File(dir, fileName);

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(filePath);
            bitmap.compress(format, quality, fout);
        } finally {
            if (fout != null) {
                fout.close();
            }

        }

        if (scanFile) {
            scanMediaFile(filePath.getPath());
        }

        return filePath.getPath();
    }

    public static String saveBitmapToPath(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean scanFile) throws IOException {
        File filePath = new File(path);

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(filePath);
            bitmap.compress(format, quality, fout);
        } finally {
            if (fout != null) {
                fout.close();
            }

        }

        if (scanFile) {
            scanMediaFile(filePath.getPath());
        }

        return filePath.getPath();
    }

    /**
     * The path is a file name inside the private files directory. The image is saved as JPEG at
     * quality 100 and is not scanned.
     */
    public static String saveJpeg(String path, Bitmap bitmap) {
        return saveBitmap(GoApplication.getInstance().getFilesDir(), path, bitmap, Bitmap.CompressFormat.JPEG, 100, false);
    }

    /**
     * Uses quality 95 in the given format, writes to the private files directory and does not
     * scan.
     */
    public static String saveBitmapWithFormat(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        return saveBitmap(GoApplication.getInstance().getFilesDir(), path, bitmap, format, 95, false);
    }

    /**
     * Runs once, guarded by its preference. It migrates the share records first and then deletes
     * the old folder under the public Pictures directory. If that folder is absent, it is set to
     * null, so deleteRecursively returns without doing anything.
     */
    public static void moveImagesToNewFolder() {
        if (AppPrefs.getBoolean("move_images_to_new_folder", true)) {
            ChatDatabase.migrateShareFiles();
            AppPrefs.putBoolean("move_images_to_new_folder", false);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "2go Images");
            if (!dir.exists()) {
                dir = null;
            }

            deleteRecursively(dir);
        }

    }

    /**
     * Runs one download. It looks up the share row for the message, picks the output file from the
     * share type, then consumes exactly chunkCount queued Base64 strings. On every failure path it
     * marks the message DOWNLOAD_FAILED and drains the queue.
     */
    public static class ChunkDownloader extends WorkerThread {
        public String filePath;
        public String thumbPath;
        public BlockingQueue<String> chunks;
        public String messageId;
        public int chunkCount;
        public String fileName;
        public ChatShareItem.ShareType shareType;
        /**
         * Counts the chunks taken from the queue so far. Both the write loop and drainChunks stop
         * when it reaches chunkCount.
         */
        public int receivedCount;

        public ChunkDownloader(BlockingQueue<String> downloadQueue, String id, int chunks) {
            this.chunks = downloadQueue;
            this.messageId = id;
            this.chunkCount = chunks;
            this.fileName = null;
            this.shareType = null;
            this.receivedCount = 0;
        }

        // consumes the remaining chunks so the producer is never blocked
        public final void drainChunks() {
            while(this.receivedCount < this.chunkCount) {
                try {
                    this.chunks.take();
                    ++this.receivedCount;
                } catch (InterruptedException e) {
                }
            }

        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            Cursor cursor = ChatDatabase.getShareCursor(this.messageId);

            String thumbName;
            String path;

            try {
                // If there is no share row for the message, the download fails. The queued chunks
                // are still drained.
                if (!cursor.moveToFirst()) {
                    MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                    this.drainChunks();
                    return;
                }

                // An empty or absent share type falls back to FILE.
                String shareTypeString = ChatDatabase.getStringOrDefault(cursor, "shareType", "");
                if (AppUtils2.isNotEmpty(shareTypeString)) {
                    this.shareType = ChatShareItem.ShareType.fromCode(shareTypeString);
                } else {
                    this.shareType = ChatShareItem.ShareType.FILE;
                }

                thumbName = ChatDatabase.getStringOrDefault(cursor, "thumbFilename", "");
                path = ChatDatabase.getStringOrDefault(cursor, "filePath", "");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            File file;
            // cases are the ordinals of ChatShareItem.ShareType
            switch(this.shareType.ordinal()) {
            case 2:
            case 5:
            case 6:
                // For these types the file is written to the path already stored in the share row.
                this.filePath = path;
                file = new File(this.filePath);
                break;
            case 4:
                // The name is built from the stored thumbnail name. For example, thumbnail name
                // "x" gives "IMG_x.jpg" and thumbPath "THUMB_IMG_x.jpg".
                this.fileName = MessageBuilder.concat("IMG_", thumbName, ".jpg");
                this.thumbPath = MessageBuilder.newBuilder("THUMB_").append(this.fileName).toString();
                file = new File(MediaStorage.getSharedImagesDir(), this.fileName);
                // the name must be a single entry directly inside the shared images folder
                if (!this.fileName.equals(file.getName())) {
                    MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                    this.drainChunks();
                    return;
                }
                this.filePath = file.getPath();
                break;
            default:
                file = null;
            }

            boolean removableStorage = Environment.isExternalStorageRemovable();
            String state = Environment.getExternalStorageState();
            // Storage counts as usable when it is mounted or when it is not removable.
            boolean deviceAvailable = "mounted".equals(state) || !removableStorage;
            if (!deviceAvailable) {
                MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                this.drainChunks();
            } else {
                int lastProgress = 0;

                try {
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        while(this.receivedCount < this.chunkCount && !Thread.currentThread().isInterrupted()) {
                            try {
                                String data = this.chunks.take();
                                // Flag 2 is Base64.NO_WRAP, so each chunk is decoded as a single
                                // line with no line breaks.
                                fout.write(Base64.decode(data, 2));
                                // Progress is computed before the counter is incremented, and an
                                // update is only sent after it climbs more than 10 points. For
                                // example, with 50 chunks the first update is at receivedCount 6
                                // (12%) and the next at 12 (24%).
                                int percentage = this.receivedCount * 100 / this.chunkCount;
                                if (percentage > lastProgress + 10) {
                                    MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOADING, percentage);
                                    lastProgress = percentage;
                                }

                                ++this.receivedCount;
                            } catch (InterruptedException e) {
                                // If interrupted while waiting, the message is marked failed, the
                                // rest of the chunks are drained, and the interrupt flag is set
                                // again before returning.
                                MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                                this.drainChunks();
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    } finally {
                        fout.close();
                    }
                } catch (FileNotFoundException e) {
                    MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                    this.drainChunks();
                    return;
                } catch (IOException e) {
                    MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOAD_FAILED, 0);
                    this.drainChunks();
                    return;
                }

                // The final state, the file path and then the thumbnail are recorded in that order
                // after the output stream has closed.
                MessageRepository.INSTANCE.updateState(this.messageId, ChatShareItem.ShareState.DOWNLOADED, 100);
                MessageRepository.INSTANCE.setSharePath(this.messageId, this.filePath);
                MessageRepository repository = MessageRepository.INSTANCE;
                // If the stored thumbnail changes, the cached item for that conversation is
                // updated as well. The listeners are only notified when that conversation is open.
                if (ChatDatabase.updateShareThumbnail(this.messageId, this.thumbPath)) {
                    String conversationId = repository.getConversationId(this.messageId);
                    if (AppUtils2.isNotEmpty(conversationId)) {
                        ConversationCache conversation = repository.getConversation(conversationId);
                        if (conversation != null) {
                            // The cached item is edited while holding the conversation's lock, the
                            // same lock object other code takes when it reads it.
                            synchronized (conversation.lock) {
                                ChatShareItem item = conversation.itemsById.get(this.messageId);
                                if (item != null) {
                                    item.thumbPath = this.thumbPath;
                                }
                            }
                            if (repository.isConversationOpen(conversationId)) {
                                repository.notifyChange(1, 3);
                            }
                        }
                    }
                }
                MediaStorage.scanFile(file);
                // A thumbnail file is only generated for IMAGE shares. If that generation fails,
                // the download still counts as complete.
                if (this.shareType == ChatShareItem.ShareType.IMAGE) {
                    try {
                        ImageDecoder.createThumbnail(this.thumbPath, this.filePath);
                    } catch (IOException e) {
                    }
                }

            }
        }
    }
}
