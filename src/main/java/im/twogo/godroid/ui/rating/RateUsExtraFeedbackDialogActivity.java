/*
 * Collects optional written feedback for a star rating that arrives in the launching intent.
 * Submit sends the rating and the text through EventLogger.submitRating. Cancel and back log a
 * postponement instead. The typed text is put into the saved-instance bundle and restored when the
 * activity is recreated. Cancel, back and a valid submit all require a non-null "intent_extra_tag"
 * extra and throw NullPointerException when it is missing.
 */
package im.twogo.godroid.ui.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.commands.EventLogger;
import im.twogo.godroid.activities.GoDialogActivity;
import im.twogo.gomatch.R;

import java.util.Objects;

/**
 * This dialog lets the user provide extra written feedback along with their star rating.
 */
public final class RateUsExtraFeedbackDialogActivity extends GoDialogActivity {

    /**
     * Bundle key under which the unsent feedback text survives activity recreation.
     */
    private static final String SAVED_INSTANCE_STATE_FEEDBACK = "saved_state_feedback";

    // Views
    public EditText feedbackEditText;
    public Button cancelButton;
    public Button submitButton;

    // Misc
    @Nullable public Integer chosenRating = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content
        final View contentView = setScreenContent(R.layout.rate_us_extra_feedback_dialog_view);

        // Chosen rating
        final Intent intent = getIntent();
        // This replaces the field's initial 0. A missing extra yields 1, so submit then sends a
        // one-star rating.
        chosenRating = intent.getIntExtra("intent_extra_chosen_rating", 1);

        // Restore text if any
        final String savedFeedback;
        // On first creation there is nothing to restore; after recreation the previously typed
        // text is put back into the field.
        if (savedInstanceState == null) {
            savedFeedback = null;
        } else {
            savedFeedback = savedInstanceState.getString(SAVED_INSTANCE_STATE_FEEDBACK);
        }

        // Find Views
        feedbackEditText = contentView.findViewById(R.id.rateUsExtraFeedback_editTextView);
        cancelButton = contentView.findViewById(R.id.rateUsExtraFeedback_cancel);
        submitButton = contentView.findViewById(R.id.rateUsExtraFeedback_submit);

        // Fill EditText
        if (feedbackEditText != null) {
            feedbackEditText.setText(savedFeedback);
        }
        if (feedbackEditText != null) {
            feedbackEditText.setHint(getIntent().getStringExtra("intent_extra_text_hint"));
        }

        // Set click listeners for buttons
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onCancelClicked(RateUsExtraFeedbackDialogActivity.this, v));
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(v -> onSubmitClicked(RateUsExtraFeedbackDialogActivity.this, v));
        }
    }

    @MainThread
    private void onCancelClicked(@NonNull final Activity activity, @NonNull final View view) {
        final String tag = getIntent().getStringExtra("intent_extra_tag");
        Objects.requireNonNull(tag);
        EventLogger.postponeRating(tag, null, null);
        finish();
    }

    @MainThread
    private void onSubmitClicked(@NonNull final Activity activity, @NonNull final View view) {
        final Number rating = chosenRating;

        // Ratings outside 1 to 5 close the dialog without logging anything. For example, 0 or 6
        // finishes silently, and no postponement is logged either.
        if (rating == null || (rating.intValue() <= 0 || rating.intValue() > 5)) {
            finish();
            return;
        }

        final String message;
        if (feedbackEditText != null) {
            // Whatever is in the field is sent as typed, including an empty string when the user
            // wrote nothing.
            message = feedbackEditText.getText() == null ? null : feedbackEditText.getText().toString();
        } else {
            message = null;
        }

        final String tag = getIntent().getStringExtra("intent_extra_tag");
        // Runs only after the rating check, so an out-of-range rating finishes without touching
        // the tag.
        Objects.requireNonNull(tag);
        EventLogger.submitRating(tag, rating.intValue(), message, null, null);

        finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        final String userInput;
        // The text is stored as null when the field is absent, which restores as an empty field.
        if (feedbackEditText == null || feedbackEditText.getText() == null) {
            userInput = null;
        } else {
            userInput = feedbackEditText.getText().toString();
        }
        outState.putString(SAVED_INSTANCE_STATE_FEEDBACK, userInput);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel. The tag check runs after super.onBackPressed(), so the
        // activity is already finishing if it throws.
        super.onBackPressed();

        final String tag = getIntent().getStringExtra("intent_extra_tag");
        Objects.requireNonNull(tag);
        EventLogger.postponeRating(tag, null, null);
    }
}
