package app.commands;

import app.chat.ProfileEditor;
import app.core2.TaggedValue;

import java.util.ArrayList;

public final class ReplaceEditItems implements CommandHandler {
    @Override
    public void execute(String... args) {
        ArrayList<TaggedValue> newItems = null;
        ProfileEditor profileEditor = ProfileEditor.INSTANCE;
        if (profileEditor != null) {
            if (args.length > 1) {
                newItems = new ArrayList<TaggedValue>();
                for (int i = 1; i < args.length; i++) {
                    String[] parts = args[i].split(String.valueOf('\u0002'));
                    TaggedValue taggedValue = new TaggedValue(parts[0], parts[1]);
                    if (profileEditor.changes.containsKey(ProfileEditor.FIELD_NAMES[ProfileEditor.STATE])) {
                        Object value = profileEditor.changes.get(ProfileEditor.FIELD_NAMES[ProfileEditor.STATE]).value;
                        if (value != null && value instanceof TaggedValue && parts[0].equals(((TaggedValue) value).key)) {
                            profileEditor.changes.get(ProfileEditor.FIELD_NAMES[ProfileEditor.STATE]).value = taggedValue;
                        }
                    }
                    newItems.add(taggedValue);
                }
            }
            profileEditor.choices.clear();
            if (newItems != null) {
                profileEditor.choices.addAll(newItems);
                profileEditor.usingDefaults = false;
            } else {
                profileEditor.usingDefaults = true;
            }
            if (profileEditor.canFinishEdit()) {
                profileEditor.setEditState(ProfileEditor.EditState.EDITING);
                return;
            }
            return;
        }
        throw null;
    }
}
