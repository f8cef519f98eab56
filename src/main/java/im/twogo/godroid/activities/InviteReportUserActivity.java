package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.commands.CommandSender;
import app.commands.QueuedTask;

import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import app.chat.ContactRepository;

import app.core2.AppUtils2;
import app.core2.Jid;

/**
 * Activity used for reporting a user from the invite dialog.
 */
public class InviteReportUserActivity extends GoDialogActivity {

	//--------------------------------------------------------------------------
	// Report reason constants
	//--------------------------------------------------------------------------

	/** Report ID: Annoying/Pushy. */
	public static final int REPORT_ID_ANNYOING           = 0;

	/** Report ID: Porn. */
	public static final int REPORT_ID_PORN_PHOTO         = 1;

	/** Report ID: Offensive status message. */
	public static final int REPORT_ID_OFFENSIVE_STATUS_OR_NAME = 2;

	/** Report ID: Scammer/Hacker. */
	public static final int REPORT_ID_SCAMMER_HACKER     = 3;

	/** Report ID: Not a real person. */
	public static final int REPORT_ID_FAKE_PROFILE        = 4;

	/** Report ID: Other. */
	public static final int REPORT_ID_OTHER              = 5;


	//--------------------------------------------------------------------------
	// Public constants
	//--------------------------------------------------------------------------

	/** Invalid report reason id. */
	public static final int REPORT_INVALID_ID = -1;

	/** Intent identifier: Display jid of the user to be reported. */
	public static final String DIALOG_JID = "dialog_jid";

	/** Intent identifier: Display name of the user to be reported. */
	public static final String DIALOG_DISPLAY_NAME = "dialog_display_name";

	/** Saved state identifier: Selected report reason ID. */
	public static final String DIALOG_REPORT_REASON   = "dialog_report_reason";

	/** Saved state identifier: Optional description of the report reason.*/
	public static final String DIALOG_OPTIONAL_DESCRIPTION = "dialog_optional_description";

	//--------------------------------------------------------------------------
	// Views
	//--------------------------------------------------------------------------

	/** Displays a message with instructions about why we need a report-reason. */
	public TextView messageView;

	/** Displays a note about the user to be reported. */
	public TextView postMessageView;

	/** Radio button for reporting spam/annoying behaviour. */
	public RadioButton radioAnnoying;

	/** Radio button for reporting porn/nudity. */
	public RadioButton radioPorn;

	/** Radio button for reporting an offensive status message. */
	public RadioButton radioStatus;

	/** Radio button for reporting a suspected scammer. */
	public RadioButton radioScammer;

	/** Radio button for reporting a fake profile. */
	public RadioButton radioFake;

	/** Radio button for reporting for some other reason. */
	public RadioButton radioOther;

	/** Text box for adding an optional description. */
	public EditText optionalDescription;

	/** Report button. */
	public Button reportButton;

	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------

	/** JID of user to be reported. */
	public Jid      jidToReport;

	/** Display name of user to be reported. */
	public String   displayName;

	/** the report reason. */
	public int      reportReasonId;

	/** the optional text description. */
	public String   optionalText;



	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	/**
	 * Start this activity for result.
	 *
	 * @param activity activity to return result to
	 * @param jid jid to report
	 * @param displayName display-name of user
	 * @param requestCode request code for result
	 */
	public static void startActivity(final Activity activity, final Jid jid, final String displayName, final int requestCode) {

		final Intent intent = new Intent(activity, InviteReportUserActivity.class);
		// Only the display JID string is passed; onCreate rebuilds the Jid from it.
		intent.putExtra(InviteReportUserActivity.DIALOG_JID,           jid.jid);
		intent.putExtra(InviteReportUserActivity.DIALOG_DISPLAY_NAME,  displayName);
		// Returns RESULT_OK after a report, or RESULT_CANCELED from dismiss.
		activity.startActivityForResult(intent, requestCode);

	}



	//--------------------------------------------------------------------------
	// Actions
	//--------------------------------------------------------------------------

	/**
	 * Dismiss the dialog and return CANCELED result.
	 *
	 * @param view the clicked view
	 */
	public void dismiss(final View view) {
		setResult(RESULT_CANCELED);
		finish();
	}



	//--------------------------------------------------------------------------
	// Events
	//--------------------------------------------------------------------------

	@Override
	public void onCreate(final Bundle savedState) {

		super.onCreate(savedState);

		final View parentView = setScreenContent(R.layout.invite_report_user_view);

		messageView     = (TextView)   parentView.findViewById(R.id.report_abuse_message);
		postMessageView = (TextView)    parentView.findViewById(R.id.report_abuse_notice);
		radioAnnoying   = (RadioButton)parentView.findViewById(R.id.radio_annoying);
		radioPorn       = (RadioButton)parentView.findViewById(R.id.radio_porn);
		radioStatus     = (RadioButton)parentView.findViewById(R.id.radio_status);
		radioScammer    = (RadioButton)parentView.findViewById(R.id.radio_scammer);
		radioFake        = (RadioButton)parentView.findViewById(R.id.radio_fake);
		radioOther      = (RadioButton)parentView.findViewById(R.id.radio_other);
		optionalDescription = (EditText)  parentView.findViewById(R.id.report_abuse_description);
		reportButton    = (Button)     parentView.findViewById(R.id.report_abuse_report);

		setTitle(R.string.invite_profile_report_user_title);

		if(savedState == null) {
			/* first launch: read information from the intent */
			jidToReport         = new Jid(getIntent().getStringExtra(DIALOG_JID));
			displayName         = getIntent().getStringExtra(DIALOG_DISPLAY_NAME);
			reportReasonId      = REPORT_INVALID_ID;
			optionalText        = "";
		} else {
			/* restore values from saved state. */
			jidToReport         = new Jid(savedState.getString(DIALOG_JID));
			displayName         = savedState.getString(DIALOG_DISPLAY_NAME);
			// A saved reason restores the checked radio and the enabled button in the switch
			// below.
			reportReasonId      = savedState.getInt(   DIALOG_REPORT_REASON);
			optionalText        = savedState.getString(DIALOG_OPTIONAL_DESCRIPTION);
		}

		final String message = getString(R.string.invite_profile_report_reasons_message);
		messageView.setText(message);
		optionalDescription.setText(optionalText);

		// Stays disabled unless a valid reason is restored; REPORT_INVALID_ID falls to the default
		// case.
		reportButton.setEnabled(false);

		final String postDisplayNameText = getString(R.string.invite_profile_report_reasons_note, displayName);
		postMessageView.setText(postDisplayNameText);

		switch (reportReasonId) {
		case REPORT_ID_ANNYOING:
			optionalDescription.setVisibility(View.GONE);

			radioAnnoying.setChecked(true);
			reportButton.setEnabled(true);
			break;

		case REPORT_ID_PORN_PHOTO:
			optionalDescription.setVisibility(View.GONE);

			radioPorn.setChecked(true);
			reportButton.setEnabled(true);
			break;

		case REPORT_ID_OFFENSIVE_STATUS_OR_NAME:
			optionalDescription.setVisibility(View.GONE);

			radioStatus.setChecked(true);
			reportButton.setEnabled(true);
			break;

		case REPORT_ID_SCAMMER_HACKER:
			optionalDescription.setVisibility(View.GONE);

			radioScammer.setChecked(true);
			reportButton.setEnabled(true);
			break;

		case REPORT_ID_FAKE_PROFILE:
			optionalDescription.setVisibility(View.GONE);

			radioFake.setChecked(true);
			reportButton.setEnabled(true);
			break;

		case REPORT_ID_OTHER:
			optionalDescription.setVisibility(View.VISIBLE);

			radioOther.setChecked(true);
			reportButton.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The current text is saved from the view, not optionalText, so edits survive a
		// recreation.
		outState.putString(DIALOG_JID,    jidToReport.jid);
		outState.putString(DIALOG_DISPLAY_NAME, displayName);
		outState.putInt(DIALOG_REPORT_REASON, reportReasonId);
		// Saved so the description can be put back into the text box after recreation.
		outState.putString(DIALOG_OPTIONAL_DESCRIPTION, optionalDescription.getText().toString());
	}

	/**
	 * Update selected report-reason.
	 * @param v the radio button that was clicked.
	 */
	public void onRadioButtonClicked(final View v) {

		final boolean checked = ((RadioButton) v).isChecked();

		// Only the checked state acts; an unchecked event leaves the reason unchanged.
		switch (v.getId()) {
		case R.id.radio_annoying:
			if (checked) {
				reportReasonId = REPORT_ID_ANNYOING;
				optionalDescription.setVisibility(View.GONE);
				reportButton.setEnabled(true);
			}
			break;
		case R.id.radio_porn:
			if (checked) {
				reportReasonId = REPORT_ID_PORN_PHOTO;
				optionalDescription.setVisibility(View.GONE);
				reportButton.setEnabled(true);
			}
			break;
		case R.id.radio_status:
			if (checked) {
				reportReasonId = REPORT_ID_OFFENSIVE_STATUS_OR_NAME;
				optionalDescription.setVisibility(View.GONE);
				reportButton.setEnabled(true);
			}
			break;
		case R.id.radio_scammer:
			if (checked) {
				reportReasonId = REPORT_ID_SCAMMER_HACKER;
				optionalDescription.setVisibility(View.GONE);
				reportButton.setEnabled(true);
			}
			break;
		case R.id.radio_fake:
			if (checked) {
				reportReasonId = REPORT_ID_FAKE_PROFILE;
				optionalDescription.setVisibility(View.GONE);
				reportButton.setEnabled(true);
			}
			break;
		case R.id.radio_other:
			if (checked) {
				reportReasonId = REPORT_ID_OTHER;
				// Only "other" shows the free-text description box.
				optionalDescription.setVisibility(View.VISIBLE);
				reportButton.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Perform the abuse reporting cycle.
	 *
	 * @param view the {@link android.widget.Button}
	 */
	public void report(final View view) {
		final QueuedTask.TaskPriority priority = QueuedTask.TaskPriority.LOW_PRIORITY;
		final CommandSender.ResponseMode responseMode = CommandSender.ResponseMode.ALERT;
		final ConnectionManager.LoginState loginState = ConnectionManager.LoginState.LOGGED_IN;

		final Jid declineJid = jidToReport;
		final int reason = reportReasonId;
		final Runnable declineTask = new Runnable() {
			@Override
			public void run() {
				// Runs as the command's completion task, removing the reported user from contacts.
				ContactRepository.INSTANCE.removeContactAsync(declineJid);
			}
		};

		/* If a bundled report-reason, use that. Else pass in the text description. */
		if (reportReasonId != REPORT_INVALID_ID && reportReasonId != REPORT_ID_OTHER) {
			CommandSender.sendWithArgs(declineTask, null, loginState, responseMode, priority, "RFRRP",
					declineJid.getLocalPart(), "" + reason
					);
		}
		else if (this.reportReasonId == REPORT_ID_OTHER) {
			final String textDescription = optionalDescription.getText().toString();
			// An empty description is sent as "", never null.
			final String optionalDescription = AppUtils2.isNotEmpty(textDescription) ? textDescription : "";

			CommandSender.sendWithArgs(declineTask, null, loginState, responseMode, priority, "RFRRP",
					declineJid.getLocalPart(), "" + reason, optionalDescription
					);
		}

		// With an invalid reason no command is sent, yet the result is still RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

}
