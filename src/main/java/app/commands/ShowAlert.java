/*
 * Shows an alert sent by the server when at least two arguments arrive and both title and message
 * are non-empty; otherwise nothing happens.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;

public final class ShowAlert implements CommandHandler {
    @Override
    public void execute(String... args) {
        // The length check stops short argument lists from throwing.
        if (args.length >= 2) {
            String title = args[0];
            String message = args[1];
            if (AppUtils2.isNotEmpty(title) && AppUtils2.isNotEmpty(message)) {
                GoAlertAction goAlertAction = new GoAlertAction(title, message);
                MessageDispatcher.instance.enqueue(goAlertAction, false);
            }
        }
    }
}
