package app.commands;

import app.chat.MessageDispatcher;
import app.core2.GoAlertAction;

/**
 * Requires exactly four fields; fields 2 and 3 become the alert text and fields 0 and 1 are
 * unused.
 */
public final class ReportEventCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        if (strArr.length == 4) {
            GoAlertAction goAlertAction = new GoAlertAction(strArr[2], strArr[3]);
            MessageDispatcher.instance.enqueue(goAlertAction, false);
        }
    }
}
