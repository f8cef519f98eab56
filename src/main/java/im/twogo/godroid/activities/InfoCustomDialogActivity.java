package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.commands.EventLogger;

/**
 * Activity for showing custom info dialogs to user.
 */
public class InfoCustomDialogActivity extends GoAlertDialogActivity {

	/*************************************************************************
	 * Class Attributes.
	 *************************************************************************/
	/** The Constant INFO_CUSTOM_MESSAGE_ID. */
	public static final String INFO_CUSTOM_MESSAGE_ID  = "message_id";


	/*************************************************************************
	 * Class Methods.
	 *************************************************************************/

	/**
	 * Sets the intent extras.
	 *
	 * @param intent the intent
	 * @param messageId the message id
	 * @param title the title
	 * @param message the message
	 * @param positiveButtonText the positive button text
	 * @param negativeButtonText the negative button text
	 */
	public static void setInfoCustomDialogIntentExtras(final Intent intent, final String messageId, final String title,
			final String message, final String positiveButtonText, final String negativeButtonText) {
		// The message id is added after the shared alert extras, under a key of its own.
		setGoAlertDialogIntentExtras(intent, title, message, positiveButtonText, negativeButtonText, null, false);
		intent.putExtra(INFO_CUSTOM_MESSAGE_ID, messageId);
	}

	/**
	 * Convenience method for starting the InfoCustomDialogActivity.
	 *
	 * @param context the context
	 * @param messageId the message id
	 * @param title the title
	 * @param message the message
	 * @param positiveButtonText the positive button text
	 * @param negativeButtonText the negative button text
	 */
	public static void startInfoCustomDialogActivity(final Context context, final String messageId, final String title,
			final String message, final String positiveButtonText, final String negativeButtonText) {
		final Intent intent = new Intent(context, InfoCustomDialogActivity.class);
		setInfoCustomDialogIntentExtras(intent, messageId, title, message, positiveButtonText, negativeButtonText);
		context.startActivity(intent);
	}



	/*************************************************************************
	 * Instance Attributes.
	 *************************************************************************/

	/** The info custom message id. */
	public String infoCustomMessageId;


	/*************************************************************************
	 * Instance Methods.
	 *************************************************************************/

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// May be null if the intent was built without setInfoCustomDialogIntentExtras.
		this.infoCustomMessageId = intent.getStringExtra(INFO_CUSTOM_MESSAGE_ID);
	}

	/**
	 * The response is logged before the base class handles the click, which may finish the
	 * activity.
	 */
	@Override
	public void onNegativeButtonClicked() {
		/* log negative response to the copy. */
		EventLogger.recordResponse(infoCustomMessageId, false);
		super.onNegativeButtonClicked();
	}

	/**
	 * Records a positive response for this message id before the base handling.
	 */
	@Override
	public void onPositiveButtonClicked() {
		/* log positive response to the copy. */
		EventLogger.recordResponse(infoCustomMessageId, true);
		super.onPositiveButtonClicked();
	}
}
