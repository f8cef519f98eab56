/*
 * Records and plays voice notes through one shared instance. Recording runs on the background
 * executor: a MediaRecorder writes AMR to a path chosen by NoteType, an AmplitudeSampler stores
 * one level every 300 ms, and finishRecording or reset stop it, then report or delete the file.
 * Playback prepares a MediaPlayer asynchronously, resumes from the position kept in progressMap,
 * and pauses on an incoming or outgoing call or on loss of audio focus. Timers push progress to
 * the main-thread handler. State is split across four locks plus the listener list and progress
 * map, and recording and playback share scheduledTask, so starting one cancels the other's
 * repeating task.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.GoApplication;

import im.twogo.gomatch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import kotlin.jvm.internal.Intrinsics;

import app.voice.VoiceNote;
import app.voice.LocalId;

import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.MediaStorage;
import app.core2.PriorityFutureTask;

public class VoiceNoteManager {
	/**
	 * Created when the class loads; the constructor calls GoApplication.getInstance(), so the
	 * application object must exist before this class is first used.
	 */
	public static final VoiceNoteManager INSTANCE = new VoiceNoteManager();

	/**
	 * Main-looper handler; every Notify task and Toast is posted here rather than run on the
	 * executor or timer thread that produced it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Each lock guards its own group of fields, so recording and playback never block each other;
	 * the two timer locks only cover creating and cancelling their Timer.
	 */
	public final Object recordLock = new Object();
	public final Object playerLock = new Object();
	public final Object recordingTimerLock = new Object();
	public final Object playbackTimerLock = new Object();

	// Lock by recordLock
	public volatile String recordPath;
	/**
	 * One entry per AmplitudeSampler run; replaced with a new list on each recording and taken and
	 * cleared by finishRecording.
	 */
	public volatile List<Integer> amplitudes;
	/**
	 * finishRecording reports recordStopTime minus recordStartTime as the duration, read under
	 * recordLock.
	 */
	public volatile long recordStartTime;
	public volatile long recordStopTime;
	/**
	 * Read without the lock at the top of stopRecorder as a quick exit; only written under
	 * recordLock.
	 */
	public volatile boolean recording;

	// Lock by playerLock.
	public volatile MediaPlayer mediaPlayer;
	/**
	 * Set in onPrepared and cleared by stopPlayback, so it is null while a new player is still
	 * preparing.
	 */
	public volatile VoiceNote currentNote;

	public volatile Timer recordingTimer;
	public volatile Timer playbackTimer;

	public volatile RecordingListener recordingListener;
	public volatile AmplitudeListener amplitudeListener;
	public volatile MediaRecorder mediaRecorder;
	/**
	 * Limit for VOICE_INTRO only (default 60000 ms); VOICE_NOTE always uses a fixed 60000 ms.
	 */
	public volatile long introMaxMillis = 60 * 1000L;
	/**
	 * Last known position per note, guarded by synchronizing on the map itself; onPrepared reads
	 * it to resume.
	 */
	public final Map<LocalId, PlaybackProgress> progressMap = new HashMap<>();
	/**
	 * Read under synchronized(this) in play.
	 */
	public PlayAudioPermissionListener permissionListener;
	/**
	 * True only between a start() call and the next pause or stop.
	 */
	public volatile boolean playing;

	/**
	 * Holds either the recording AmplitudeSampler or the playback ProgressPoller; each new one is
	 * scheduled only after cancelScheduledTask.
	 */
	public volatile ScheduledFuture<?> scheduledTask;

	public AudioManager audioManager;
	public IntentFilter intentFilter;
	public final AudioManager.OnAudioFocusChangeListener audioFocusListener;
	/**
	 * Registered when play creates a player and unregistered by stopPlayback or play's error path.
	 */
	public final BroadcastReceiver phoneStateReceiver;

	public VoiceNoteManager() {
		// Init audioManager system service.
		audioManager = (AudioManager) GoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

		// Listen for phone-state changes so we don't get interrupted.
		intentFilter = new IntentFilter();
		// Outgoing calls have no EXTRA_STATE, so the receiver maps this action straight to ringing
		// below.
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		intentFilter.addAction("android.intent.action.PHONE_STATE");

		// Receiver to listen for any phone-state changes, like incoming / outgoing calls.
		phoneStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final int state;
				final String action = intent.getAction();
				if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
					// This is a new OUTGOING call.
					state = TelephonyManager.CALL_STATE_RINGING;
				} else {
					// This is any phone-state change, including incoming calls, when
					// they are answered or the call is ended, etc...
					final Bundle bundle = intent.getExtras();
					// Throws if a PHONE_STATE broadcast arrives with no extras.
					Intrinsics.checkNotNull(bundle);

					// Handle the state.
					final String extraState = bundle.getString(TelephonyManager.EXTRA_STATE);
					if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
						// There is an incoming call!
						state = TelephonyManager.CALL_STATE_RINGING;
					} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
						// We are on a call!
						state = TelephonyManager.CALL_STATE_OFFHOOK;
					} else {
						// The call is done!
						state = TelephonyManager.CALL_STATE_IDLE;
					}
				}

				// Only the ringing state acts; OFFHOOK and IDLE are computed but nothing resumes
				// playback when a call ends.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// A call is starting.
					pausePlayback();
				}
			}
		};

		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				// Every kind of focus loss, including the duckable one, pauses playback; gaining
				// focus back does nothing.
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_LOSS:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						// pause playback
						pausePlayback();
						break;
				}
			}
		};
	}

	/**
	 * Returns true only when stop() succeeded on a live recorder. It returns false when no
	 * recording is active, when there is no recorder, or when stop() throws. The tick timer is
	 * cancelled first so it no longer fires once the recorder is gone.
	 */
	public boolean stopRecorder() {
		if (!recording) {
			return false;
		}
		synchronized (recordingTimerLock) {
			if (recordingTimer != null) {
				recordingTimer.cancel();
				recordingTimer = null;
			}
		}

		synchronized (recordLock) {
			recording = false;
			if (mediaRecorder != null) {
				// Taken before stop() so the duration does not include the time stop() takes.
				recordStopTime = System.currentTimeMillis();
				boolean success;
				try {
					mediaRecorder.stop();
					success = true;
				} catch (RuntimeException ex) {
					success = false;
					// RuntimeException is thrown when stop() is called immediately after start().
					// In this case the output file is not properly constructed and should be deleted.
				}
				// Released whether or not stop() succeeded, so the recorder is always freed once a
				// recording ends.
				mediaRecorder.release();
				mediaRecorder = null;
				return success;
			}
		}
		return false;
	}

	/**
	 * Returns the note that was current, or null. The note is read before taking the lock because
	 * the steps below clear currentNote. Audio focus and the phone receiver are given up in
	 * finally, so they are released even if stop() or release() throws.
	 */
	public VoiceNote stopPlayback() {
		cancelPlaybackTimer();

		final VoiceNote note = currentNote;
		synchronized (playerLock) {
			// With no player there is nothing to release, and focus and the receiver are left
			// untouched.
			if (mediaPlayer == null) {
				return note;
			}
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				cancelScheduledTask();

				playing = false;
				currentNote = null;
			} finally {
				audioManager.abandonAudioFocus(audioFocusListener);
				GoApplication.getInstance().unregisterReceiver(phoneStateReceiver);
			}
		}
		if (note != null) {
			// Resets the stored position to 0, so the next play of this note starts from the
			// beginning.
			updateProgress(note, 0);
			handler.post(new NotifyRecordingLevelTask(this, note, 0L));
		}
		return note;
	}

	public void stopPlaying() {
		stopPlayback();
	}

	/**
	 * Returns the paused note, or null when nothing is playing. The position is read under
	 * playerLock right after pause() and stored in progressMap, so the same player resumes at that
	 * point.
	 */
	public VoiceNote pausePlayback() {
		// Checked without the lock; a stop racing with this call can still clear the player in
		// between.
		if (!playing || mediaPlayer == null) {
			return null;
		}
		final VoiceNote note = currentNote;
		if (note == null) {
			return null;
		}
		final long progressMillis;
		synchronized (playerLock) {
			mediaPlayer.pause();
			progressMillis = mediaPlayer.getCurrentPosition();
			playing = false;
		}
		cancelPlaybackTimer();

		updateProgress(note, progressMillis);
		handler.post(new NotifyRecordingLevelTask(this, note, progressMillis));

		for (final VoiceNoteManager.PlaybackListener listener : listeners) {
			listener.onPlaybackPaused(currentNote);
		}
		return note;
	}

	public void play(final VoiceNote note) {
		// If storage permission is missing, the registered listener is asked to check it, but
		// execution still goes on to the playback steps below.
		if (ContextCompat.checkSelfPermission(GoApplication.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			final PlayAudioPermissionListener listener;
			synchronized (this) {
				listener = permissionListener;
			}
			if (listener != null) {
				listener.performPlayAudioPermissionCheck();
			}
		}

		// Request the same or different note.
		if (mediaPlayer == null || !note.matchesLocalId(currentNote) || playing) {
			stopPlayback();

			synchronized (playerLock) {
				// Created under playerLock so ProgressPoller and timer tasks never see a
				// half-built player.
				mediaPlayer = new MediaPlayer();
				cancelScheduledTask();

				try {

					// Registered before the focus request; the catch below undoes both if any
					// later step throws.
					GoApplication.getInstance().registerReceiver(phoneStateReceiver, intentFilter);

					audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// A null path throws here, and the catch below turns that into the "unable to
					// play" toast.
					Intrinsics.checkNotNull(note.getFilePath());
					mediaPlayer.setDataSource(note.getFilePath());

					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							final VoiceNote note = currentNote;
							if (note == null) {
								return;
							}
							// stopPlayback then overwrites this with 0, so a finished note replays
							// from the start.
							updateProgress(note, note.requireDurationMillis());
							stopPlayback();

							handler.post(new NotifyRecordingUpdateTask(VoiceNoteManager.this, note));
						}
					});

					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
							stopPlayback();
							// Returning false makes MediaPlayer call the completion listener too;
							// by then stopPlayback has cleared currentNote, so onCompletion
							// returns early.
							return false;
						}
					});

					mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
							return false;
						}
					});

					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							currentNote = note;

							// Resume from the last known progress of this note.
							final long playbackMillis;
							synchronized (progressMap) {
								final PlaybackProgress progress = progressMap.get(note.getLocalId());
								playbackMillis = progress != null ? progress.progressMillis : 0;
							}
							// seekTo takes an int, so the stored long position is narrowed here.
							final int millis = (int) playbackMillis;

							synchronized (playerLock) {
								final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								// A muted music stream only triggers a toast; playback still
								// starts.
								if (volume == 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(GoApplication.getInstance(), GoApplication.getInstance().getString(R.string.general_volume_low), Toast.LENGTH_LONG).show();
										}
									});
								}

								mediaPlayer.seekTo(millis);
								mediaPlayer.start();
								currentNote = note;
								playing = true;
							}
							handler.post(new NotifyRecordingGroupTask(VoiceNoteManager.this, note));
							startPlaybackTimer();

							cancelScheduledTask();

							// Polls every 300 ms, the same period AmplitudeSampler uses while
							// recording, so each poll advances one index into the note's stored
							// amplitudes.
							scheduledTask = BackgroundExecutor.INSTANCE.scheduleRepeating(new ProgressPoller(), 0, 300);
						}
					});
					// Returns at once; the prepared listener above starts playback later.
					mediaPlayer.prepareAsync();
				} catch (Exception ex) {
					// Undoes everything this branch set up, so a failed attempt leaves no player,
					// focus or receiver behind.
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					cancelScheduledTask();
					currentNote = null;
					audioManager.abandonAudioFocus(audioFocusListener);
					try {
						GoApplication.getInstance().unregisterReceiver(phoneStateReceiver);
					} catch (IllegalArgumentException e) {
						// Receiver was not registered.
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GoApplication.getInstance(), GoApplication.getInstance().getString(R.string.error_unable_to_play_voice_note), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		} else {
			// The same note is paused: the player keeps its position, so start() resumes there and
			// the read position is saved and posted.
			if (mediaPlayer != null) {
				final VoiceNote currentNote = this.currentNote;
				if (currentNote != null) {
					final long progressMillis;
					synchronized (playerLock) {
						progressMillis = mediaPlayer.getCurrentPosition();
						mediaPlayer.start();
						playing = true;
					}
					updateProgress(currentNote, progressMillis);
					handler.post(new NotifyRecordingGroupTask(this, currentNote));
					handler.post(new NotifyRecordingLevelTask(this, currentNote, progressMillis));
					startPlaybackTimer();
				}
			}
		}
	}

	/**
	 * Each run takes a snapshot of note, player and listener under playerLock, then hands the
	 * lookup to the executor at priority 10. counter is the sample index: with 4 stored
	 * amplitudes, index 4 and later report 0.
	 */
	public class ProgressPoller implements Runnable {

		public volatile int counter = 0;

		@Override
		public void run() {

			synchronized (playerLock) {
				final VoiceNote note = currentNote;
				final MediaPlayer player = mediaPlayer;
				final AmplitudeListener listener = amplitudeListener;
				final int index = counter++;

				if (note != null && player != null && listener != null) {
					final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
					executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
						@Override
						public void run() {
							final int[] noteAmplitudes = note.getAmplitudes();
							listener.onAmplitude(noteAmplitudes != null && noteAmplitudes.length > index && index >= 0 ? noteAmplitudes[index] : 0);
						}
					}, 10));
				}
			}

		}
	}

	public boolean isPlaying(VoiceNote note) {
		synchronized (playerLock) {
			return mediaPlayer != null && note.matchesLocalId(currentNote) && playing;
		}
	}

	/**
	 * Both values are rejected when negative. progressMillis is only changed by updateProgress
	 * while holding the progressMap lock.
	 */
	public static final class PlaybackProgress {
		public final long durationMillis;
		public long progressMillis;

		public PlaybackProgress(long durationMillis, long progressMillis) {
			if (progressMillis < 0 || durationMillis < 0) {
				throw new IllegalStateException("Duration or progress may not be less than zero!");
			}
			this.durationMillis = durationMillis;
			this.progressMillis = progressMillis;
		}
	}

	/**
	 * Replaces any running timer, then every 200 ms from now stores the player's position and
	 * posts it. A run ends quietly when there is no current note or no player.
	 */
	public void startPlaybackTimer() {

		synchronized (playbackTimerLock) {
			if (playbackTimer != null) {
				playbackTimer.cancel();
				playbackTimer = null;
			}
			playbackTimer = new Timer();
			playbackTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					final VoiceNote note = currentNote;
					if (note == null) {
						return;
					}
					final long progress;
					synchronized (playerLock) {
						final MediaPlayer mediaPlayer = VoiceNoteManager.this.mediaPlayer;
						if (mediaPlayer == null) {
							return;
						}
						progress = mediaPlayer.getCurrentPosition();
					}

					updateProgress(note, progress);
					handler.post(new NotifyRecordingLevelTask(VoiceNoteManager.this, note, progress));
				}
			}, 0, 200);
		}
	}

	public final void cancelPlaybackTimer() {
		synchronized (playbackTimerLock) {
			if (playbackTimer == null) {
				return;
			}
			playbackTimer.cancel();
			playbackTimer = null;
		}
	}

	/**
	 * Listener changes synchronize on the list; copyListeners takes a snapshot under the same
	 * lock.
	 */
	public void addListener(PlaybackListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(PlaybackListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * VOICE_NOTE is capped at 60000 ms, and VOICE_INTRO at introMaxMillis.
	 */
	public long getMaxDurationMillis(NoteType type) {
		switch (type) {
			case VOICE_NOTE:
				return 60 * 1000L;
			case VOICE_INTRO:
				return introMaxMillis;
		}
		return 60 * 1000L;
	}

	/**
	 * finishRecording compares the measured duration with this: 1000 ms for a voice note, 3000 ms
	 * for an intro.
	 */
	public long getMinDurationMillis(NoteType type) {
		switch (type) {
			case VOICE_NOTE:
				return 1000L;
			case VOICE_INTRO:
				return 3 * 1000;
		}
		return 1000L;
	}

	public interface PlaybackListener {

		void onPlaybackProgress(VoiceNote note, long progressMillis);

		void onPlaybackStarted(VoiceNote note);

		/**
		 * Note: When this callback is called, the manager's currentNote is now null!
		 *
		 * @param note the note that finished playing
		 */
		void onPlaybackCompleted(VoiceNote note);

		/**
		 * Gets called when a playback is paused.
		 *
		 * @param note the paused note
		 */
		void onPlaybackPaused(VoiceNote note);
	}

	public final List<PlaybackListener> listeners = new LinkedList<>();

	/**
	 * The storage check runs on the caller's thread, and any error there stops the call before the
	 * recorder work begins. The rest runs on the executor at priority -2. It stops any earlier
	 * recorder, configures a new one and starts it, and only then starts the sampler and tick
	 * timer.
	 */
	public void startRecording(final NoteType type) {

		try {
			if (!AppUtils2.isExternalStorageMounted()) {

				String errorMsg = GoApplication.getInstance().getString(R.string.chat_unable_to_record_voice_note_not_enough_space);
				handler.post(new NotifyRecordingErrorTask(this, errorMsg));
				return;
			}

		} catch (InvalidJidException x) {
			FirebaseCrashlytics.getInstance().recordException(x);
			return;
		} catch (InvalidUsernameException x) {
			FirebaseCrashlytics.getInstance().recordException(x);
			return;
		}

		final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
		executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
			@Override
			public void run() {
				stopRecorder();
				synchronized (recordLock) {
					try {

						mediaRecorder = new MediaRecorder();
						// MediaRecorder needs the source before the output format, and the format
						// before the encoder; prepare() must come before start().
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						// 8 kHz mono is the rate AMR-NB encodes, and 12200 bps is its 12.2 kbps
						// mode.
						mediaRecorder.setAudioSamplingRate(8000);
						mediaRecorder.setAudioEncodingBitRate(12200);
						mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						recordPath = type.buildFilePath();
						amplitudes = new ArrayList<>();

						mediaRecorder.setOutputFile(recordPath);

						mediaRecorder.prepare();
						mediaRecorder.start();
						// Set after start() returns, so the time start() takes is not counted in
						// the duration.
						recordStartTime = System.currentTimeMillis();
						recording = true;
						handler.post(new NotifyRecordingStartedTask(VoiceNoteManager.this));

						cancelScheduledTask();

						// getMaxAmplitude returns the peak since the previous call, so each stored
						// value covers roughly the preceding 300 ms.
						scheduledTask = BackgroundExecutor.INSTANCE.scheduleRepeating(new AmplitudeSampler(), 0, 300);

					} catch (Exception ex) {
						cancelScheduledTask();

						recording = false;
						String errorMsg = GoApplication.getInstance().getString(R.string.chat_unable_to_record_voice_note);
						handler.post(new NotifyRecordingErrorTask(VoiceNoteManager.this, errorMsg));

						try {
							if (mediaRecorder != null) {
								mediaRecorder.release();
								mediaRecorder = null;
							}
						} catch (Exception e) {
							// nothing
						}
					}
				}

				// Read outside recordLock, after the try has either set it or left it false.
				if (recording) {
					synchronized (recordingTimerLock) {
						if (recordingTimer != null) {
							recordingTimer.cancel();
							recordingTimer = null;
						}

						recordingTimer = new Timer();
						recordingTimer.schedule(new TickTask(VoiceNoteManager.this), 0, 200);
					}
				}
			}
		}, -2));
	}

	/**
	 * Clears the field before cancelling, so a later caller sees null. cancel(true) may interrupt
	 * a run that is already in progress.
	 */
	public final void cancelScheduledTask() {
		final ScheduledFuture<?> task = this.scheduledTask;
		this.scheduledTask = null;
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Reads and stores the level under recordLock, so it cannot overlap stopRecorder releasing the
	 * recorder. The listener callback runs on the executor at priority 10, with the listener
	 * captured inside the lock.
	 */
	public class AmplitudeSampler implements Runnable {
		@Override
		public final void run() {
			synchronized (recordLock) {
				final AmplitudeListener listener = amplitudeListener;
				final MediaRecorder mediaRecorder = VoiceNoteManager.this.mediaRecorder;
				if (mediaRecorder != null) {
					final int amplitude = mediaRecorder.getMaxAmplitude();
					final List<Integer> amplitudes = VoiceNoteManager.this.amplitudes;
					if (amplitudes != null) {
						amplitudes.add(amplitude);
					}
					final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
					executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onAmplitude(amplitude);
							}
						}
					}, 10));
				}
			}
		}
	}

	/**
	 * The path and list are taken and the fields cleared at once, so a second call returns early.
	 * On the executor, a successful stop reports the duration and a separate copy of the levels.
	 * Example: a VOICE_INTRO of 2500 ms is below 3000, so it is reported with moreThanMinimum
	 * false and the file is deleted. A failed stop deletes the file and posts an error.
	 */
	public void finishRecording(final NoteType type) {
		final String path = recordPath;
		final List<Integer> amps = amplitudes;

		if (path == null || amps == null) {
			return;
		}
		recordPath = null;
		amplitudes = null;

		final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
		executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
			@Override
			public void run() {
				if (stopRecorder()) {
					final long duration;

					synchronized (recordLock) {
						duration = recordStopTime - recordStartTime;
					}

					final boolean moreThanMinimum = duration >= getMinDurationMillis(type);

					handler.post(new NotifyRecordingFinishedTask(VoiceNoteManager.this, path, duration, new ArrayList<>(amps), moreThanMinimum));

					if (!moreThanMinimum) {
						deleteFile(path);
					}
				} else {
					deleteFile(path);
					String msg = GoApplication.getInstance().getString(R.string.chat_unable_to_record_voice_note);
					handler.post(new NotifyRecordingErrorTask(VoiceNoteManager.this, msg));
				}
			}
		}, -2));
	}

	public void stopRecording(NoteType type) {
		finishRecording(type);
	}

	/**
	 * Skips paths that isNotEmpty rejects, and ignores the result of delete().
	 */
	public static void deleteFile(String filePath) {
		if (AppUtils2.isNotEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Runs on the executor after any earlier queued work. It cancels whichever repeating task is
	 * current, stops the recorder and deletes the unfinished file.
	 */
	public void reset() {
		final BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
		executor.executor.execute(new PriorityFutureTask(executor, new Runnable() {
			@Override
			public void run() {
				cancelScheduledTask();
				stopRecorder();

				deleteFile(recordPath);
				recordPath = null;
				amplitudes = null;
			}
		}, -2));
	}

	/**
	 * Used to differentiate the type of the voice note on record, so that it can store to the correct directory.
	 */
	public enum NoteType {
		VOICE_NOTE,
		VOICE_INTRO;

		/**
		 * Builds a name from the type prefix, the current millisecond time and ".amr", for example
		 * VN_<millis>.amr in the voice-notes folder. Two calls in the same millisecond give the
		 * same path.
		 */
		public String buildFilePath() {
			File dir;
			String filePrefix;

			switch (this) {
				case VOICE_NOTE:
					dir = MediaStorage.getVoiceNotesDir();
					filePrefix = "VN_";
					break;
				case VOICE_INTRO:
					dir = MediaStorage.getFilesDirectory();
					filePrefix = "VI_";
					break;
				default:
					throw new IllegalArgumentException("Not Possible to reach this");
			}

			return new File(dir, filePrefix + System.currentTimeMillis() + ".amr").getAbsolutePath();
		}
	}

	public interface RecordingListener {
		void onRecordingStarted();

		void onRecordingProgressChanged(long progressMillis);

		void onRecordingError(String errorMsg);

		void onRecordingFinished(String filePath, long recordingTime, List<Integer> amplitudes, boolean moreThanMinimum);
	}

	public interface AmplitudeListener {
		void onAmplitude(int amplitude);
	}

	/**
	 * Returns a copy made under the list lock, so callers can iterate it without holding the lock.
	 */
	public static List<PlaybackListener> copyListeners(VoiceNoteManager manager) {
		synchronized (manager.listeners) {
			return new LinkedList<>(manager.listeners);
		}
	}

	public interface PlayAudioPermissionListener {
		void performPlayAudioPermissionCheck();
	}

	/**
	 * The first call for a note creates an entry holding the note's duration; a negative first
	 * progress is rejected by the constructor. Later calls clamp to the current duration: with a
	 * duration of 10000, 12000 is stored as 10000. Negative values or values above the stored
	 * duration throw.
	 */
	public final void updateProgress(VoiceNote note, long progress) {
		synchronized (progressMap) {
			PlaybackProgress prog = progressMap.get(note.getLocalId());
			if (prog == null) {
				prog = new PlaybackProgress(note.requireDurationMillis(), progress);
				progressMap.put(note.getLocalId(), prog);
			} else {
				progress = Math.min(progress, note.requireDurationMillis());
				if (progress < 0) {
					throw new IllegalStateException("Progress may not be less than zero!");
				}
				if (progress > prog.durationMillis) {
					throw new IllegalStateException("Progress may not be more than duration!");
				}
				prog.progressMillis = progress;
			}
		}
	}
}
