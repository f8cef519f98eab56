package app.commands;

import app.chat.ProfileEditor;
import app.connection.ConnectionManager;

/**
 * Update the value and attributes of a profile field.
 */
public final class UpdateProfileValueCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// The attributes argument is optional; with exactly three arguments the label is kept.
		if (args.length > 2) {
			final ProfileEditor editor = ProfileEditor.INSTANCE;
			final String fieldId = args[1];
			final String value = args[2];
			final String attributes = args.length > 3 ? args[3] : null;
			editor.changes.get(fieldId).value = value;
			if (attributes != null) {
				editor.changes.get(fieldId).label = attributes;
			}
			editor.confirmations.put(fieldId, Boolean.TRUE);
			// Same completion rule as field content: REGSLG is sent when the state choices are
			// empty, and EDITING waits for its answer.
			if (editor.allChangesConfirmed()) {
				boolean waitForSignup = false;
				if (editor.choices != null && editor.choices.isEmpty()) {
					waitForSignup = !editor.usingDefaults;
					CommandSender.send(ConnectionManager.LoginState.SIGNUP, CommandSender.ResponseMode.IGNORE, "REGSLG", "");
				}
				if (waitForSignup) {
					return;
				}
			}
			if (editor.canFinishEdit()) {
				editor.setEditState(ProfileEditor.EditState.EDITING);
			}
		}
	}
}
