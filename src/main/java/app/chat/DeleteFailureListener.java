/*
 * Send callback for a profile voice-note delete request: if the request cannot be sent it queues a
 * general-error alert, and a successful send does nothing here.
 */
package app.chat;

import app.commands.ServerRequest;
import app.core2.GoAlertAction;
import app.util.MessageBuilder;

import im.twogo.gomatch.R;

public class DeleteFailureListener implements ServerRequest.SendCallback {
    public DeleteFailureListener(final ProfileEditor profileEditor) {

    }

    @Override
    public void onRequestSendFailed() {
        MessageDispatcher.instance.enqueue(new GoAlertAction(MessageBuilder.getString(R.string.general_error), MessageBuilder.getString(R.string.profile_voice_note_delete_failed_general)), false);
    }

    @Override
    public void onRequestSent() {}
}
