/*
 * Shared model (INSTANCE) behind profile editing. requestFieldUpdate sends a PFE request naming
 * all eleven fields plus a VNLG request whose reply sets the voice intro limit and marks
 * introReady; canFinishEdit then decides whether to move to EDITING. applyChanges logs each edited
 * field, records it as unconfirmed in confirmations and moves to SUBMITTED_CHANGES with a
 * 30-second timeout that ends in UPDATE_INTERRUPTED. setEditState stores each new state, queues an
 * error alert for failure or interruption and notifies stateListener, and reset clears maps, flags
 * and pending timeouts and returns to MODEL_NOT_INITIALISED.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.commands.ServerRequest;
import app.connection.ConnectionManager;
import app.core.text.TextFormatter;
import app.core2.GoAlertAction;
import app.core2.TaggedValue;
import app.util.MessageBuilder;

import im.twogo.gomatch.R;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfileEditor {
    /**
     * Indexes into FIELD_NAMES, set in the static block: BIO is 0, then GENDER, BIRTHDAY, STATE,
     * CITY, LOOKING_FOR, JOB_TITLE, JOB_NAME, SCHOOL_GRADUATION_YEAR, SCHOOL_NAME, and VOICE_NOTE
     * is 10.
     */
    public static int BIO;
    public static int BIRTHDAY;
    public static int CITY;
    public static final String[] FIELD_NAMES;
    public static int GENDER;
    public static final ProfileEditor INSTANCE;
    public static int JOB_NAME;
    public static int JOB_TITLE;
    public static int LOOKING_FOR;
    public static int SCHOOL_GRADUATION_YEAR;
    public static int SCHOOL_NAME;
    public static int STATE;
    public static final AtomicInteger idCounter;
    /**
     * Left at 11, one past VOICE_NOTE, matching the length of FIELD_NAMES.
     */
    public static int nextIndex;
    public static int VOICE_NOTE;
    /**
     * Bound to the main looper, so the update timeout posted by applyChanges fires on the main
     * thread; reset drops every pending post.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final AdRequest ticket = CallbackRegistry.INSTANCE.createTicket();
    /**
     * Keyed by field name; applyChanges only logs fields already present here, and canFinishEdit
     * needs it non-empty. The arguments are initial capacity 8, load factor 0.9 and concurrency
     * level 2.
     */
    public volatile Map<String, FieldChange> changes = new ConcurrentHashMap(8, 0.9f, 2);
    /**
     * One entry per submitted field, false until confirmed; allChangesConfirmed empties it once
     * every entry is true.
     */
    public volatile Map<String, Boolean> confirmations = new ConcurrentHashMap(8, 0.9f, 2);
    /**
     * canFinishEdit treats an empty list as not ready, while a null list passes that check.
     */
    public volatile List<TaggedValue> choices = Collections.synchronizedList(new ArrayList());
    public volatile List<Pair<CharSequence, CharSequence>> pairs = null;
    public volatile boolean dirty = false;
    public volatile boolean ready = false;
    public volatile boolean loading = false;
    public volatile boolean editing = false;
    public volatile boolean saved = false;
    public volatile boolean throttled = false;
    public volatile boolean pendingSubmit = false;
    /**
     * Id of the last PFVG request; its reply carries the id first.
     */
    public volatile int pendingCount;
    public volatile EditState editState = EditState.LOADING_FIELD_DATA;
    public volatile boolean introReady;
    public volatile boolean configured = false;
    public volatile boolean locationValid;
    public volatile boolean tagSelected;
    /**
     * Set when REGSLG answered without a list of states.
     */
    public volatile boolean usingDefaults;
    /**
     * Results of the PFU replies, reported and cleared once every change is confirmed.
     */
    public volatile boolean locationPending;
    public volatile boolean validationFailed;
    public volatile boolean updateFailed;
    public volatile VoiceIntroListener voiceIntroListener;
    public volatile ChoicesListener choicesListener;
    public volatile EditStateListener stateListener;

    /**
     * setEditState switches on the ordinal, so order matters: UPDATE_FAILURE is 5 and
     * UPDATE_INTERRUPTED is 6, the only two that queue an alert.
     */
    public enum EditState {
        MODEL_NOT_INITIALISED,
        LOADING_FIELD_DATA,
        EDITING,
        SUBMITTED_CHANGES,
        SUCCESS,
        UPDATE_FAILURE,
        UPDATE_INTERRUPTED,
        VALIDATION_FAILURE;

        EditState() {

        }
    }

    public interface EditStateListener {
        void onProfileEditStateChanged(EditState state);
    }

    public enum EditableState {
        EDITABLE,
        EDITABLE_NOT_YET_THROTTLED,
        NOT_ENOUGH_GOCREDITS,
        THROTTLED,
        NOT_VERIFIED,
        NOT_APPLICABLE,
        NOT_IMPLEMENTED;

        EditableState() {

        }
    }



    /**
     * Equality compares only value while hashCode also mixes in fieldName; the constructor sets
     * value to the raw value, so both throw if that is null.
     */
    public class FieldChange {
        public String category;
        public Object value;
        public final String fieldName;
        /**
         * The field's warning text from PFW.
         */
        public String hint;
        /**
         * Why the field can't be edited, from PFNEE.
         */
        public String label;
        public EditableState state;

        public FieldChange(String fieldName, EditableState state, String rawValue, String label, String category, String hint) {
            this.fieldName = fieldName;
            this.state = state;
            this.value = rawValue;
            this.label = label;
            this.hint = hint;
            this.category = category;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof FieldChange)) {
                return false;
            }
            return this.value.equals(((FieldChange) obj).value);
        }

        @Override
        public int hashCode() {
            // Example: a value hash of 3 and a fieldName hash of 5 give (3 + 527) * 31 + 5 =
            // 16435.
            return ((this.value.hashCode() + 527) * 31) + this.fieldName.hashCode();
        }
    }

    public interface VoiceIntroListener {
        void onValue(long maxDurationMillis);
    }

    /**
     * Returns true when every value is true, including when the map is empty, and then clears the
     * map, so a second call also returns true. Example: {bio=true, city=false} returns false and
     * keeps both entries; {bio=true} returns true and leaves the map empty.
     */
    public boolean allChangesConfirmed() {
        for (boolean confirmed : this.confirmations.values()) {
            if (!confirmed) {
                return false;
            }
        }
        confirmations.clear();
        return true;
    }


    public interface ChoicesListener {
        void onValue(List<Pair<CharSequence, CharSequence>> pairs);
    }

    /**
     * introReady, dirty, configured, pendingCount and the listeners keep their values through a
     * reset.
     */
    public void reset() {
        this.changes.clear();
        this.confirmations.clear();
        if (this.choices != null) {
            this.choices.clear();
        }
        this.pendingSubmit = false;
        this.handler.removeCallbacksAndMessages(null);
        this.throttled = false;
        this.locationPending = false;
        this.validationFailed = false;
        this.updateFailed = false;
        this.loading = false;
        this.editing = false;
        this.ready = false;
        // Called last, so a listener sees the cleared model; it is not notified if the state was
        // already MODEL_NOT_INITIALISED.
        setEditState(EditState.MODEL_NOT_INITIALISED);
    }

    /**
     * Sends the VNLG request through the shared ticket; its reply sets the voice intro limit,
     * marks introReady, notifies voiceIntroListener and moves to EDITING if canFinishEdit allows.
     */
    public void requestVoiceIntro() {
        AdRequest adRequest = this.ticket;
        AdRequest.AdRequestSpec spec = AdRequest.VNLG_SPEC;

        if (adRequest == null) {
            throw null;
        }

        ServerRequest request = new ServerRequest(spec, adRequest);
        request.responseHandler = new ServerRequest.ResponseHandler() {
            @Override
            public boolean onResponse(String cmd, String... args) {
                try {
                    long duration = TextFormatter.parseLong(args[0]);
                    // args[0] is in seconds, so "45" stores 45000 milliseconds.
                    VoiceNoteManager.INSTANCE.introMaxMillis = duration * 1000;
                } catch (TextFormatter.NumberParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                ProfileEditor.this.introReady = true;
                VoiceIntroListener listener = ProfileEditor.this.voiceIntroListener;
                if (listener != null) {
                    listener.onValue(VoiceNoteManager.INSTANCE.getMaxDurationMillis(VoiceNoteManager.NoteType.VOICE_INTRO));
                }

                // This check also clears confirmations if every entry is true.
                if (ProfileEditor.this.canFinishEdit()) {
                    ProfileEditor.this.setEditState(EditState.EDITING);
                }

                return true;
            }
        };

        request.dispatch();
    }

    /**
     * Sends PFE with an empty first argument followed by every field name in index order, "",
     * "bio", "gender" through "voiceNote", then asks for the voice intro limit.
     */
    public void requestFieldUpdate() {
        List<String> args = new ArrayList<>(Arrays.asList(FIELD_NAMES));
        args.add(0, "");
        CommandSender.sendList(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "PFE", args);
        requestVoiceIntro();
    }

    /**
     * allChangesConfirmed runs first and clears confirmations whenever it returns true, even if a
     * later check then returns false. It also needs ready, a non-empty choices list, introReady
     * and a non-empty changes map.
     */
    public boolean canFinishEdit() {
        if (!allChangesConfirmed()) {
            return false;
        }
        if (!this.ready) {
            return false;
        }
        if (this.choices != null && this.choices.isEmpty()) {
            return false;
        }
        if (!this.introReady) {
            return false;
        }
        return !this.changes.isEmpty();
    }

    public void setEditState(EditState state) {
        // A repeated state queues no alert and calls no listener.
        if (this.editState == state) {
            return;
        }
        this.editState = state;
        switch (state.ordinal()) {
            case 5:
                MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.edit_profile_update_failure_text)), false);
                break;
            case 6:
                MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.edit_profile_interrupted_text)), false);
                break;
        }
        if (this.stateListener != null) {
            this.stateListener.onProfileEditStateChanged(state);
        }
    }

    public void applyChanges(Map<String, Object> map) {
        // Removes the voice note key from the caller's own map, so that field is never logged or
        // confirmed here.
        map.remove(FIELD_NAMES[VOICE_NOTE]);
        for (String field : map.keySet()) {
            Object value = map.get(field);
            // A field counts as edited only when its value is non-null, it already has an entry in
            // changes, and the value differs by equals from that entry's value.
            if (value != null && this.changes.containsKey(field) && !value.equals(this.changes.get(field).value)) {
                if (value instanceof StringPair) {
                    EventLogger.logProfileChange("", field, ((StringPair) value).first);
                } else if (value instanceof TaggedValue) {
                    EventLogger.logProfileChange("", field, ((TaggedValue) value).key);
                } else if (value instanceof String) {
                    EventLogger.logProfileChange("", field, value.toString());
                } else {
                    // Values of any other type are skipped and get no confirmation entry.
                    continue;
                }

                this.confirmations.put(field, false);
            }
        }
        // Entries left from an earlier submit also make this non-empty. The state change goes
        // through INSTANCE, which is this object when called on the shared instance.
        if (!this.confirmations.isEmpty()) {
            INSTANCE.setEditState(EditState.SUBMITTED_CHANGES);
            // Without every PFU reply within 30 s the update counts as interrupted;
            // ProfileUpdateCommand removes this once they are all in.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEditState(EditState.UPDATE_INTERRUPTED);
                }
            }, 30000L);
        }
    }

    static {
        // Each index takes the running counter and then bumps nextIndex, giving 0 to 10 in field
        // order; FIELD_NAMES and the PFE arguments follow this order.
        int i = 0 + 1;
        nextIndex = 0;
        nextIndex = i;
        BIO = 0;
        int i2 = i + 1;
        nextIndex = i2;
        GENDER = i;
        int i3 = i2 + 1;
        nextIndex = i3;
        BIRTHDAY = i2;
        int i4 = i3 + 1;
        nextIndex = i4;
        STATE = i3;
        int i5 = i4 + 1;
        nextIndex = i5;
        CITY = i4;
        int i6 = i5 + 1;
        nextIndex = i6;
        LOOKING_FOR = i5;
        int i7 = i6 + 1;
        nextIndex = i7;
        JOB_TITLE = i6;
        int i8 = i7 + 1;
        nextIndex = i8;
        JOB_NAME = i7;
        int i9 = i8 + 1;
        nextIndex = i9;
        SCHOOL_GRADUATION_YEAR = i8;
        int i10 = i9 + 1;
        nextIndex = i10;
        SCHOOL_NAME = i9;
        VOICE_NOTE = i10;
        nextIndex = VOICE_NOTE + 1;
        String[] strArr = new String[11];
        strArr[BIO] = "bio";
        strArr[GENDER] = "gender";
        strArr[BIRTHDAY] = "birthday";
        strArr[STATE] = "state";
        strArr[CITY] = "city";
        strArr[LOOKING_FOR] = "lookingFor";
        strArr[JOB_TITLE] = "jobTitle";
        strArr[JOB_NAME] = "jobName";
        strArr[SCHOOL_GRADUATION_YEAR] = "schoolUniversityGraduationYear";
        strArr[SCHOOL_NAME] = "schoolUniversityName";
        strArr[VOICE_NOTE] = "voiceNote";
        FIELD_NAMES = strArr;
        idCounter = new AtomicInteger(1);
        INSTANCE = new ProfileEditor();
    }
}
