package app.commands;

import app.chat.MessageDispatcher;
import app.core2.AppUtils2;
import app.core2.SmsCustomDialogAction;

/**
 * The dialog is enqueued only when there are at least seven fields and the first seven are all
 * non-empty.
 */
public final class ProfileEventCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        if (strArr.length >= 7) {
            String str = strArr[0];
            String str2 = strArr[1];
            String str3 = strArr[2];
            String str4 = strArr[3];
            String str5 = strArr[4];
            String str6 = strArr[5];
            String str7 = strArr[6];
            if (AppUtils2.isNotEmpty(str) && AppUtils2.isNotEmpty(str2) && AppUtils2.isNotEmpty(str3) && AppUtils2.isNotEmpty(str4) && AppUtils2.isNotEmpty(str5) && AppUtils2.isNotEmpty(str6) && AppUtils2.isNotEmpty(str7)) {
                SmsCustomDialogAction smsCustomDialogAction = new SmsCustomDialogAction(str, str2, str3, str4, str5, str6, str7);
                MessageDispatcher.instance.enqueue(smsCustomDialogAction, false);
            }
        }
    }
}
