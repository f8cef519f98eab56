/*
 * Copies profile field values from the server into ProfileEditor.changes. args[0] must equal
 * ProfileEditor.pendingCount, or the whole update is dropped. The remaining arguments are
 * positional: index i maps to FIELD_NAMES[i], and CITY, STATE, LOOKING_FOR and VOICE_NOTE each get
 * their own parsing. After every field is written, the editor is marked ready and moves to EDITING
 * if canFinishEdit allows.
 */
package app.commands;

import android.util.Base64;

import app.chat.ProfileEditor;
import app.chat.ReloadProfileTask;
import app.chat.StringPair;
import app.core.GoApplication;
import app.core.text.TextFormatter;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.PriorityFutureTask;
import app.core2.TaggedValue;
import app.reporting.ErrorReporter;
import app.voice.VoiceNote;
import app.voice.LocalId;

import im.twogo.gomatch.R;

/**
 * Applies profile field values sent by the server to the profile editor.
 */
public final class ProfileFieldUpdateHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        int updateCode;
        try {
            // An unparsable code is reported and leaves the editor untouched.
            updateCode = TextFormatter.parseInt(args[0]);
        } catch (TextFormatter.NumberParseException e) {
            ErrorReporter.getInstance().report(e);
            return;
        }

        // The fields are the arguments shifted by one: for {"4","a","b"}, updates is {"a","b"} and
        // fieldCount is 2. A command holding only the code writes no fields but still sets ready.
        int fieldCount = args.length - 1;
        String[] updates = new String[fieldCount];
        System.arraycopy(args, 1, updates, 0, args.length - 1);

        ProfileEditor profileEditor = ProfileEditor.INSTANCE;
        if (updateCode == profileEditor.pendingCount) {

            for (int i = 0; i < fieldCount; i++) {
                // CITY pairs the server's key with the locationDisplayName saved in AppPrefs. Both
                // must be non-blank after trimming; otherwise the field keeps its old value and
                // locationValid is cleared.
                if (i == ProfileEditor.CITY) {
                    String locationKeyStr = updates[i];
                    String locationValueStr = AppPrefs.getString("locationDisplayName", "");
                    String locationKeyTrimmed = TextFormatter.trimToNull(locationKeyStr);
                    String locationValueTrimmed = TextFormatter.trimToNull(locationValueStr);
                    if (locationKeyTrimmed == null || locationValueTrimmed == null) {
                        profileEditor.locationValid = false;
                        continue;
                    }
                    StringPair locationLookup = new StringPair(locationKeyTrimmed, locationValueTrimmed);

                    // changes must hold an entry for every field name reached here, because each
                    // get result is used without a null check.
                    final ProfileEditor.FieldChange state = profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]);
                    state.value = locationLookup;
                    profileEditor.locationValid = true;
                } else if (i == ProfileEditor.STATE) {
                    // A blank STATE clears the selection to an empty TaggedValue. With no choices
                    // loaded, the key is stored with an empty label; otherwise the label comes
                    // from the choice with the same key. If no choice matches, the old value
                    // stays, but tagSelected still becomes true.
                    String val = TextFormatter.trimToNull(updates[i]);
                    if (val == null) {
                        profileEditor.tagSelected = false;
                        profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = new TaggedValue("", "");
                    } else {
                        if (profileEditor.choices == null || profileEditor.choices.size() == 0) {
                            profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = new TaggedValue(val, "");
                        } else {
                            for (TaggedValue tag : profileEditor.choices) {
                                if (tag.key.equals(val)) {
                                    profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = new TaggedValue(val, tag.label);
                                    break;
                                }
                            }
                        }
                        profileEditor.tagSelected = true;
                    }

                } else if (i == ProfileEditor.LOOKING_FOR) {
                    // The LOOKING_FOR value must be a decimal index into
                    // profile_looking_for_array; "2" stores the key "2" with the array's third
                    // entry as its label.
                    profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = new TaggedValue(
                            updates[i],
                            GoApplication.getInstance().getResources().getStringArray(R.array.profile_looking_for_array)[Integer.valueOf(updates[i])]
                    );
                } else if (i == ProfileEditor.VOICE_NOTE) {
                    String valueString = updates[i];
                    VoiceNote voiceNote = null;
                    if (AppUtils2.isNotEmpty(valueString)) {
                        // A voice note value holds parts separated by the char 0x02, and at least
                        // three are needed, with the duration in part 2. An optional fourth part
                        // is Base64 text that decodes to more 0x02-separated integers: 3, 7 and 2
                        // become amplitudes {3, 7, 2}.
                        String[] voiceData = valueString.split(String.valueOf((char) 0x02));
                        // make sure we have enough args
                        if (voiceData.length >= 3) {
                            int[] amplitudes = null;
                            if (voiceData.length == 4) {
                                byte[] ampBytes = Base64.decode(voiceData[3], Base64.NO_WRAP);
                                String ampStr = new String(ampBytes);
                                String[] ampStrings = ampStr.split(String.valueOf((char) 0x02));
                                int ampCount = ampStrings.length;
                                amplitudes = new int[ampCount];
                                for (int j = 0; j < ampCount; j++) {
                                    amplitudes[j] = Integer.parseInt(ampStrings[j]);
                                }
                            }

                            // An unparsable duration is reported and stays 0. A duration of zero
                            // or less builds no note, so the field is set to null.
                            long duration = 0;
                            try {
                                duration = TextFormatter.parseLong(voiceData[2]);
                            } catch (TextFormatter.NumberParseException e) {
                                ErrorReporter.getInstance().report(e);
                            }
                            if (duration > 0) {
                                voiceNote = new VoiceNote(
                                        LocalId.newLocalId(),
                                        voiceData[0],
                                        voiceData[1],
                                        duration,
                                        null,
                                        amplitudes
                                );
                            }
                        }
                    }

                    // The reload task is queued on BackgroundExecutor, with 10 passed to
                    // PriorityFutureTask, for every VOICE_NOTE update, including one that stores
                    // null.
                    profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = voiceNote;
                    BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
                    ReloadProfileTask reloadTask = new ReloadProfileTask(profileEditor, voiceNote);
                    backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, reloadTask, 10));
                } else {
                    // All other fields are stored as the raw, untrimmed strings.
                    profileEditor.changes.get(ProfileEditor.FIELD_NAMES[i]).value = updates[i];
                }
            }
            // ready is set only after every field has been written, so canFinishEdit sees the
            // complete update.
            profileEditor.ready = true;

            if (profileEditor.canFinishEdit()) {
                profileEditor.setEditState(ProfileEditor.EditState.EDITING);
            }
        }
    }
}
