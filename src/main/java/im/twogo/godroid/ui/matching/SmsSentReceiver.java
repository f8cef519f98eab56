/*
 * Handles SMS send results for the purchase sheet. A result of -1 (Activity.RESULT_OK) closes the
 * sheet, 7 is ignored, and every other code, including 0, shows a long generic error toast.
 */
package im.twogo.godroid.ui.matching;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;

public final class SmsSentReceiver extends BroadcastReceiver {
    /**
     * The sheet that a successful send closes; it is set once in the constructor.
     */
    public final BottomSheetDialogFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.stringPlus("sentBroadcastReceiver: ", getResultCode());
        switch(getResultCode()) {
            case -1:
                // Allowing state loss lets the sheet close even if the broadcast arrives after its
                // state was saved.
                this.fragment.dismissAllowingStateLoss();
                return;
            case 0:
            default:
                break;
            case 7:
                return;
        }

        Toast.makeText(context, R.string.sms_error_generic, Toast.LENGTH_LONG).show();
    }

    public SmsSentReceiver(BottomSheetDialogFragment fragment) {
        this.fragment = fragment;
    }
}
