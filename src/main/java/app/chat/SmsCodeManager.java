package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import app.commands.EventLogger;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.PurchaseOptionIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received SMS codes and fans events out to listeners; the lock guards both lists.
 */
public class SmsCodeManager {
    public interface SmsCodeListener {
        void onSmsCodeReceived(SmsCode code);
        void onWaitingForSmsCodes();
        void onSmsCodesLoaded();
        void onSmsCodesNotSupported();
    }

    public static final SmsCodeManager INSTANCE = new SmsCodeManager();

    public final List<SmsCode> codes = new ArrayList<>();
    public final List<SmsCode> smsCodes = codes;
    public List<SmsCodeListener> listeners = new ArrayList<>();

    public volatile boolean smsCodesSupported = true;

    public final Object lock = new Object();

    /**
     * Sends the SMS intent.
     *
     * @param activity Where to send the intent from
     * @param recipient The number to send the SMS to
     * @param message The message to send
     * @param withSmsId True if the message ID should be appended to the message, false otherwise
     * @return True if the SMS intent was sent, false otherwise
     */
    public static boolean sendSmsIntent(Activity activity, String recipient, String message, boolean withSmsId) {
        PurchaseOptionIds purchaseOptionIds = PurchaseOptionIds.getInstance();
        // getAndIncrement hands out this message's id, and the following value is saved so the
        // sequence carries over a restart. For example, if nextId is 7, this message uses 7 and 8
        // is stored.
        int id = purchaseOptionIds.nextId.getAndIncrement();
        int nextSmsId = purchaseOptionIds.nextId.get();
        AppPrefs.putInt("next_sms_purchase_option_id", nextSmsId);

        String text = message;
        if (withSmsId) {
            text += " " + id;
        }
        // The intents are tried in this order: ACTION_SEND, then ACTION_VIEW, then the default SMS
        // package, then the older mms-sms MIME intent. The first one a handler resolves is the one
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // send SMS directly to the number
            Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setData(Uri.parse("smsto:" + recipient));
            smsIntent.putExtra("sms_body", text);
            if (AppUtils2.isIntentAvailable(smsIntent)) {
                EventLogger.logSmsIntentSent(id, 1, recipient);
                activity.startActivity(smsIntent);
                return true;
            }
            // none handles ACTION_SEND, try ACTION_VIEW instead
            smsIntent.setAction(Intent.ACTION_VIEW);
            if (AppUtils2.isIntentAvailable(smsIntent)) {
                EventLogger.logSmsIntentSent(id, 1, recipient);
                activity.startActivity(smsIntent);
                return true;
            }

            // try the default SMS app
            smsIntent.setAction(Intent.ACTION_SEND);
            final String defaultSmsAppPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            // With no default SMS package, the third attempt is the same as the first and fails
            // again.
            if (AppUtils2.isNotEmpty(defaultSmsAppPackage)){
                smsIntent.setPackage(defaultSmsAppPackage);
            }
            if (AppUtils2.isIntentAvailable(smsIntent)) {
                EventLogger.logSmsIntentSent(id, 1, recipient);
                activity.startActivity(smsIntent);
                return true;
            }
        }
        // send SMS from the message UI
        Intent mmsIntent = new Intent(Intent.ACTION_VIEW);
        mmsIntent.setType("vnd.android-dir/mms-sms");
        mmsIntent.putExtra("address", recipient);
        mmsIntent.putExtra("sms_body", text);
        if (AppUtils2.isIntentAvailable(mmsIntent)) {
            EventLogger.logSmsIntentSent(id, 1, recipient);
            activity.startActivity(mmsIntent);
            return true;
        }
        return false;
    }

    public void resetCodes() {
        synchronized (lock) {
            codes.clear();
        }
        // Listeners are called on a copy made outside the lock, so a callback can add listeners
        // without a ConcurrentModificationException.
        for (SmsCodeListener listener : copyListeners()) {
            if (listener != null) {
                listener.onWaitingForSmsCodes();
            }
        }
    }

    public final List<SmsCodeListener> copyListeners() {
        synchronized (lock) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Add a listener to receive events about SMS codes
     *
     * @param listener The listener
     */
    public void addListener(SmsCodeListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }

        // The new listener gets the current state at once. This callback runs on the calling
        // thread, outside the lock.
        if (!smsCodesSupported) {
            listener.onSmsCodesNotSupported();
        } else {
            boolean haveCodes;
            synchronized (lock) {
                haveCodes = codes.size() > 0;
            }
            if (!haveCodes) {
                listener.onWaitingForSmsCodes();
            } else {
                listener.onSmsCodesLoaded();
            }
        }
    }
}
