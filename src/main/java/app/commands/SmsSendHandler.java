/*
 * Handles a request to send an SMS. It appends the next purchase option id to the text, opens an
 * SMS app on the given number with the body prefilled, and reports the outcome. On API 19 and
 * later, a SENDTO intent aimed at the default SMS package is tried first, then a VIEW intent with
 * the SMS MIME type. If neither resolves, the failure is logged and an error alert is queued.
 */
package app.commands;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import app.core.GoApplication;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;
import app.core2.PurchaseOptionIds;

import app.chat.MessageDispatcher;

import im.twogo.gomatch.R;

public final class SmsSendHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        // Fewer than three arguments, or any of the three being empty, ends the command without
        // logging anything.
        if (args.length < 3) {
            return;
        }
        String requestId = args[0];
        boolean sent = true;
        String locCode = args[1];
        String smsText = args[2];
        if (AppUtils2.isNotEmpty(requestId) && AppUtils2.isNotEmpty(locCode) && AppUtils2.isNotEmpty(smsText)) {
            PurchaseOptionIds optionIds = PurchaseOptionIds.getInstance();
            // The current id is taken and the incremented value is saved right away. For example,
            // id 7 is used and 8 is stored.
            int optionId = optionIds.nextId.getAndIncrement();
            AppPrefs.putInt("next_sms_purchase_option_id", optionIds.nextId.get());
            // For example, text "BUY" with id 7 becomes "BUY 7".
            String smsBody = smsText + " " + optionId;
            send: {
                if (Build.VERSION.SDK_INT >= 19) {
                    Uri uri = Uri.parse("smsto:" + locCode);
                    Intent sendIntent = new Intent("android.intent.action.SENDTO", uri);
                    sendIntent.putExtra("sms_body", smsBody);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(GoApplication.getInstance());
                    // When there is no default SMS package, the intent stays unpinned and any
                    // matching app can handle it.
                    if (AppUtils2.isNotEmpty(defaultSmsPackage)) {
                        sendIntent.setPackage(defaultSmsPackage);
                    }
                    if (AppUtils2.isIntentAvailable(sendIntent)) {
                        EventLogger.logSmsIntentSent(optionId, 1, locCode);
                        GoApplication.getInstance().startActivity(sendIntent);
                        // Leaving the labelled block skips the VIEW fallback once SENDTO has
                        // started.
                        break send;
                    }
                }
                // fallback for devices without a usable default SMS app
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setType("vnd.android-dir/mms-sms");
                viewIntent.putExtra("address", locCode);
                viewIntent.putExtra("sms_body", smsBody);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (AppUtils2.isIntentAvailable(viewIntent)) {
                    EventLogger.logSmsIntentSent(optionId, 1, locCode);
                    GoApplication.getInstance().startActivity(viewIntent);
                } else {
                    // The request counts as failed only when neither intent can be resolved.
                    sent = false;
                }
            }
            if (sent) {
                // Result 10 is logged after an SMS app was launched, and result 4 when none could
                // be launched.
                EventLogger.logSmsRequestResult(requestId, 10);
            } else {
                EventLogger.logSmsRequestResult(requestId, 4);
                String title = GoApplication.getAppInstance().getResources().getString(R.string.sms_error_smsr_title);
                String message = GoApplication.getAppInstance().getResources().getString(R.string.sms_error_smsicr_message);
                GoAlertAction action = new GoAlertAction(title, message);
                MessageDispatcher.instance.enqueue(action, false);
            }
        }
    }
}
