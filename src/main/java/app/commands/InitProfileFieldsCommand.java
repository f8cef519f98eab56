package app.commands;

import app.chat.ProfileEditor;
import app.connection.ConnectionManager;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Received with the state of each profile field. Records the field states
 * and requests the field values.
 */
public final class InitProfileFieldsCommand implements CommandHandler {

	@Override
	public void execute(String... args) {
		// args[0] is skipped; each later argument is the state of the field at the same position
		// in FIELD_NAMES.
		final int fieldsChanged = args.length - 1;
		final String[] states = new String[fieldsChanged];
		for(int i = 1; i < args.length; i++) {
			states[i - 1] = args[i];
		}
		final ProfileEditor editor = ProfileEditor.INSTANCE;
		final CommandSender.ResponseMode mode = CommandSender.ResponseMode.IGNORE;
		final ConnectionManager.LoginState loginState = ConnectionManager.LoginState.LOGGED_IN;
		for (int i = 0; i < fieldsChanged; i++) {
			// Each state is an EditableState ordinal; a value outside the enum throws
			// ArrayIndexOutOfBoundsException.
			final ProfileEditor.EditableState fieldState = ProfileEditor.EditableState.values()[Integer.parseInt(states[i])];
			// More states than FIELD_NAMES entries throws here.
			final String fieldName = ProfileEditor.FIELD_NAMES[i];
			editor.changes.put(fieldName, editor.new FieldChange(fieldName, fieldState, "", "", "", ""));
			// Ordinal 1 only marks the field unedited; ordinals 2 to 5 also send PFNEE. Other
			// ordinals leave confirmations unchanged.
			switch (fieldState.ordinal()) {
				case 1:
					editor.confirmations.put(fieldName, Boolean.FALSE);
					break;

				case 2:
				case 3:
				case 4:
				case 5:
					editor.confirmations.put(fieldName, Boolean.FALSE);
					CommandSender.send(loginState, mode, "PFNEE", "", fieldName);
					break;
			}
			CommandSender.send(loginState, mode, "PFW", "", fieldName);
		}
		// The new request id is stored on the editor before PFVG is sent, so the reply can be
		// matched to it.
		editor.pendingCount = ProfileEditor.idCounter.getAndIncrement();
		final int requestId = editor.pendingCount;
		// request id first, followed by all field names
		final ArrayList<String> list = new ArrayList<>(Arrays.asList(ProfileEditor.FIELD_NAMES));
		// PFVG carries the request id first, then every field name, e.g. ["7", name0, name1, ...].
		list.add(0, String.valueOf(requestId));
		CommandSender.sendList(null, null, loginState, CommandSender.ResponseMode.ALERT, QueuedTask.TaskPriority.LOW_PRIORITY, "PFVG", list);
		if (editor.confirmations.isEmpty() && editor.canFinishEdit()) {
			editor.setEditState(ProfileEditor.EditState.EDITING);
		}
	}
}
