package app.commands;

import app.chat.ProfileEditor;
import app.connection.ConnectionManager;

/**
 * Update the content of a profile field.
 */
public final class UpdateProfileFieldCommand implements CommandHandler {
	@Override
	public void execute(String... args) {
		// The guard allows three arguments, but args[3] is read, so exactly three throws
		// ArrayIndexOutOfBoundsException.
		if (args.length > 2) {
			final ProfileEditor editor = ProfileEditor.INSTANCE;
			final String fieldId = args[1];
			final String fieldValue = args[2];
			final String content = args[3];
			editor.changes.get(fieldId).hint = content;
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
