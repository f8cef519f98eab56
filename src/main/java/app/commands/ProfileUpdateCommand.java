/*
 * Records a server confirmation for one profile field, folds its status into the editor's failure
 * flags, and once allChangesConfirmed reports true sets the final edit state; the raw arguments
 * are then passed to the PFU callback.
 */
package app.commands;

import app.chat.ProfileEditor;

/**
 * Received to confirm or signal the failure of a profile field update.
 */
public final class ProfileUpdateCommand implements CommandHandler {

	@Override
	public void execute(String... args) {
		final String fieldId = args[1];
		final int status = Integer.parseInt(args[2]);
		final String address;
		final String addressIso;
		if(args.length > 3) {
			address = args[3];
			addressIso = args[4];
		} else {
			address = "";
			addressIso = "";
		}

		final ProfileEditor editor = ProfileEditor.INSTANCE;

		// voiceNote confirmations skip the editor bookkeeping but still reach the callback.
		if (!"voiceNote".equals(fieldId)) {

			editor.confirmations.put(fieldId, true);

			switch (status) {
				case 0:
					editor.locationPending = true;
					break;

				case 1:
					editor.validationFailed = true;
					break;

				case 3:
				case 4:
				case 5:
				case 6:
					editor.updateFailed = true;
					break;
			}

			if (editor.allChangesConfirmed()) {
				editor.handler.removeCallbacksAndMessages(null);

				if (editor.locationPending) {
					editor.locationPending = false;
					EventLogger.resetLocationState();
				}

				// Update failure outranks validation failure; each flag is cleared as it is
				// reported, so the next round starts fresh.
				if (editor.updateFailed) {
					editor.updateFailed = false;
					editor.setEditState(ProfileEditor.EditState.UPDATE_FAILURE);
				} else if (editor.validationFailed) {
					editor.validationFailed = false;
					editor.setEditState(ProfileEditor.EditState.VALIDATION_FAILURE);
				} else {
					editor.setEditState(ProfileEditor.EditState.SUCCESS);
				}
			}
		}
		CallbackRegistry.INSTANCE.dispatchResponse("PFU", args);
	}
}
