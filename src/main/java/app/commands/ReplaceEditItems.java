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
                    if (profileEditor.fieldValues.containsKey(ProfileEditor.FIELD_NAMES[ProfileEditor.KEY_INDEX])) {
                        Object value = profileEditor.fieldValues.get(ProfileEditor.FIELD_NAMES[ProfileEditor.KEY_INDEX]).value;
                        if (value != null && value instanceof TaggedValue && parts[0].equals(((TaggedValue) value).key)) {
                            profileEditor.fieldValues.get(ProfileEditor.FIELD_NAMES[ProfileEditor.KEY_INDEX]).value = taggedValue;
                        }
                    }
                    newItems.add(taggedValue);
                }
            }
            profileEditor.editItems.clear();
            if (newItems != null) {
                profileEditor.editItems.addAll(newItems);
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
