package app.commands;

import app.chat.ProfileEditor;
import app.connection.ConnectionManager;

/**
 * Update the content of a profile field.
 */
public final class UpdateProfileFieldCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// The content argument is optional; with exactly three arguments the hint is kept.
		if (args.length > 2) {
			final ProfileEditor editor = ProfileEditor.INSTANCE;
			final String fieldId = args[1];
			final String fieldValue = args[2];
			final String content = args.length > 3 ? args[3] : null;
			if (content != null) {
				editor.changes.get(fieldId).hint = content;
			}
			editor.confirmations.put(fieldId, Boolean.TRUE);
			// When every field is confirmed and the state choices are empty, REGSLG is sent. Unless
			// REGSLG already answered without a list, the editor then returns without switching to
			// EDITING.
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
