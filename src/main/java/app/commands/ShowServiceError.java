/*
 * Reports a service error from the server as an auth error alert; when args[0] is 0 it first logs
 * out and clears the queues.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core.GoApplication;
import app.core2.GoAuthErrorAction;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

public final class ShowServiceError implements CommandHandler {
    @Override
    public void execute(final String... args) {
        // The values are resolved here and captured as finals for use in the callback.
        final int connectionError = Integer.parseInt(args[0]);
        final String title = GoApplication.getInstance().getString(R.string.general_error);
        final String message = args[1];
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService goService) {
                // Any non-zero code keeps the session and the queues and only adds the alert.
                if (connectionError == 0) {
                    goService.logout(true);
                    MessageDispatcher.instance.clearQueues();
                }
                GoAuthErrorAction action = new GoAuthErrorAction(title, message, 100);
                MessageDispatcher.instance.enqueue(action, false);
            }
        });
    }
}
