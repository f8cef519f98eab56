/*
 * Handles a fatal server error. Inside the service callback it logs out of the service, clears the
 * message queues and queues an auth error alert. The alert uses the message in args[1], or the
 * default fatal-error text when that is empty.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.core2.GoAuthErrorAction;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

public final class ShowFatalError implements CommandHandler {
    @Override
    public void execute(final String... args) {
        // parsed for validation only, the value is not used
        Integer.parseInt(args[0]);
        // An empty args[1] falls back to the localized fatal-error message.
        String message = AppUtils2.isNotEmpty(args[1]) ? args[1] : GoApplication.getInstance().getString(R.string.error_fatal_message);
        // parsed for validation only, the value is not used
        Integer.parseInt(args[2]);
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService goService) {
                // Logout and queue clearing come before the alert is queued, so clearing cannot
                // remove the alert.
                goService.logout(true);
                MessageDispatcher.instance.clearQueues();
                GoAuthErrorAction action = new GoAuthErrorAction(GoApplication.getInstance().getString(R.string.general_error), message, 98);
                MessageDispatcher.instance.enqueue(action, false);
            }
        });
    }
}
