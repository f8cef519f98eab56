/*
 * Uploads a file as numbered Base64 chunks of up to 1020 raw bytes on its own worker thread, in
 * one of three modes: profile picture, chat share, or album picture. In chat share mode a header
 * command carrying the chunk count and file name is queued first. Each chunk is queued through
 * CommandSender with a FailureReporter and, when progress has moved far enough, a
 * ProgressReporter. ProgressReporter updates each mode's listeners and sends the finishing steps
 * at 100%. FailureReporter interrupts the thread and calls reportFailure, whose failed flag
 * ensures that each mode's failure notice is sent once.
 */
package app.core2;

import android.graphics.Rect;
import android.os.Process;
import android.util.Base64;

import app.chat.ChatShareItem;
import app.chat.MessageRepository;
import app.chat.TaskRegistry;
import app.image.loader.ImageCache;
import app.commands.CommandProtocol;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager.LoginState;
import app.core.GoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class PacketSender extends WorkerThread {
   public final String filePath;
   /**
    * Only honoured in profile and album modes, through deleteTempFile.
    */
   public volatile boolean deleteOnFinish;

   public final int mode;
   private static final int MODE_PROFILE_PICTURE = 0;
   private static final int MODE_CHAT_SHARE = 1;
   private static final int MODE_ALBUM_PICTURE = 2;

   public final String chatId;
   /**
    * Taken from a shared counter, so each sender gets its own id. The id goes with every command
    * this upload queues.
    */
   public final int packetId;
   public final Jid sender;
   public final Rect cropRect;


   /**
    * The last percentage that had a ProgressReporter attached. It is used to space progress
    * reports more than 10 points apart.
    */
   public volatile int lastProgress;
   public volatile boolean failed;

   public PacketSender(String filePath, int mode, Jid sender, String chatId, boolean deleteOnFinish, Rect cropRect) {
      super();
      this.filePath = filePath;
      this.sender = sender;
      this.mode = mode;
      this.chatId = chatId;
      this.packetId = TaskRegistry.INSTANCE.idCounter.getAndIncrement();
      this.deleteOnFinish = deleteOnFinish;
      this.cropRect = cropRect;

      this.lastProgress = 0;
      this.failed = false;
   }

   public static void deleteTempFile(PacketSender packetSender) {
      // only profile and album picture uploads remove their source file
      if(packetSender.deleteOnFinish && packetSender.mode != MODE_CHAT_SHARE) {
         // deleteFile takes only a file name, so just the name of filePath is removed from the
         // private files directory.
         GoApplication.getInstance().deleteFile(AppUtils2.getFileName(packetSender.filePath));
      }
   }

   /**
    * The failed flag allows only one failure notice for each mode. For example, a chunk failing
    * after a read error still produces a single SEND_FAILED. In profile mode, however, the image
    * cache is set not ready on every call.
    */
   public void reportFailure(FailureReason reason) {

      if(!this.failed) {
         this.failed = true;

         reason.toString();

         if(this.mode == MODE_CHAT_SHARE) {
            MessageRepository.INSTANCE.updateState(this.chatId, ChatShareItem.ShareState.SEND_FAILED, 0);
         } else if(this.mode == MODE_PROFILE_PICTURE) {
            CommandProtocol.notifyListeners("PPPU", "-1");
         } else if(this.mode == MODE_ALBUM_PICTURE) {
            ImageCache.instance.finishImageDownload(this.chatId, -1);
         }
      }

      if(this.mode == MODE_PROFILE_PICTURE) {
         ImageCache.instance.setReady(false);
      }

   }

   /**
    * Encodes the chunk and queues it for sending. It returns false for an empty chunk or an empty
    * encoding, which ends the read loop in run.
    */
   public final boolean sendChunk(byte[] eachChunk, long chunkIndex, long chunksCount) {
      if(eachChunk.length == 0) {
         return false;
      } else {
         String value = new String(Base64.encode(eachChunk, 2));
         if(!AppUtils2.isNotEmpty(value)) {
            return false;
         } else {
            // For example, with 3 chunks the progress values are 33, 66 and 100. Each one exceeds
            // lastProgress + 10, so each gets a reporter. The check for 100 makes sure the final
            // chunk always has one, so the finishing steps run.
            int progress = (int)((chunkIndex + 1L) * 100L / chunksCount);
            Runnable progressRunnable = null;
            if(progress > this.lastProgress + 10 || progress == 100) {
               this.lastProgress = progress;
               progressRunnable = new PacketSender.ProgressReporter(this, progress);
            }

            Runnable failureRunnable = new PacketSender.FailureReporter(this);
            switch(this.mode) {
            case MODE_ALBUM_PICTURE:
            case MODE_PROFILE_PICTURE:
               // Profile and album chunks send the id, the total count, the index and the data.
               CommandSender.sendWithArgs(progressRunnable, failureRunnable, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "IS", String.valueOf(this.packetId), String.valueOf(chunksCount), String.valueOf(chunkIndex), value);
               break;
            case MODE_CHAT_SHARE:
               // Chat share chunks leave out the total, because it was already sent in the header
               // command.
               CommandSender.sendWithArgs(progressRunnable, failureRunnable, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "FLP", String.valueOf(this.packetId), String.valueOf(chunkIndex), value);
            }

            return true;
         }
      }
   }

   @Override
   public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

      if(this.mode == MODE_PROFILE_PICTURE) {
         ImageCache.instance.setReady(true);
      }

      File file = new File(this.filePath);
      long fileSize = file.length();
      // This is ceiling division. For example, 2500 bytes gives 2 + 1 = 3 chunks of 1020, 1020 and
      // 460 bytes. A missing file has length 0, so it is reported as FILE_EMPTY rather than
      // FILE_NOT_FOUND.
      long chunksCount = (fileSize / 1020L) + (fileSize % 1020L > 0L ? 1 : 0);
      if(chunksCount < 1L) {
         this.reportFailure(PacketSender.FailureReason.FILE_EMPTY);
         return;
      }

      String fileName = file.getName();
      if(this.mode == MODE_CHAT_SHARE) {
         PacketSender.FailureReporter failureRunnable = new PacketSender.FailureReporter(this);
         // The header is queued before any chunk and carries the packet id, the chunk count, the
         // sender's local part, and the file name, which falls back to "file".
         CommandSender.sendWithArgs(null, failureRunnable, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "SUSF", String.valueOf(this.packetId), String.valueOf(chunksCount), this.sender.getLocalPart(), AppUtils2.isNotEmpty(fileName)?fileName:"file");
      }

      FileInputStream fis;
      try {
         fis = new FileInputStream(file);
      } catch (FileNotFoundException e) {
         this.reportFailure(PacketSender.FailureReason.FILE_NOT_FOUND);
         return;
      }

      try {
         byte b[] = new byte[1020];

         long chunkIndex;
         int read;
         // Each chunk carries the bytes read, so the last one ends with the file.
         for(chunkIndex = 0L; !Thread.currentThread().isInterrupted() && (read = fis.read(b)) > -1; ++chunkIndex) {
            // A full buffer is passed as it is, because sendChunk encodes it into a new String
            // before the next read overwrites it. A short final read is copied down to its exact
            // length.
            if(!this.sendChunk(read < b.length ? Arrays.copyOf(b, read) : b, chunkIndex, chunksCount)) {
               break;
            }
         }
      } catch (IOException e) {
         this.reportFailure(PacketSender.FailureReason.IO_ERROR);
      } finally {
         try {
            fis.close();
         } catch (IOException e) {
         }

      }

   }

   /**
    * Carries one percentage to the listeners for the upload's mode. At 100 it also completes the
    * upload for that mode.
    */
   public static class ProgressReporter implements Runnable {
      public PacketSender packet;
      public int progress;

      public ProgressReporter(PacketSender packet, int progress) {
         this.packet = packet;
         this.progress = progress;
      }

      @Override
      public void run() {
         switch(this.packet.mode) {
         case MODE_PROFILE_PICTURE:
            CommandProtocol.notifyListeners("PPPU", String.valueOf(this.progress));
            // At 100 the crop command is queued with the crop rectangle, so cropRect must be
            // non-null in this mode. The temporary file is only deleted from that command's own
            // callback.
            if(this.progress == 100) {
               Runnable failureRunnable = new PacketSender.FailureReporter(this.packet);
               CommandSender.sendWithArgs(new Runnable() {
                  @Override
                  public void run() {
                     PacketSender.deleteTempFile(ProgressReporter.this.packet);
                  }
               }, failureRunnable, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "PIU", String.valueOf(this.packet.packetId), String.valueOf(this.packet.cropRect.left), String.valueOf(this.packet.cropRect.top), String.valueOf(this.packet.cropRect.right), String.valueOf(this.packet.cropRect.bottom));
            }
            break;
         case MODE_ALBUM_PICTURE:
            // The album upload names the slot (chatId) it fills.
            if(this.progress == 100) {
               // Logs the finished album upload with the packet id, the slot and the crop
               // rectangle, then removes the temporary file.
               EventLogger.logPaiuEvent(String.valueOf(this.packet.packetId), this.packet.chatId, this.packet.chatId, -1, this.packet.cropRect, null, null);
               deleteTempFile(this.packet);
            }
            break;
         case MODE_CHAT_SHARE:
            MessageRepository.INSTANCE.updateState(this.packet.chatId, ChatShareItem.ShareState.SENDING, this.progress);
            // SENDING at 100 is immediately followed by SENT.
            if(this.progress == 100) {
               MessageRepository.INSTANCE.updateState(this.packet.chatId, ChatShareItem.ShareState.SENT, 100);
               deleteTempFile(this.packet);
            }
         }

      }
   }

   /**
    * Runs when a queued command fails. It stops the upload and reports PACKET_FAILED_TO_SEND.
    */
   public static class FailureReporter implements Runnable {
      public PacketSender packet;

      public FailureReporter(PacketSender packet) {
         this.packet = packet;
      }

      @Override
      public void run() {
         // Checking for an interrupt first means that only the first failing chunk interrupts the
         // thread and reports the failure. The interrupt ends the read loop in run at its next
         // check.
         if(!this.packet.isInterrupted()) {
            this.packet.interrupt();
            this.packet.reportFailure(PacketSender.FailureReason.PACKET_FAILED_TO_SEND);
         }
      }
   }

   public enum FailureReason {
      FILE_NOT_FOUND,
      FILE_EMPTY,
      IO_ERROR,
      PACKET_FAILED_TO_SEND;

      FailureReason() {
      }
   }
}
