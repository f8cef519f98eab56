package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.commands.CommandSender;
import app.commands.CommandSender.ResponseMode;
import app.commands.EventLogger;
import app.connection.ConnectionManager.LoginState;
import app.chat.MessageDispatcher;
import app.chat.SmsCodeManager;
import app.core2.GoAlertAction;

import im.twogo.gomatch.R;

/**
 * The Class SmsCustomDialogActivity handles custom SMS dialogs. The negative button and a failed
 * SMS composer launch are reported to the server with a SMSICRR.
 */
public class SmsCustomDialogActivity extends GoAlertDialogActivity
{
    public static final String SMS_BODY = "sms_body";

    public static final String MSISDN = "msisdn";

    public static final String SMS_CUSTOM_MESSAGE_ID = "sms_message_id";

    public String infoCustomMessageId;

    public String msisdn;

    public String smsBody;

    /**
     * Launch the sms composer, or report the failure to the server and show an error.
     *
     * @param msisdn The msisdn to send the sms to.
     * @param smsBody The body of the sms.
     */
    private void launchSmsComposer(String msisdn, String smsBody)
    {
        // check if we can send the sms and fallback to a alert page.
        if (SmsCodeManager.sendSmsIntent(this, msisdn, smsBody, true))
        {
            // The number 10 is the event code logged when the composer launches.
            EventLogger.logSmsEvent(
                    10, msisdn, smsBody
            );
        }
        else
        {
            // send SMSICRR with error.
            CommandSender.send(LoginState.PRE_LOGIN, ResponseMode.DEFER, "SMSICRR",
                               infoCustomMessageId, "1", String.valueOf(4));
            // display a generic sms error
            String title = getString(R.string.sms_error_smsicr_title);
            String message = getString(R.string.sms_error_smsicr_message);
            GoAlertAction smsErrorDialog = new GoAlertAction(title, message);
            // The error is queued for display instead of shown here, because this activity
            // finishes right after.
            MessageDispatcher.instance.enqueue(smsErrorDialog, false);
        }
        finish();
    }

    /**
     * Sets the sms custom dialog intent extras for this activity.
     *
     * @param intent The intent we want to put extras in.
     * @param messageId the id of the message.
     * @param msisdn the msisdn to send the sms to.
     * @param smsBody the body of the sms.
     * @param title The title of the dialog
     * @param message The message in the dialog.
     * @param positiveButtonText text for positive button
     * @param negativeButtonText text for negative button
     */
    public static void setSmsCustomDialogIntentExtras(Intent intent, String messageId, String msisdn, String smsBody,
            String title, String message, String positiveButtonText, String negativeButtonText)
    {
        setGoAlertDialogIntentExtras(intent, title, message, positiveButtonText, negativeButtonText, null, false);
        intent.putExtra(SMS_CUSTOM_MESSAGE_ID, messageId);
        intent.putExtra(MSISDN, msisdn);
        intent.putExtra(SMS_BODY, smsBody);
    }

    /**
     * Start a custom sms dialog activity.
     *
     * @param context The host context.
     * @param messageId the id of the message.
     * @param msisdn the msisdn to send the sms to.
     * @param smsBody the body of the sms.
     * @param title The title of the dialog
     * @param message The message in the dialog.
     * @param positiveButtonText text for positive button
     * @param negativeButtonText text for negative button
     */
    public static void startInfoCustomDialogActivity(Context context, String messageId, String msisdn, String smsBody,
            String title, String message, String positiveButtonText, String negativeButtonText)
    {
        Intent intent = new Intent(context, SmsCustomDialogActivity.class);
        setSmsCustomDialogIntentExtras(intent, messageId, msisdn, smsBody, title, message, positiveButtonText,
                                       negativeButtonText);
        context.startActivity(intent);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This empty default is overwritten at once by the intent extra, which can be null if the
        // extra was not set.
        this.infoCustomMessageId = "";

        Intent intent = getIntent();
        this.infoCustomMessageId = intent.getStringExtra(SMS_CUSTOM_MESSAGE_ID);
        this.msisdn = intent.getStringExtra(MSISDN);
        this.smsBody = intent.getStringExtra(SMS_BODY);
    }

    /**
     * @see GoAlertDialogActivity#onNegativeButtonClicked()
     */
    @Override
    public void onNegativeButtonClicked()
    {
        CommandSender.send(LoginState.PRE_LOGIN, ResponseMode.DEFER, "SMSICRR", infoCustomMessageId,
                           "0");
        super.onNegativeButtonClicked();
    }

    /**
     * @see GoAlertDialogActivity#onPositiveButtonClicked()
     */
    @Override
    public void onPositiveButtonClicked()
    {
        launchSmsComposer(msisdn, smsBody);
        super.onPositiveButtonClicked();
    }
}
