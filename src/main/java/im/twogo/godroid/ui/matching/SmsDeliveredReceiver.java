/*
 * Shows a long generic SMS-error toast when a delivery broadcast arrives with any result code
 * other than -1 (Activity.RESULT_OK); a successful delivery is silent.
 */
package im.twogo.godroid.ui.matching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

public final class SmsDeliveredReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.stringPlus("deliveredBroadcastReceiver: ", getResultCode());
        if (getResultCode() != -1) {
            Toast.makeText(context, R.string.sms_error_generic, Toast.LENGTH_LONG).show();
        }

    }
}
