package im.twogo.godroid.ui.matching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import f.e.b.d.r.e_2;

import im.twogo.gomatch.R;

import m.l.d.h_2;

/**
 * Handles the SMS send result: on success it closes the purchase dialog, on code 7 it does
 * nothing, and on anything else it shows an error toast.
 */
public final class SmsSentReceiver extends BroadcastReceiver {
    public final e_2 fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        h_2.k("sentBroadcastReceiver: ", getResultCode());
        switch(getResultCode()) {
            // -1 is RESULT_OK, so the message went out and the purchase sheet closes.
            case -1:
                this.fragment.dismissAllowingStateLoss();
                return;
            case 0:
            default:
                break;
            // Code 7 is returned before the toast, so it shows no error.
            case 7:
                return;
        }

        Toast.makeText(context, R.string.sms_error_generic, Toast.LENGTH_LONG).show();
    }

    public SmsSentReceiver(e_2 fragment) {
        this.fragment = fragment;
    }
}
