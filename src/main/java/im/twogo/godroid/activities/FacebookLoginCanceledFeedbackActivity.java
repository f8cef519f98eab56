/*
 * Shows a dialog that asks why Facebook login was canceled and reports the chosen reason through
 * FacebookLoginModel.INSTANCE. Choosing a radio option enables the submit button. The Other option
 * also shows a free-text field, whose trimmed content is sent with the report. Submit sends at
 * most one report, checking the options in the order no account, do not want, error, other, and
 * then closes the screen. Back presses are ignored, so submit is the only exit wired up here.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.button.MaterialButton;

import im.twogo.gomatch.R;

import app.core.ResourceIds;

import kotlin.text.StringsKt;

import models.login.FacebookLoginModel;

import app.core2.AppUtils2;

public final class FacebookLoginCanceledFeedbackActivity extends GoDialogActivity {

	public FacebookLoginCanceledFeedbackActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = this.setScreenContent(R.layout.activity_facebook_login_canceled_feedback);
		this.setTitle(R.string.title_activity_facebook_login_canceled);

		MaterialButton submitButton = contentView.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_submitButton);
		EditText inputText = contentView
				.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_otherInputText);

		RadioButton radioNoAccount = contentView
				.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_noFacebookAccount);
		RadioButton radioDoNotWant = contentView
				.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_doNotWantFacebookLogin);
		RadioButton radioError = contentView.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_facebookError);
		RadioButton radioOther = contentView.findViewById(ResourceIds.activityFacebookLoginCanceledFeedback_other);

		// Each listener enables submit whenever its button's checked state changes, in either
		// direction; nothing here disables it again, so once enabled it stays enabled.
		radioNoAccount.setOnCheckedChangeListener(((compoundButton, checked) -> {
			submitButton.setEnabled(true);
		}));

		radioDoNotWant.setOnCheckedChangeListener(((compoundButton, checked) -> {
			submitButton.setEnabled(true);
		}));

		radioError.setOnCheckedChangeListener(((compoundButton, checked) -> {
			submitButton.setEnabled(true);
		}));

		// Other also toggles the text field: it is visible while checked and GONE, taking no
		// layout space, once another option takes the check.
		radioOther.setOnCheckedChangeListener(((compoundButton, checked) -> {
			submitButton.setEnabled(true);
			if (checked) {
				inputText.setVisibility(View.VISIBLE);
			} else {
				inputText.setVisibility(View.GONE);
			}
		}));

		submitButton.setOnClickListener(view -> {
			if (radioNoAccount.isChecked()) {
				FacebookLoginModel.reportLoginFailure(FacebookLoginModel.INSTANCE,
						FacebookLoginModel.FailureReason.NO_FACEBOOK_ACCOUNT, null);
			} else if (radioDoNotWant.isChecked()) {
				FacebookLoginModel.reportLoginFailure(FacebookLoginModel.INSTANCE,
						FacebookLoginModel.FailureReason.DO_NOT_WANT_FACEBOOK_LOGIN, null);
			} else if (radioError.isChecked()) {
				FacebookLoginModel.reportLoginFailure(FacebookLoginModel.INSTANCE,
						FacebookLoginModel.FailureReason.ERROR_WITH_FACEBOOK_LOGIN, null);
			} else if (radioOther.isChecked()) {

				// text stays null unless the trimmed input passes AppUtils2.isNotEmpty; for
				// example, input "  slow  " is sent as "slow".
				String text = null;
				Editable editable = inputText.getText();

				if (editable != null) {
					String trimmed = StringsKt.trim(editable.toString()).toString();

					if (AppUtils2.isNotEmpty(trimmed)) {
						text = trimmed;
					}
				}

				FacebookLoginModel.INSTANCE.sendFeedbackEvent(FacebookLoginModel.FailureReason.OTHER, text);
			}

			// Runs even when no option is checked, in which case nothing is reported before
			// closing.
			finish();
		});
	}

	@Override
	public void onBackPressed() {
		// don't allow back button pressing
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
	 * context.
	 */
	public static void startActivity(Context context) {
		Intent i = new Intent(context, FacebookLoginCanceledFeedbackActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
