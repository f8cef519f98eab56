package app.commands;

import app.chat.MessageDispatcher;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;
import im.twogo.gomatch.R;

/**
 * Field 0 fills the title and field 1 is the message; an empty message shows no alert.
 */
public final class ReportedUserCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        String str = strArr[0];
        String str2 = strArr[1];
        String string = GoApplication.getInstance().getString(R.string.profile_report_user_reported_title, str);
        if (AppUtils2.isNotEmpty(str2)) {
            GoAlertAction goAlertAction = new GoAlertAction(string, str2);
            MessageDispatcher.instance.enqueue(goAlertAction, false);
        }
    }
}
