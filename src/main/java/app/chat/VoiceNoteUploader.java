package app.chat;

import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.EventLogger;
import app.commands.ServerRequest;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.GoAlertAction;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.core2.ScheduledRunnable;
import app.voice.LocalId;
import app.voice.VoiceNote;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceNoteUploader {

    public static final class VoiceNoteSerializer {
        public static final String serialize(VoiceNoteUploader.VoiceNoteSerializer param,
                VoiceNoteUploader.StatefulVoiceNote voiceNote) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.LOCAL_USER_ID, voiceNote.getUser().jid);
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.LOCAL_VOICE_NOTE_ID, voiceNote.getVoiceNote().getLocalId().getId());
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.FILEPATH, voiceNote.getVoiceNote().getFilePath());
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.FILEID, voiceNote.getVoiceNote().getFileId());
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.HASHCODE, voiceNote.getVoiceNote().getHash());
                int[] amplitudes = voiceNote.getVoiceNote().getAmplitudes();
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.AMPLITUDE, (amplitudes != null) && (amplitudes.length != 0) ?
                        EventLogger.joinToString(amplitudes, ",", null, null, 0, null, null, 62) : null);
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.DURATION, voiceNote.getVoiceNote().durationMillis);
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.UPLOADED, voiceNote.getUploaded());
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.UPLOAD_ATTEMPTS, voiceNote.getUploadAttempts());
                jsonObject.put(VoiceNoteUploader.JsonDefinitions.SET, voiceNote.getSet());
                return jsonObject.toString();
            } catch (JSONException e) {
                throw VoiceNoteSerializer.<RuntimeException>rethrowUnchecked(e);
            }
        }

        // Rethrows a checked exception unchanged, without wrapping it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public VoiceNoteSerializer(DefaultConstructorMarker marker) {
        }
    }

    public static final VoiceNoteUploader.VoiceNoteSerializer serializer = new VoiceNoteSerializer(null);

    public static final VoiceNoteUploader INSTANCE = new VoiceNoteUploader();

    public ScheduledFuture<?> timeoutTask;

    public final AdRequest storage = CallbackRegistry.INSTANCE.createTicket();

    public VoiceNoteUploader.StatefulVoiceNote pendingNote;

    public boolean uploading;

    public boolean inFlight;

    public final synchronized boolean canUpload(VoiceNoteUploader.StatefulVoiceNote toUpload) {
        return (!hasExceededRetries(toUpload)) && (ConnectionManager.INSTANCE.getLoginState() ==
                ConnectionManager.LoginState.LOGGED_IN);
    }

    public final synchronized boolean hasExceededRetries(VoiceNoteUploader.StatefulVoiceNote toUpload) {
        return toUpload.getUploadAttempts() > 3;
    }

    public final void processPending() {
        synchronized(this) {
            Jid id = AppUtils2.getCurrentUser();
            if (id == null) {
                return;
            }
            VoiceNoteUploader.StatefulVoiceNote storedNote = loadPending();
            if (storedNote == null) {
                return;
            }
            if (!Intrinsics.areEqual(id, storedNote.getUser())) {
                AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
                return;
            }
            VoiceNoteUploader.StatefulVoiceNote localVoiceNote = null;
            if (!storedNote.getUploaded()) {
                if (!uploading) {
                    localVoiceNote = storedNote;

                    pendingNote = localVoiceNote;
                    if (canUpload(localVoiceNote)) {
                        VoiceNoteUploader.StatefulVoiceNote pending = storedNote;
                        synchronized(this) {
                            pendingNote = pending;
                            uploading = true;
                            VoiceNoteUploadCallback2 localFileListener = new VoiceNoteUploadCallback2(this, pending);
                            TaskRegistry.INSTANCE.uploadFile(pending.getVoiceNote().getFilePath(), 300, localFileListener);
                        }
                    } else if (hasExceededRetries(localVoiceNote)) {
                        AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
                        pendingNote = null;
                        uploading = false;
                        MessageDispatcher.instance.enqueue(new GoAlertAction(
                                GoApplication.getAppInstance().getResources().getString(R.string.general_error),
                                GoApplication.getAppInstance().getResources().getString(R.string.profile_voice_note_upload_failed_general)
                        ), false);
                    }
                }
            } else {
                if (((localVoiceNote = storedNote).getSet()) ||
                        (inFlight == true)) {
                    return;
                }
                localVoiceNote = storedNote;
                pendingNote = localVoiceNote;
                if (canUpload(localVoiceNote)) {
                    startUpload(localVoiceNote);
                } else if (hasExceededRetries(localVoiceNote)) {
                    AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
                    pendingNote = null;
                    inFlight = false;
                    MessageDispatcher.instance.enqueue(new GoAlertAction(
                            GoApplication.getAppInstance().getResources().getString(R.string.general_error),
                            GoApplication.getAppInstance().getResources().getString(R.string.profile_voice_note_upload_failed_general)
                    ), false);
                }
            }
        }
    }

    public final synchronized void startUpload(final VoiceNoteUploader.StatefulVoiceNote voiceNote) {
        pendingNote = voiceNote;
        inFlight = true;

        AdRequest request = storage;
        AdRequest.AdRequestSpec requestSpec = AdRequest.PFU_SPEC;
        if (request == null) {
            throw null;
        }
        ServerRequest httpRequest = new ServerRequest(requestSpec, request);
        httpRequest.args.add("voiceNote");
        String string = voiceNote.getVoiceNote().getFileId();
        Intrinsics.checkNotNull(string);
        httpRequest.args.add(string);
        string = voiceNote.getVoiceNote().getHash();
        Intrinsics.checkNotNull(string);
        httpRequest.args.add(string);
        Long durationMillis = voiceNote.getVoiceNote().durationMillis;
        Intrinsics.checkNotNull(durationMillis);
        httpRequest.args.add(String.valueOf(durationMillis));
        httpRequest.responseHandler = (resultCode, arguments) -> {
            Intrinsics.checkNotNullParameter(resultCode, "$noName_0");
            Intrinsics.checkNotNullParameter(arguments, "arguments");
            final class ResponseAction extends Lambda<Unit> implements Function0<Unit> {
                public Unit invoke() {
                    if (VoiceNoteUploader.isSameNote(voiceNote, VoiceNoteUploader.this.pendingNote) == true) {
                        int status = Integer.parseInt(arguments[1]);
                        if ((status == 0) || (status == 2)) {
                            final VoiceNoteUploader.StatefulVoiceNote uploadedNote = new VoiceNoteUploader.StatefulVoiceNote(
                                    voiceNote.getUser(), voiceNote.getVoiceNote(), true, true, 0);
                            AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, VoiceNoteUploader.
                                    serializer.serialize(VoiceNoteUploader.serializer, uploadedNote));
                            pendingNote = null;
                            inFlight = false;
                            VoiceNoteCache.INSTANCE.entries.put(VoiceNoteCache.KEYS[VoiceNoteCache.currentIndex], new VoiceNoteCache.Entry(uploadedNote.getVoiceNote()));
                            Runnable persistVoiceNote = new Runnable() {
                                public void run() {
                                    ChatDatabase.saveVoiceIntro(uploadedNote.getUser(), uploadedNote.getVoiceNote());
                                }
                            };
                            BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
                            executor.executor.execute(new PriorityFutureTask(executor, persistVoiceNote, 10));
                            RecordingManager recordingManager = RecordingManager.INSTANCE;
                            String fileId = uploadedNote.getVoiceNote().getFileId();
                            Intrinsics.checkNotNull(fileId);
                            String hash = uploadedNote.getVoiceNote().getHash();
                            Intrinsics.checkNotNull(hash);
                            VoiceNoteUploadCallback localRecCallback = new VoiceNoteUploadCallback(uploadedNote, fileId, hash);

                            recordingManager.restoreRecording(localRecCallback, uploadedNote.getUser());
                        } else if (status == 3) {
                            voiceNote.setUploadAttempts(voiceNote.getUploadAttempts() + 1);
                            AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, VoiceNoteUploader.serializer.serialize(VoiceNoteUploader
                                    .serializer, voiceNote));
                            pendingNote = null;
                            inFlight = false;
                            VoiceNoteUploader.scheduleTimeout(VoiceNoteUploader.this, voiceNote);
                        } else {
                            AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
                            pendingNote = null;
                            inFlight = false;
                            String title;
                            String description;
                            if (arguments.length == 4) {
                                title = arguments[2];
                                description = arguments[3];
                            } else {
                                title = GoApplication.getAppInstance().getResources().getString(R.string.general_error).toString();
                                description = GoApplication.getAppInstance().getResources().getString(R.string.profile_voice_note_upload_failed_general).toString();
                            }
                            MessageDispatcher.instance.enqueue(new GoAlertAction(title, description), false);
                        }
                    }
                    return Unit.INSTANCE;
                }

                public ResponseAction() {
                    super(0);
                }
            }
            runSynchronized(VoiceNoteUploader.this, new ResponseAction());
            return true;
        };
        int[] amplitudes = voiceNote.getVoiceNote().getAmplitudes();
        if ((amplitudes != null) && ((amplitudes.length == 0 ? 1 : 0) ^ 1) != 0) {
            byte[] encoded = EventLogger.joinToString(amplitudes, "\u0002", null, null, 0, null, null, 62).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(encoded, "(this as java.lang.String).getBytes(charset)");

            encoded = Base64.encode(encoded, 2);
            Intrinsics.checkNotNullExpressionValue(encoded, "bytes");
            httpRequest.args.add(new String(encoded, Charsets.UTF_8));
        }
        httpRequest.dispatch();
    }

    public final synchronized void reset() {
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
        timeoutTask = null;
        if (pendingNote != null) {
            pendingNote.setUploaded(false);
            pendingNote.setSet(false);
            AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, serializer.serialize(serializer, pendingNote));
        }
        pendingNote = null;
        uploading = false;
        inFlight = false;
    }

    /**
     * Drops the saved note and any upload or retry of it.
     */
    public final synchronized void cancelPending() {
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
        timeoutTask = null;
        AppPrefs.putString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
        pendingNote = null;
        uploading = false;
        inFlight = false;
    }

    public static final boolean isSameNote(VoiceNoteUploader.StatefulVoiceNote a,
            VoiceNoteUploader.StatefulVoiceNote b) {
        if (b == null) {
            return false;
        }
        return (Intrinsics.areEqual(a.getUser(), b.getUser())) &&
                (a.getVoiceNote().matchesLocalId(b.getVoiceNote()));
    }

    public static final void scheduleTimeout(final VoiceNoteUploader uploader, final StatefulVoiceNote toTimeout) {
        synchronized(uploader) {
            long delay = 3000L * toTimeout.getUploadAttempts();
            Runnable onTimeout = new Runnable() {
                public void run() {
                    uploader.processPending();
                }
            };
            BackgroundExecutor executor = BackgroundExecutor.INSTANCE;
            uploader.timeoutTask = executor.executor.schedule(new ScheduledRunnable(executor, onTimeout), delay,
                    TimeUnit.MILLISECONDS);
        }
    }

    public final StatefulVoiceNote loadPending() {
        StatefulVoiceNote parsedVoiceNote = null;
        String voiceNoteJson = AppPrefs.getString(JsonDefinitions.LOCAL_USER_VOICE_NOTE, "");
        if ((voiceNoteJson != null) && (AppUtils2.isNotEmpty(voiceNoteJson))) {
            try {
                JSONObject jsonObject = new JSONObject(voiceNoteJson);
                String string = jsonObject.getString(JsonDefinitions.LOCAL_VOICE_NOTE_ID);
                Intrinsics.checkNotNullExpressionValue(string, "jsonObject.getString(LOCAL_VOICE_NOTE_ID)");
                LocalId localId = new LocalId(string);
                String filepath = jsonObject.getString(JsonDefinitions.FILEPATH);
                String fileId = jsonObject.has(JsonDefinitions.FILEID) ? jsonObject.getString(JsonDefinitions.FILEID) : null;
                String hash = jsonObject.has(JsonDefinitions.HASHCODE) ? jsonObject.getString(JsonDefinitions.HASHCODE) : null;
                long durationMillis = jsonObject.getLong(JsonDefinitions.DURATION);
                int[] amplitudes;
                if (jsonObject.has(JsonDefinitions.AMPLITUDE)) {
                    String ampString = jsonObject.getString(JsonDefinitions.AMPLITUDE);
                    Intrinsics.checkNotNullExpressionValue(ampString, "jsonObject.getString(AMPLITUDE)");
                    String[] delimiters = new String[]{","};
                    List<String> ampStringList = StringsKt.split(ampString, delimiters, false, 0);
                    List<Number> amps = new ArrayList<>(EventLogger.collectionSizeOrDefault(ampStringList, 10));
                    Iterator t = ampStringList.iterator();
                    while (t.hasNext()) {
                        String it = (String) t.next();
                        int value = Integer.parseInt(it);
                        amps.add(value);
                    }
                    Iterator it = amps.iterator();
                    int[] amp = new int[amps.size()];

                    int i = 0;
                    while (it.hasNext()) {
                        amp[i] = ((Number) it.next()).intValue();
                        i++;
                    }
                    amplitudes = amp;
                } else {
                    amplitudes = null;
                }
                VoiceNote voiceNote = new VoiceNote(localId, fileId, hash, durationMillis, filepath, amplitudes);
                Jid userId = new Jid(jsonObject.getString(JsonDefinitions.LOCAL_USER_ID));
                boolean uploaded = jsonObject.getBoolean(JsonDefinitions.UPLOADED);
                int attempts = jsonObject.getInt(JsonDefinitions.UPLOAD_ATTEMPTS);
                boolean set = jsonObject.getBoolean(JsonDefinitions.SET);
                parsedVoiceNote = new StatefulVoiceNote(userId, voiceNote, uploaded, set, attempts);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return parsedVoiceNote;
    }

    public static final class StatefulVoiceNote {
        public final Jid user;

        public final VoiceNote voiceNote;

        public boolean uploaded;

        public boolean set;

        public int uploadAttempts;

        public StatefulVoiceNote(Jid localUserId, VoiceNote voiceNote, boolean uploaded,
                boolean set, int uploadAttempts) {
            Intrinsics.checkNotNullParameter(localUserId, "localUserId");
            Intrinsics.checkNotNullParameter(voiceNote, "voiceNote");

            this.user = localUserId;
            this.voiceNote = voiceNote;
            this.uploaded = uploaded;
            this.set = set;
            this.uploadAttempts = uploadAttempts;
        }

        public final Jid getUser() {
            return user;
        }

        public final VoiceNote getVoiceNote() {
            return voiceNote;
        }

        public final boolean getUploaded() {
            return uploaded;
        }

        public final void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }

        public final boolean getSet() {
            return set;
        }

        public final void setSet(boolean set) {
            this.set = set;
        }

        public final int getUploadAttempts() {
            return uploadAttempts;
        }

        public final void setUploadAttempts(int uploadAttempts) {
            this.uploadAttempts = uploadAttempts;
        }

        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }

            if(!(o instanceof StatefulVoiceNote)) {
                return false;
            }
            StatefulVoiceNote that = (StatefulVoiceNote)o;
            if(!Intrinsics.areEqual(user, that.user)) {
                return false;
            }
            if(!Intrinsics.areEqual(voiceNote, that.voiceNote)) {
                return false;
            }
            if(uploaded != that.uploaded) {
                return false;
            }
            if(set != that.set) {
                return false;
            }

            if(uploadAttempts != that.uploadAttempts) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            int result = user.hashCode();
            result = 31 * result + voiceNote.hashCode();
            result = 31 * result + (uploaded ? 1 : 0);
            result = 31 * result + (set ? 1 : 0);
            result = 31 * result + uploadAttempts;
            return result;
        }

        public String toString() {
            return "StatefulVoiceNote(localUserId=" + user + ", voiceNote=" +
                    voiceNote + ", uploaded=" + uploaded + ", set=" + set + ", uploadAttempts=" +
                    uploadAttempts + ')';
        }
    }

    public static final void runSynchronized(VoiceNoteUploader uploader, Function0 runnable) {
        synchronized(uploader) {
            runnable.invoke();
        }
    }


    private final static class JsonDefinitions {
        public static final String LOCAL_USER_VOICE_NOTE = "local_user_voice_note";

        public static final String LOCAL_USER_ID = "localUserId";

        public static final String LOCAL_VOICE_NOTE_ID = "localVoiceNoteId";

        public static final String FILEPATH = "filepath";

        public static final String FILEID = "fileId";

        public static final String HASHCODE = "hashcode";

        public static final String AMPLITUDE = "amplitude";

        public static final String DURATION = "durationMillis";

        public static final String UPLOADED = "uploaded";

        public static final String UPLOAD_ATTEMPTS = "uploadAttempts";

        public static final String SET = "set";

        private JsonDefinitions() {
        }
    }
}
