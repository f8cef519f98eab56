/*
 * Streams a local file to the server as Base64 chunks through CommandSender. sendFileInfo
 * announces the upload with FUB; run reads the file in 1020-byte pieces and hands each to
 * sendChunk, which sends FUP and, after the last piece, FUE. Progress and outcome go to the
 * callback of the VoiceNoteRequest this task is cast to. Result codes are 0 for a missing file, 1
 * for an empty one, 2 for a read error and 3 for cancellation, and the finished flag lets only the
 * first result through.
 */
package app.core2;

import android.util.Base64;

import app.chat.VoiceNoteRequest;
import app.commands.CommandSender;
import app.commands.QueuedTask;
import contracts.ChatEventListener;
import app.connection.ConnectionManager.LoginState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a file as Base64 encoded chunks of 1020 bytes using the FUB, FUP and FUE commands.
 */
public abstract class FileUploadTask extends WorkerThread {

	public final int taskId;
	public final String filePath;
	public final int mode;

	public volatile int lastProgress;
	public volatile boolean finished;

	public FileUploadTask(int id, String path, int mode) {
		this.taskId = id;
		this.filePath = path;
		this.mode = mode;

		lastProgress = 0;
		finished = false;
	}

	/**
	 * The finished guard means that when a cancel and a read error both occur, only the first one
	 * is reported.
	 */
	public void notifyResult(int resultCode) {
		if (!finished) {
			finished = true;
			ChatEventListener cb = ((VoiceNoteRequest) this).callback;
			if (cb != null) cb.onFailure(resultCode);
		}
	}

	public final boolean sendChunk(byte[] chunk, long chunkIndex, long totalChunks) {
		if (chunk.length == 0) return false;

		String rawChunk = new String(Base64.encode(chunk, Base64.NO_WRAP));
		if (AppUtils2.isNotEmpty(rawChunk)) {
			// For example, a 2500-byte file has 3 chunks, giving 33, 66 and 100 for indices 0 to
			// 2. A ProgressUpdate is attached only when progress jumps by more than 10 points or
			// reaches 100.
			int pc = (int) ((100L * (chunkIndex + 1L)) / totalChunks);
			ProgressUpdate cb = null;

			if (pc > lastProgress + 10 || pc == 100) {
				lastProgress = pc;
				cb = new ProgressUpdate(this, pc);
			}
			CommandSender.sendWithArgs(cb, new CancelTask(this), LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "FUP", String.valueOf((long) taskId), String.valueOf(chunkIndex), rawChunk);

			// FUE goes out right after the FUP of the final chunk.
			if (chunkIndex == totalChunks - 1L) {
				CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "FUE", String.valueOf((long) taskId));
			}
		} else {
			return false;
		}

		return true;
	}

	public void sendFileInfo() {
		long size = new File(filePath).length();

		// Ceiling division: 2500 bytes gives 2 full parts plus a 460-byte remainder, so 3 parts.
		long numParts = size / 1020L;
		long remainder = size % 1020L;
		if (remainder > 0L) {
			numParts++;
		}

		CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.HIGH_PRIORITY, "FUB", String.valueOf((long) taskId), String.valueOf(numParts), String.valueOf(size), AppUtils2.getFileName(filePath), String.valueOf(mode));
	}

	@Override
	public void run() {
		ChatEventListener cb = ((VoiceNoteRequest) this).callback;
		if (cb != null) cb.onStart();

		File source = new File(filePath);
		long size = source.length();
		long remainder = size % 1020L;
		long numParts = size / 1020L;
		//send extra byte array if remainder is greater than 0
		if (remainder > 0L) {
			numParts++;
		}

		// Only an empty file reaches this point, reported as code 1.
		if (numParts < 1L) {
			notifyResult(1);
			return;
		}

		try {
			final InputStream fin = new FileInputStream(source);

			try {
				byte[] bytes;
				int numBytesRead;
				long chunkIndex = 0L;

				while (!Thread.currentThread().isInterrupted()) {
					// Prepare byte[] to send
					int arrayLength;
					// The last chunk is sized to the remainder, so no padding bytes are Base64
					// encoded.
					if (chunkIndex == numParts - 1L && remainder > 0L) {
						arrayLength = (int) remainder;
					} else {
						arrayLength = 1020;
					}
					bytes = new byte[arrayLength];

					numBytesRead = fin.read(bytes);
					// The loop ends when read hits end of file after the final chunk, when
					// sendChunk refuses a chunk, or when the thread is interrupted; none of these
					// paths calls notifyResult.
					if (numBytesRead > -1) {
						final boolean sent = sendChunk(bytes, chunkIndex, numParts);
						if (sent) {
							chunkIndex++;
						} else {
							return;
						}
					} else {
						return;
					}
				}

			} catch (IOException e) {
				notifyResult(2);
				return;
			} finally {
				try {
					fin.close();
				} catch (IOException ignored) {
				}
			}
		} catch (FileNotFoundException e) {
			notifyResult(0);
			return;
		}
	}

	public static class CancelTask implements Runnable {

		public FileUploadTask task;

		public CancelTask(FileUploadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			// The isInterrupted check keeps repeated cancel callbacks from interrupting again, and
			// notifyResult ignores any call after the first result.
			if (!task.isInterrupted()) {
				task.interrupt();
				task.notifyResult(3);
			}
		}
	}

	public static class ProgressUpdate implements Runnable {
		public FileUploadTask task;
		public int progress;

		public ProgressUpdate(FileUploadTask task, int progress) {
			this.task = task;
			this.progress = progress;
		}

		@Override
		public void run() {
			int p = progress;

			ChatEventListener cb = ((VoiceNoteRequest) task).callback;
			if (cb != null) {
				cb.onProgress(p);
			}

			if (progress == 100 && task == null) {
				throw null;
			}
		}
	}
}
