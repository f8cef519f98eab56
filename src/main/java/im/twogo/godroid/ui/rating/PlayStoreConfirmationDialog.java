package im.twogo.godroid.ui.rating;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.commands.EventLogger;
import im.twogo.godroid.activities.GoDialogActivity;
import im.twogo.gomatch.R;

import java.util.List;

import views.FormattingTextView;

/**
 * Confirmation step for ratings that reach the Play Store threshold; opening the store also
 * submits the rating and closes this dialog.
 */
public final class PlayStoreConfirmationDialog extends GoDialogActivity {

    // MessageView
    public FormattingTextView messageView;

    // Buttons
    public Button okayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content
        final View contentView = setScreenContent(R.layout.rate_play_store_confirmation_dialog_view);

        // Dialog GUI
        messageView = contentView.findViewById(R.id.rateUs_confirmation_messageView);
        okayButton = contentView.findViewById(R.id.rateUs_confirmation_okay);

        if (messageView != null) {
            messageView.setTextAndFormat(
                    getIntent().getStringExtra("intent_extra_message_text"), true, false, false, false);
        }
        if (okayButton != null) {
            okayButton.setOnClickListener(this::onRateClicked);
        }
    }

    private void onRateClicked(@NonNull final View view) {
        // The rating is logged before the store opens, so it counts even if no store activity can
        // be started; a missing rating extra is logged as 1.
        EventLogger.submitRating(getIntent().getStringExtra(
                "intent_extra_tag"),
                getIntent().getIntExtra("intent_extra_rating", 1), null, null, null);

        // Intent to Google playstore
        boolean playStoreFound = false;
        final String appId = "im.twogo.gomatch";
        final Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        // Only activities that resolve the market intent are scanned, and the first one owned by
        // the Play Store package wins.
        final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if ("com.android.vending".equals(otherApp.activityInfo.applicationInfo.packageName)) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // make sure it does NOT open in the stack of your activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result this make sure it still
                // go to the app page you requested
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to intercept the intent
                intent.setComponent(componentName);
                startActivity(intent);
                playStoreFound = true;
                break;
            }
        }

        // Backup if Google Play app is not installed
        if (!playStoreFound) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }

        // Finishing here means pressing back from the store does not return to this dialog.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back is logged as a postponement, unlike the okay button, which logs a submitted rating.
        EventLogger.postponeRating(getIntent().getStringExtra(
                "intent_extra_tag"),
                null, null);
    }
}
