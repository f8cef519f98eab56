package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.core.GoApplication;

/**
 * Waits, through the SMS Retriever API, for the SMS the server sends after a password reset
 * request (PR) and hands on the username and new password it carries. The SMS ends with the
 * app's hash, as the SMS Retriever requires; the two words before it are the username and the
 * password. The wait ends with that SMS or after the retriever's five minutes.
 */
public abstract class SmsPasswordReceiver extends BroadcastReceiver {

    public abstract void onPasswordRetrieved(String username, String password);

    public abstract void onReadyToReceiveSms();

    public abstract void onTimedOut();

    public void prepareToReceivePasswordResetSms() {
        final Context context = GoApplication.getInstance();
        final IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Only Play services, which holds the send permission, can deliver the retrieved SMS
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        SmsRetriever.getClient(context).startSmsRetriever()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onReadyToReceiveSms();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // No SMS can arrive, so the wait is over at once
                        GoApplication.getInstance().unregisterReceiver(SmsPasswordReceiver.this);
                        onTimedOut();
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        GoApplication.getInstance().unregisterReceiver(this);
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            final String[] words = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE).trim().split("\\s+");
            if (words.length >= 3) {
                onPasswordRetrieved(words[words.length - 3], words[words.length - 2]);
                return;
            }
        }
        onTimedOut();
    }
}
