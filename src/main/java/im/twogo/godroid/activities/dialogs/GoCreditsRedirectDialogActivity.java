/*
 * Asks the user whether to go to the credits screen, showing the caller's message with a title and
 * button labels taken from string resources. Accepting opens GoCreditsActivity, and declining just
 * closes the dialog.
 */
package im.twogo.godroid.activities.dialogs;

import android.app.Activity;
import android.content.Intent;

import im.twogo.godroid.activities.GoAlertDialogActivity;
import im.twogo.godroid.activities.GoCreditsActivity;
import im.twogo.gomatch.R;

public final class GoCreditsRedirectDialogActivity extends GoAlertDialogActivity {
    public static void startActivity(Activity activity, String message) {
        String title = activity.getString(R.string.purchaseCredits_goCreditsScreenRedirectDialog_title);
        String buttonTextPositive = activity.getString(R.string.purchaseCredits_goCreditsScreenRedirectDialog_positiveButton);
        String buttonTextNegative = activity.getString(R.string.purchaseCredits_goCreditsScreenRedirectDialog_negativeButton);

        Intent intent = new Intent(activity, GoCreditsRedirectDialogActivity.class);
        setGoAlertDialogIntentExtras(intent, title, message, buttonTextPositive, buttonTextNegative, null, true);
        activity.startActivity(intent);
    }

    @Override
    public void onNegativeButtonClicked() {
        GoCreditsRedirectDialogActivity.this.finish();
    }

    @Override
    public void onPositiveButtonClicked() {
        // The credits screen is started from this dialog, which then finishes so that Back from
        // the credits screen does not return to it.
        GoCreditsActivity.startActivity(GoCreditsRedirectDialogActivity.this);
        GoCreditsRedirectDialogActivity.this.finish();
    }
}
