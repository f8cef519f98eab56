/*
 * Handles the server reply to a profile voice-note delete request: a result code of 0 or 2 in
 * args[1] removes the current user's voice intro from the local ChatDatabase, and any other code
 * queues a general-error alert.
 */
package app.chat;

import app.commands.ServerRequest;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.GoAlertAction;
import app.util.MessageBuilder;
import app.core2.Jid;

import im.twogo.gomatch.R;

public class DeleteResponseHandler implements ServerRequest.ResponseHandler {

    public DeleteResponseHandler(final ProfileEditor p_ProfileEditor)
    {
    }

    @Override
    public boolean onResponse(String cmd, String... args) {
        // A non-numeric args[1] makes parseInt throw NumberFormatException, and args[0] is not
        // read.
        int result = Integer.parseInt(args[1]);
        if (!(result == 0 || result == 2)) {
            MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.profile_voice_note_delete_failed_general)), false);
        } else {
            Jid jid = AppUtils2.getCurrentUser();
            if (jid != null) {
                ChatDatabase.deleteVoiceIntro(jid);
            }

        }
        return true;
    }
}
