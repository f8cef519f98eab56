/*
 * Shows a SuperLikeConfirmationDialog over the frame layout, passing on the intent's super like
 * count (0 when the extra is absent) as the "numberOfSuperLikes" argument, and vibrates for 100 ms
 * when a vibrator is available.
 */
package im.twogo.godroid.ui.matching;

import android.os.Bundle;
import android.os.Vibrator;

import androidx.databinding.DataBindingUtil;

import app.core2.AppUtils2;
import app.matching.ui.SuperLikeConfirmationDialog;

import im.twogo.godroid.activities.GoActivity;
import im.twogo.gomatch.R;

public final class OrderConfirmationActivity extends GoActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_frame);
        // After recreation the fragment manager already holds the tagged dialog, so no second
        // dialog is shown and the vibration does not repeat.
        if (getSupportFragmentManager()
                .findFragmentByTag("orderConfirmationFragment") == null) {
            int numberOfSuperLikes = getIntent()
                    .getIntExtra("extraNumberOfSuperLikes", 0);

            SuperLikeConfirmationDialog dialogFragment
                    = new SuperLikeConfirmationDialog();
            Bundle args = new Bundle();
            args.putInt("numberOfSuperLikes", numberOfSuperLikes);
            dialogFragment.setArguments(args);

            dialogFragment.show(
                    getSupportFragmentManager(),
                    "orderConfirmationFragment");

            Vibrator vibrator = AppUtils2.getVibrator(this);
            if (vibrator != null) {
                AppUtils2.vibrate(vibrator, 100L);
            }
        }
    }
}
