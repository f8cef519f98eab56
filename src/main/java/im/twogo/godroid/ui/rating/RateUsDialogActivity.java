/*
 * Shows a rating prompt with five star images and two text links, and routes the user on from
 * there. Tapping a star locks the dialog, marks every star up to the chosen one as selected, and
 * then opens one of two dialogs before finishing itself. A rating below the threshold from the
 * intent opens the extra-feedback dialog; any other rating opens the Play Store confirmation
 * dialog. "Remind me later" and the back button log a postponed rating through EventLogger. "Never
 * ask again" sends a USRD command instead. Each of these paths reads the same "intent_extra_tag"
 * extra.
 */
package im.twogo.godroid.ui.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import im.twogo.godroid.activities.GoDialogActivity;
import im.twogo.gomatch.R;

import views.FormattingTextView;

public final class RateUsDialogActivity extends GoDialogActivity {

    // MessageView
    public FormattingTextView messageView;

    // Actions
    public TextView remindMeLaterLink;
    public TextView neverAskAgainLink;

    // Rating
    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;
    public ImageView starFour;
    public ImageView starFive;

    // Misc
    public volatile boolean dismissed;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content
        final View contentView = setScreenContent(R.layout.rate_us_dialog_view);

        // Dialog GUI
        messageView = contentView.findViewById(R.id.rateUs_messageView);
        remindMeLaterLink = contentView.findViewById(R.id.rateUs_link_remindMeLaterButton);
        neverAskAgainLink = contentView.findViewById(R.id.rateUs_link_dontAskAgainButton);

        // Click handlers for text views
        final String remindMeLaterText = getString(R.string.rateUs_remindMeLater);
        // The label is wrapped in a SpannableStringBuilder so that a ClickableSpan can be attached
        // to its text rather than to the view.
        final SpannableStringBuilder remindMeLaterBuilder = new SpannableStringBuilder(remindMeLaterText);
        final ClickableSpan remindMeLaterClick = new ClickableSpan() {

            @Override @MainThread
            public void onClick(@NonNull View widget) {
                // dismissed and the handler's queue are reset before logging, so nothing still
                // queued on the main looper runs after the dialog starts closing.
                dismissed = true;
                handler.removeCallbacksAndMessages(null);

                // The tag is read from the launching intent and may be null if that extra was not
                // supplied.
                EventLogger.postponeRating(getIntent().getStringExtra(
                        "intent_extra_tag"),
                        null, null);

                finish();
            }
        };
        // The span runs from 0 to the full length, so tapping anywhere in the label's text
        // triggers the click; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from joining
        // the span.
        remindMeLaterBuilder.setSpan(remindMeLaterClick, 0, remindMeLaterText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (remindMeLaterLink != null) {
            remindMeLaterLink.setText(remindMeLaterBuilder);
        }

        final String neverAskAgainText = getString(R.string.rateUs_neverAskAgain);
        final SpannableStringBuilder neverAskAgainBuilder = new SpannableStringBuilder(neverAskAgainText);
        final ClickableSpan neverAskAgainClick = new ClickableSpan() {

            @Override @MainThread
            public void onClick(@NonNull View widget) {
                dismissed = true;
                handler.removeCallbacksAndMessages(null);

                // disable rating permanently
                final String tag = getIntent().getStringExtra("intent_extra_tag");
                // Only the server is told here, not EventLogger: USRD is sent with the tag, at low
                // priority, once the connection is logged in, and any response is ignored.
                CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN,
                        CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY,
                        "USRD", tag);
                finish();
            }
        };
        neverAskAgainBuilder.setSpan(neverAskAgainClick, 0, neverAskAgainText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (neverAskAgainLink != null) {
            neverAskAgainLink.setText(neverAskAgainBuilder);
        }

        // Make the LinkView clickable
        if (remindMeLaterLink != null) {
            // ClickableSpan.onClick only fires when the TextView has a LinkMovementMethod; without
            // these two calls the links render but do nothing.
            remindMeLaterLink.setMovementMethod(new LinkMovementMethod());
        }
        if (neverAskAgainLink != null) {
            neverAskAgainLink.setMovementMethod(new LinkMovementMethod());
        }

        // Fill dialog with data (except buttons)
        if (messageView != null) {
            messageView.setTextAndFormat(
                    getIntent().getStringExtra("intent_extra_message_text"), true, false, false, false);
        }

        // Click handlers for buttons
        final int ratingNeededForInApp = getIntent().getIntExtra("intent_extra_rating_threshold", 0);
        // The threshold defaults to 0 when the extra is missing, and no star rating is below 0, so
        // every star then takes the Play Store path.
        starOne = contentView.findViewById(R.id.rateUs_starOne);
        starTwo = contentView.findViewById(R.id.rateUs_starTwo);
        starThree = contentView.findViewById(R.id.rateUs_starThree);
        starFour = contentView.findViewById(R.id.rateUs_starFour);
        starFive = contentView.findViewById(R.id.rateUs_starFive);
        // Each star passes its own fixed rating and the captured threshold. With threshold 4,
        // tapping star three calls onRatingChosen(this, 3, 4).
        if (starOne != null) {
            starOne.setOnClickListener(
                    v -> onStarOneClicked(RateUsDialogActivity.this, ratingNeededForInApp, v));
        }
        if (starTwo != null) {
            starTwo.setOnClickListener(
                    v -> onStarTwoClicked(RateUsDialogActivity.this, ratingNeededForInApp, v));
        }
        if (starThree != null) {
            starThree.setOnClickListener(
                    v -> onStarThreeClicked(RateUsDialogActivity.this, ratingNeededForInApp, v));
        }
        if (starFour != null) {
            starFour.setOnClickListener(
                    v -> onStarFourClicked(RateUsDialogActivity.this, ratingNeededForInApp, v));
        }
        if (starFive != null) {
            starFive.setOnClickListener(
                    v -> onStarFiveClicked(RateUsDialogActivity.this, ratingNeededForInApp, v));
        }
    }

    /**
     * Turns off clickability and touch-mode focus but leaves the view visible, so a star can show
     * its selected state without accepting further taps. A null view is ignored.
     */
    public final void disableView(@Nullable final View view) {
        if (view != null) {
            view.setClickable(false);
        }
        if (view != null) {
            view.setFocusableInTouchMode(false);
        }
    }

    /**
     * Marks the view as selected; a null view is ignored.
     */
    public final void selectView(@Nullable final View view) {
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * Called only from the star handlers, always with this activity, so activity.getIntent() and
     * getIntent() read the same intent. Both links and all stars are locked before anything else,
     * so a second tap cannot start a second follow-up dialog while this one finishes.
     */
    public final void onRatingChosen(@NonNull final Activity activity, final int rating, int ratingNeededForInApp) {
        if (remindMeLaterLink != null) {
            remindMeLaterLink.setEnabled(false);
        }
        if (neverAskAgainLink != null) {
            neverAskAgainLink.setEnabled(false);
        }
        disableView(starOne);
        disableView(starTwo);
        disableView(starThree);
        disableView(starFour);
        disableView(starFive);
        // The selection is cumulative: rating 3 selects stars one, two and three and leaves four
        // and five unselected.
        if (rating >= 1) {
            selectView(starOne);
        }
        if (rating >= 2) {
            selectView(starTwo);
        }
        if (rating >= 3) {
            selectView(starThree);
        }
        if (rating >= 4) {
            selectView(starFour);
        }
        if (rating >= 5) {
            selectView(starFive);
        }

        // The comparison is strict. With threshold 4, ratings 1 to 3 go to extra feedback and
        // ratings 4 and 5 go to the Play Store confirmation, so a rating equal to the threshold
        // counts as high.
        if (rating < ratingNeededForInApp) { // rating too low, no Google Play review needed yet
            final String tag = activity.getIntent().getStringExtra("intent_extra_tag");
            // only one to five stars are valid
            if (rating < 1 || rating > 5) {
                // The star handlers only pass 1 to 5, so this throws only if onRatingChosen is
                // called directly with another value.
                throw new IllegalStateException("Check failed.");
            }
            // The feedback dialog reads the tag, the chosen rating and the hint from these extras.
            // Its title is set through setGoDialogIntentExtras.
            final Intent intent = new Intent(activity, RateUsExtraFeedbackDialogActivity.class);
            intent.putExtra("intent_extra_tag", tag);
            intent.putExtra("intent_extra_chosen_rating", rating);
            intent.putExtra("intent_extra_text_hint", activity.getString(R.string.rateUs_extraFeedback_messageHint));
            GoDialogActivity.setGoDialogIntentExtras(intent, activity.getString(R.string.rateUs_extraFeedback_title));
            activity.startActivity(intent);
            // This dialog finishes right after starting the next one, so back from the follow-up
            // dialog does not return to the star picker.
            finish();
        } else { // rating high, Google Play review necessary
            final String tag = getIntent().getStringExtra("intent_extra_tag");
            final String titleText = getString(R.string.rateUs_confirmation_title);
            final String messageText = getString(R.string.rateUs_confirmation_message);
            // only one to five stars are valid, and the dialog needs a title and a message
            if (rating < 1 || rating > 5) {
                throw new IllegalStateException("Check failed.");
            }
            // An empty title or message resource throws here, before any dialog is started.
            if (TextUtils.isEmpty(titleText)) {
                throw new IllegalStateException("Check failed.");
            }
            if (TextUtils.isEmpty(messageText)) {
                throw new IllegalStateException("Check failed.");
            }
            // These extras match what PlayStoreConfirmationDialog reads: its message text, its
            // rating (1 if absent) and the tag it passes on to EventLogger.
            final Intent intent = new Intent(activity, PlayStoreConfirmationDialog.class);
            intent.putExtra("intent_extra_tag", tag);
            intent.putExtra("intent_extra_message_text", messageText);
            intent.putExtra("intent_extra_rating", rating);
            GoDialogActivity.setGoDialogIntentExtras(intent, titleText);
            activity.startActivity(intent);
            finish();
        }
    }

    /**
     * The five star handlers ignore the clicked view and differ only in the fixed rating they
     * pass.
     */
    private void onStarOneClicked(@NonNull final Activity activity,
                                  final int ratingNeededForInApp, @Nullable final View view) {
        onRatingChosen(activity, 1, ratingNeededForInApp);
    }

    private void onStarTwoClicked(@NonNull final Activity activity,
                                  final int ratingNeededForInApp, @Nullable final View view) {
        onRatingChosen(activity, 2, ratingNeededForInApp);
    }

    private void onStarThreeClicked(@NonNull final Activity activity,
                                    final int ratingNeededForInApp, @Nullable final View view) {
        onRatingChosen(activity, 3, ratingNeededForInApp);
    }

    private void onStarFourClicked(@NonNull final Activity activity,
                                   final int ratingNeededForInApp, @Nullable final View view) {
        onRatingChosen(activity, 4, ratingNeededForInApp);
    }

    private void onStarFiveClicked(@NonNull final Activity activity,
                                   final int ratingNeededForInApp, @Nullable final View view) {
        onRatingChosen(activity, 5, ratingNeededForInApp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back is treated like "Remind me later": queued callbacks are cleared and a postponement
        // is logged. dismissed is not set on this path.
        handler.removeCallbacksAndMessages(null);

        EventLogger.postponeRating(getIntent().getStringExtra(
                "intent_extra_tag"),
                null, null);
    }

    @MainThread
    @Override
    public void onStop() {
        super.onStop();

        // Callbacks are cleared on both stop and destroy, so nothing queued runs once the dialog
        // is no longer visible.
        handler.removeCallbacksAndMessages(null);
    }

    @MainThread
    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }
}
