/*
 * Backs a fragment screen where the user records, plays back, deletes and uploads a voice intro
 * for their own profile, and picks from a list of prompt options. The constructor registers
 * listeners on the shared VoiceNoteManager and ProfileEditor singletons, and detachFragment
 * removes them. Every listener posts its work to a main-looper Handler, so fields and bindings are
 * only changed on the UI thread. onHide starts a CursorLoader on the current user's profile row,
 * which fills voiceNote once. After a recording finishes, a new VoiceNote is queued through
 * VoiceNoteUploader, and a confirmed delete sends a server request through ProfileEditor.
 */
package im.twogo.godroid.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.visualizer.amplitude.AudioRecordView;

import app.commands.AdRequest;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.commands.ServerRequest;
import app.connection.ConnectionManager.LoginState;
import app.profile.adapter.PromptOptionsAdapter;
import app.profile.adapter.VoiceNoteState;
import app.chat.DeleteFailureListener;
import app.chat.DeleteResponseHandler;
import app.chat.ProfileData;
import app.chat.ProfileEditor;
import app.chat.VoiceNoteManager;
import app.chat.VoiceNoteUploader;
import app.voice.VoiceNote;
import app.voice.LocalId;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.settings.AppSettings;
import app.core2.Jid;

import im.twogo.godroid.GoContentProvider;
import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.gomatch.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

public final class ProfileEditProfileVoiceNoteViewModel
extends FragmentViewModel<Fragment>
implements LoaderManager.LoaderCallbacks {
    /**
     * Latest level from VoiceNoteManager's amplitude listener; onAmplitudeChanged stores it and
     * then notifies bound views.
     */
    public int amplitude;
    /**
     * Waveform view, if one is set; setRecordingMillis(0) empties its chunk lists and redraws it.
     */
    public AudioRecordView waveformView;
    /**
     * Held only from onRecordingStarted until onRecordingFinished or onRecordingError releases it
     * and sets it to null.
     */
    public PowerManager.WakeLock wakeLock;
    public final PowerManager powerManager;
    public final Vibrator vibrator;
    /**
     * Shared by recording progress and playback progress, so the same duration text serves both.
     */
    public long recordingMillis;
    /**
     * Always "mm:ss", rebuilt from recordingMillis on every setRecordingMillis call.
     */
    public String durationText = "00:00";
    /**
     * The voice note shown. It comes from the profile cursor, from a finished recording, or is
     * null after a delete or a recording error.
     */
    public VoiceNote voiceNote;
    /**
     * Prompt options. applyItems sets them only while this is still null, so later lists are
     * ignored.
     */
    public List<? extends Pair<? extends CharSequence, ? extends CharSequence>> items;
    public LinearLayoutManager layoutManager;
    public PromptOptionsAdapter adapter;
    /**
     * Set once the profile cursor has delivered a row; it is one of the three conditions isLoading
     * waits for.
     */
    public volatile boolean profileLoaded;
    /**
     * Bound to the main looper; all manager and editor callbacks go through it before touching
     * state.
     */
    public final Handler handler;
    public final VoiceNoteManager.PlaybackListener voiceNoteCallback;
    public final VoiceNoteManager.RecordingListener recordingCallback;

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        if (cursor != null && ((Cursor)cursor).moveToFirst() && this.voiceNote == null) {
            ProfileData profileData = ProfileData.fromCursor((Cursor)cursor);
            this.voiceNote = profileData.voiceNote;
            this.profileLoaded = true;
            this.notifyChange();
        }
    }

    @Override
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handlePermissionResult(requestCode, permissions, grantResults);
        Fragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // Request code 132 is the one checkAndRequestPermissions uses for the three voice-note
        // permissions.
        if (requestCode == 132) {
            // Leaves silently if the result is not for all three permissions, or if all three were
            // granted, since a 0 result means granted.
            if (grantResults.length != 3) return;
            if (grantResults[0] == 0 && grantResults[1] == 0 && grantResults[2] == 0) return;
            boolean audioRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
            boolean storageRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
            boolean phoneStateRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE");
            // When a rationale is still allowed, the user denied without blocking further prompts,
            // so an explainer dialog is enough. Otherwise the snackbar below sends them to system
            // settings.
            if (audioRationale || storageRationale || phoneStateRationale) {
                String message = context.getString(R.string.permission_voiceNotes_postExplainer);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle((CharSequence) null);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null).show();
                return;
            }
            fragment = this.fragment;
            View root = fragment != null ? fragment.getView() : null;
            if (root == null) return;
            // The snackbar is anchored to the content view inside the fragment's root. If either
            // view is missing, nothing is shown.
            View view = root.findViewById(android.R.id.content);
            if (view == null) return;
            Snackbar snackbar = Snackbar.make(view, context.getString(R.string.permission_snackbar_voiceNotes), 0);
            snackbar.setAction(R.string.permission_snackbar_settings, clicked -> openSettingsForVoiceNotes(context, clicked));
            snackbar.show();
            return;
        }
        // Code 140 checks only the first result, and only the storage rationale decides between
        // the dialog and the settings snackbar.
        if (requestCode == 140 && grantResults.length != 0 && grantResults[0] != 0) {
            boolean allowRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
            if (allowRationale) {
                String message = context.getString(R.string.permission_playVoiceNote_postExplainer);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle((CharSequence) null);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null).show();
                return;
            }
            fragment = this.fragment;
            View root = fragment != null ? fragment.getView() : null;
            if (root == null) return;
            View view = root.findViewById(android.R.id.content);
            if (view == null) return;
            Snackbar snackbar = Snackbar.make(view, context.getString(R.string.permission_snackbar_playVoiceNote), 0);
            snackbar.setAction(R.string.permission_snackbar_settings, clicked -> openSettingsForPlayback(context, clicked));
            snackbar.show();
        }
    }

    // Updates the shown duration and stops the recording once the maximum length is reached.
    public final void setRecordingMillis(long millis) {
        VoiceNoteManager.NoteType type = VoiceNoteManager.NoteType.VOICE_INTRO;
        this.recordingMillis = millis;
        this.notifyPropertyChanged(16);
        // The char literal is 1000, so millis become whole seconds before being split into minutes
        // and seconds. For example, 75,500 ms gives 75 s, which is shown as "01:15". Both
        // properties are notified, the millis and then the text.
        this.durationText = String.format("%02d:%02d", Arrays.copyOf(new Object[]{this.recordingMillis / (long)'\u03e8' / 60, this.recordingMillis / (long)'\u03e8' % 60}, 2));
        this.notifyPropertyChanged(8);
        // Zero is the reset value used after playback, recording end, errors and deletes, so it
        // also wipes the waveform. Any other value is checked against the voice-intro maximum.
        if (this.recordingMillis == 0) {
            AudioRecordView audioRecordView = this.waveformView;
            if (audioRecordView != null) {
                audioRecordView.usageWidth = 0.0f;
                audioRecordView.chunkPositions.clear();
                audioRecordView.chunkHeights.clear();
                audioRecordView.invalidate();
            }
        } else if (this.recordingMillis >= VoiceNoteManager.INSTANCE.getMaxDurationMillis(type)) {
            VoiceNoteManager.INSTANCE.finishRecording(type);
        }
    }

    /**
     * Returns true only when all three permissions are already held. Otherwise it either requests
     * them at once or first shows a pre-explainer whose OK button requests them. In both cases it
     * returns false, and the outcome arrives later in handlePermissionResult with code 132.
     */
    public final boolean checkAndRequestPermissions() {
        Fragment fragment = this.fragment;
        Context context = fragment != null ? fragment.getContext() : null;
        if (context == null) {
            return false;
        }
        boolean audioGranted = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
        boolean storageGranted = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        boolean phoneStateGranted = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0;
        boolean allGranted = audioGranted && storageGranted && phoneStateGranted;
        if (allGranted) {
            return true;
        }
        boolean audioRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
        boolean storageRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
        boolean phoneStateRationale = this.fragment.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE");
        String[] permissionsToAsk = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        if (!audioRationale && !storageRationale && !phoneStateRationale) {
            this.fragment.requestPermissions(permissionsToAsk, 132);
        } else {
            String message = context.getString(R.string.permission_voiceNotes_preExplainer);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle((CharSequence) null);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissionsOnConfirm(this, permissionsToAsk, dialog, which)).show();
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries the content provider for the current user's own profile row with no projection,
        // selection or sort order.
        Uri myProfileUri = GoContentProvider.getUserProfileUri(String.valueOf(AppUtils2.getCurrentUser()));
        Context context = this.fragment.getContext();
        return new CursorLoader(context, myProfileUri, null, null, null, null);
    }

    /**
     * The screen counts as loading until the editor's intro is ready, the profile row has arrived
     * and the prompt options have been applied.
     */
    public final boolean isLoading() {
        return !ProfileEditor.INSTANCE.introReady || !this.profileLoaded || this.items == null;
    }

    public final VoiceNoteState getVoiceNoteState() {
        // A held note reports either playing or waiting to play. Only without a note does the
        // manager's recording flag choose between recording and waiting to record.
        VoiceNoteState voiceNoteState = this.voiceNote == null ? null : (VoiceNoteManager.INSTANCE.isPlaying(this.voiceNote) == false ? VoiceNoteState.WAITING_TO_PLAY : VoiceNoteState.PLAYING);
        if (voiceNoteState == null) {
            voiceNoteState = VoiceNoteManager.INSTANCE.recording ? VoiceNoteState.RECORDING : VoiceNoteState.WAITING_TO_RECORD;
        }
        return voiceNoteState;
    }

    @Override
    public void initBinding() {
        Fragment fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        // The adapter starts with the current items, which may still be null; applyItems fills it
        // later if it still exists.
        this.layoutManager = new LinearLayoutManager(fragment.getContext());
        PromptOptionsAdapter promptOptionsAdapter = new PromptOptionsAdapter(null, 1);
        this.adapter = promptOptionsAdapter;
        promptOptionsAdapter.options = this.items;
    }

    @Override
    public void detachFragment() {
        // The fragment is cleared first, so callbacks already posted to the handler skip their
        // toasts instead of using a detached fragment.
        this.fragment = null;
        // Stops and resets the shared manager, then unregisters every listener set in the
        // constructor, so a later screen does not receive this instance's callbacks.
        VoiceNoteManager.INSTANCE.reset();
        VoiceNoteManager.INSTANCE.stopPlayback();
        VoiceNoteManager.INSTANCE.amplitudeListener = null;
        VoiceNoteManager.INSTANCE.removeListener(this.voiceNoteCallback);
        VoiceNoteManager.INSTANCE.reset();
        VoiceNoteManager.INSTANCE.recordingListener = null;
        ProfileEditor.INSTANCE.choicesListener = null;
        ProfileEditor.INSTANCE.voiceIntroListener = null;
    }

    @Override
    public void onShow() {
        // Drops the list bindings, so applyItems stops updating an adapter until initBinding
        // creates a new one.
        this.layoutManager = null;
        this.adapter = null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onHide() {
        // Asks the server for prompt options only while none have been applied yet, deferred until
        // the user is logged in.
        if (this.items == null) {
            CommandSender.sendWithArgs(null, null, LoginState.LOGGED_IN, CommandSender.ResponseMode.DEFER, QueuedTask.TaskPriority.HIGH_PRIORITY, "VNPLG", "0");
        }
        if (!ProfileEditor.INSTANCE.introReady) {
            ProfileEditor.INSTANCE.requestVoiceIntro();
        }
        // Asks the server for the own profile again (MPG2), which the loader below shows.
        EventLogger.logMpg2Event();
        // Loader id 1 with this as callbacks. If the loader already exists, LoaderManager reuses
        // it instead of starting a new query.
        LoaderManager.getInstance(this.fragment).initLoader(1, null, this);
        this.notifyChange();
    }

    public static final void requestPermissionsOnConfirm(ProfileEditProfileVoiceNoteViewModel viewModel, String[] permissions, DialogInterface dialogInterface, int which) {
        // Reads the fragment at click time, not when the dialog was built, using the same request
        // code as the direct request.
        viewModel.fragment.requestPermissions(permissions, 132);
    }

    public static final void onAmplitudeChanged(ProfileEditProfileVoiceNoteViewModel viewModel, int newValue) {
        viewModel.amplitude = newValue;
        viewModel.notifyPropertyChanged(1);
    }

    /**
     * Both settings handlers ignore the clicked view and open this app's system settings page.
     */
    public static final void openSettingsForPlayback(Context context, View view) {
        AppSettings.openAppSettings(context);
    }

    public static final void openSettingsForVoiceNotes(Context context, View view) {
        AppSettings.openAppSettings(context);
    }

    public ProfileEditProfileVoiceNoteViewModel(Fragment fragment) {
        super(fragment);
        Context context = fragment.getContext();
        // Each system service is null when the fragment has no context yet. Later code checks the
        // power manager before making a wake lock.
        this.powerManager = context != null ? (PowerManager)context.getSystemService("power") : null;
        context = fragment.getContext();
        this.vibrator = context != null ? (Vibrator)context.getSystemService("vibrator") : null;
        this.handler = new Handler(Looper.getMainLooper());
        this.voiceNoteCallback = new VoiceNoteManager.PlaybackListener() {

            @Override
            public void onPlaybackStarted(VoiceNote voiceNote) {
                // Shows the note's full length at once. The delayed task then refreshes the three
                // state properties and resets the display to zero 200 ms later.
                handler.post(() -> setRecordingMillis(voiceNote.getDurationMillis()));
                handler.postDelayed(() -> {
                    notifyPropertyChanged(4);
                    notifyPropertyChanged(2);
                    notifyPropertyChanged(10);
                    setRecordingMillis(0L);
                }, 200L);
            }

            @Override
            public void onPlaybackPaused(VoiceNote voiceNote) {
                handler.post(() -> {
                    setRecordingMillis(0L);
                    notifyPropertyChanged(4);
                    notifyPropertyChanged(2);
                    notifyPropertyChanged(10);
                });
            }

            @Override
            public void onPlaybackProgress(VoiceNote voiceNote, long progressMillis) {
                handler.post(() -> {
                    // The manager is shared, so progress events for any other note are ignored.
                    if (Objects.equals(voiceNote, ProfileEditProfileVoiceNoteViewModel.this.voiceNote)) {
                        setRecordingMillis(progressMillis);
                    }
                });
            }

            @Override
            public void onPlaybackCompleted(VoiceNote voiceNote) {
                handler.post(() -> {
                    notifyPropertyChanged(4);
                    notifyPropertyChanged(2);
                    notifyPropertyChanged(10);
                });
            }
        };
        this.recordingCallback = new VoiceNoteManager.RecordingListener() {

            @Override
            public void onRecordingStarted() {
                // Creates a new wake lock for each recording. It times out after 60 seconds even
                // if no finish or error callback releases it.
                handler.post(() -> {
                    setRecordingMillis(0L);
                    PowerManager manager = powerManager;
                    PowerManager.WakeLock lock;
                    if (manager == null) {
                        lock = null;
                    } else {
                        // PARTIAL_WAKE_LOCK | ON_AFTER_RELEASE
                        lock = manager.newWakeLock(536870913, "voiceapp:voice_intro");
                    }
                    wakeLock = lock;
                    if (lock != null) {
                        lock.acquire(60000L);
                    }
                    notifyPropertyChanged(4);
                    notifyPropertyChanged(2);
                    notifyPropertyChanged(10);
                });
            }

            @Override
            public void onRecordingFinished(String filePath, long durationMillis, List<Integer> amplitude, boolean longEnough) {
                handler.post(() -> {
                    // A short vibration marks a normal finish; errors use a longer 300 ms
                    // vibration.
                    AppUtils2.vibrate(vibrator, 100L);
                    PowerManager.WakeLock lock = wakeLock;
                    if (lock != null) {
                        lock.release();
                    }
                    wakeLock = null;
                    if (longEnough) {
                        LocalId id = LocalId.newLocalId();
                        // Copies the boxed amplitude samples into the int array the VoiceNote
                        // constructor takes, keeping their order.
                        int[] amplitudes = new int[amplitude.size()];
                        int index = 0;
                        Iterator<Integer> iterator = amplitude.iterator();
                        while (iterator.hasNext()) {
                            amplitudes[index] = iterator.next();
                            index++;
                        }
                        VoiceNote recorded = new VoiceNote(id, null, null, Long.valueOf(durationMillis), filePath, amplitudes);
                        VoiceNoteUploader uploader = VoiceNoteUploader.INSTANCE;
                        // Holds the uploader's lock, so cancelling the previous upload and queuing
                        // this one cannot interleave with other uploader calls. With no current
                        // user nothing is queued, but the note is still shown locally.
                        synchronized (uploader) {
                            uploader.cancelPending();
                            Jid jid = AppUtils2.getCurrentUser();
                            if (jid != null) {
                                VoiceNoteUploader.StatefulVoiceNote pending = new VoiceNoteUploader.StatefulVoiceNote(jid, recorded, false, false, 0);
                                // The pending upload is stored in prefs before processPending runs,
                                // so the upload can be found again from "local_user_voice_note".
                                AppPrefs.putString("local_user_voice_note", VoiceNoteUploader.VoiceNoteSerializer.serialize(VoiceNoteUploader.serializer, pending));
                                uploader.processPending();
                            }
                        }
                        ProfileEditProfileVoiceNoteViewModel.this.voiceNote = recorded;
                    } else if (fragment != null) {
                        Context fragmentContext = fragment.getContext();
                        if (fragmentContext != null) {
                            // Converts the minimum to whole seconds for the plural message. For
                            // example, 3000 ms gives 3, which picks the plural form and fills in
                            // the number.
                            int minimumSeconds = (int)(VoiceNoteManager.INSTANCE.getMinDurationMillis(VoiceNoteManager.NoteType.VOICE_INTRO) / 1000);
                            String quantityString = fragmentContext.getResources()
                                    .getQuantityString(R.plurals.chat_voice_note_not_long_enough, minimumSeconds, Integer.valueOf(minimumSeconds));
                            Toast.makeText(fragmentContext, quantityString, Toast.LENGTH_LONG).show();
                        }
                    }
                    setRecordingMillis(0L);
                    notifyChange();
                });
            }

            @Override
            public void onRecordingProgressChanged(long durationMillis) {
                handler.post(() -> setRecordingMillis(durationMillis));
            }

            @Override
            public void onRecordingError(String errorMessage) {
                handler.post(() -> {
                    AppUtils2.vibrate(vibrator, 300L);
                    PowerManager.WakeLock lock = wakeLock;
                    if (lock != null) {
                        lock.release();
                    }
                    wakeLock = null;
                    if (fragment != null) {
                        Context fragmentContext = fragment.getContext();
                        if (fragmentContext != null) {
                            Toast.makeText(fragmentContext, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    setRecordingMillis(0L);
                    ProfileEditProfileVoiceNoteViewModel.this.voiceNote = null;
                    notifyChange();
                });
            }
        };
        // Each amplitude sample is stored and notified directly, without going through the
        // handler.
        VoiceNoteManager.INSTANCE.amplitudeListener = value -> onAmplitudeChanged(this, value);
        VoiceNoteManager.INSTANCE.addListener(this.voiceNoteCallback);
        VoiceNoteManager.INSTANCE.recordingListener = this.recordingCallback;
        ProfileEditor profileEditor = ProfileEditor.INSTANCE;
        // The listener is set before the replay below, so options the editor already holds reach
        // this instance through the same posted path as later updates.
        profileEditor.choicesListener = newItems -> onItemsUpdated(this, newItems);
        if (profileEditor.pairs != null) {
            profileEditor.choicesListener.onValue(profileEditor.pairs);
        }
        // The modification time is ignored; only the posted refresh matters.
        ProfileEditor.INSTANCE.voiceIntroListener = modifiedTime -> onLocalStateUpdated(this, modifiedTime);
    }

    /**
     * Applies only the first list received. A null list leaves items null, so a later call can
     * still apply real options.
     */
    public static final void applyItems(ProfileEditProfileVoiceNoteViewModel viewModel, List newItems) {
        if (viewModel.items == null) {
            viewModel.items = newItems;
            PromptOptionsAdapter promptOptionsAdapter = viewModel.adapter;
            if (promptOptionsAdapter != null) {
                promptOptionsAdapter.options = viewModel.items;
            }
            if ((promptOptionsAdapter = viewModel.adapter) != null) {
                promptOptionsAdapter.notifyDataSetChanged();
            }
            viewModel.notifyChange();
        }
    }

    public static final void onItemsUpdated(ProfileEditProfileVoiceNoteViewModel viewModel, List newItems) {
        viewModel.handler.post(() -> applyItems(viewModel, newItems));
    }

    public static final void onLocalStateUpdated(ProfileEditProfileVoiceNoteViewModel viewModel, long modifiedTime) {
        viewModel.handler.post(() -> refreshWhenIdle(viewModel));
    }

    public static final void onDeleteConfirmed(ProfileEditProfileVoiceNoteViewModel viewModel, DialogInterface dialogInterface, int which) {
        // Stops and clears local playback state before the server call, so the screen shows no
        // note even before a response arrives.
        VoiceNoteManager.INSTANCE.stopPlayback();
        VoiceNoteManager.INSTANCE.reset();
        viewModel.voiceNote = null;
        viewModel.setRecordingMillis(0);
        viewModel.notifyChange();
        ProfileEditor profileEditor = ProfileEditor.INSTANCE;
        // Any queued upload of the old recording is cancelled, so it is not sent after the delete.
        VoiceNoteUploader.INSTANCE.cancelPending();
        AdRequest serverApi = profileEditor.ticket;
        AdRequest.AdRequestSpec command = AdRequest.PFU_SPEC;
        ServerRequest request = new ServerRequest(command, serverApi);
        // The update request carries the field name voiceNote followed by an empty second
        // argument. Its success and failure handlers are both tied to the profile editor.
        request.args.add("voiceNote");
        request.args.add("");
        request.responseHandler = new DeleteResponseHandler(profileEditor);
        request.listener = new DeleteFailureListener(profileEditor);
        request.dispatch();
    }

    public static final void refreshWhenIdle(ProfileEditProfileVoiceNoteViewModel viewModel) {
        // Refreshes bindings only while the intro is not ready yet, so loading views pick up the
        // editor's state change.
        if (!ProfileEditor.INSTANCE.introReady) {
            viewModel.notifyChange();
        }
    }
}
