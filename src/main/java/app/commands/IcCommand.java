package app.commands;

import android.app.Activity;

import app.chat.MessageDispatcher;
import app.core2.ActivityAction;
import app.core2.AppUtils2;

import im.twogo.godroid.activities.InfoCustomDialogActivity;

/**
 * Shows the server's custom info dialog: message id, title, message, positive and negative button
 * texts. The answer goes back as ICR with the message id. The dialog is enqueued only when all five
 * fields are present and non-empty.
 */
public final class IcCommand implements CommandHandler {
    @Override
    public void execute(String... args) {
        if (args.length >= 5) {
            String messageId = args[0];
            String title = args[1];
            String message = args[2];
            String positiveButtonText = args[3];
            String negativeButtonText = args[4];
            if (AppUtils2.isNotEmpty(messageId) && AppUtils2.isNotEmpty(title) && AppUtils2.isNotEmpty(message) && AppUtils2.isNotEmpty(positiveButtonText) && AppUtils2.isNotEmpty(negativeButtonText)) {
                InfoCustomDialogAction action = new InfoCustomDialogAction(messageId, title, message, positiveButtonText, negativeButtonText);
                MessageDispatcher.instance.enqueue(action, false);
            }
        }
    }

    public static final class InfoCustomDialogAction extends ActivityAction {
        public final String messageId;
        public final String title;
        public final String message;
        public final String positiveButtonText;
        public final String negativeButtonText;

        public InfoCustomDialogAction(String messageId, String title, String message, String positiveButtonText, String negativeButtonText) {
            this.messageId = messageId;
            this.title = title;
            this.message = message;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
        }

        @Override
        public void launch(Activity from) {
            InfoCustomDialogActivity.startInfoCustomDialogActivity(from, messageId, title, message, positiveButtonText, negativeButtonText);
        }

        /**
         * One dialog per message id.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof InfoCustomDialogAction && ((InfoCustomDialogAction) obj).messageId.equals(messageId);
        }

        @Override
        public int hashCode() {
            return messageId.hashCode();
        }
    }
}
