/*
 * Shows an error alert from the server: the arguments become a title and message, wrapped in a
 * GoAlertAction and queued on MessageDispatcher.
 */
package app.commands;

import app.chat.MessageDispatcher;
import app.core.GoApplication;
import app.core2.GoAlertAction;

import im.twogo.gomatch.R;

public final class ErrorDialogHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        String title;
        String message;

        // A single argument is the message only and gets the default error_title string; with two
        // or more, args[0] is the title and args[1] the message.
        if (args.length == 1)
        {
            title = GoApplication.getInstance().getString(R.string.error_title);
            message = args[0];
        }
        else
        {
            title = args[0];
            message = args[1];
        }

        // show an alert with the given message
        GoAlertAction action = new GoAlertAction(title, message);
        MessageDispatcher.instance.enqueue(action, false);
    }
}
