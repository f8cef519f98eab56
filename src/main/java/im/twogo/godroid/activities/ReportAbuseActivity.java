/*
 * Shows a dialog-style screen where the user picks a reason for reporting a contact, may add a
 * description, and sends the report. startActivity passes only the contact's jid string; onCreate
 * rebuilds the Jid, resolves a display name, fills the parallel reason arrays and wires the
 * buttons. The chosen position in those arrays is the shared state: the chooser dialog, the
 * restore path and onSaveInstanceState all read or write it. The report button is enabled only
 * while that position points at an entry whose id is not REPORT_INVALID_ID. report then sends an
 * "RRU" command with the jid, the reason id and the trimmed description, and closes the screen.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.DeferredSaveTask;

import app.core2.AppUtils2;
import app.core2.Jid;

/**
 * Activity for reporting abuse on contacts
 */
public final class ReportAbuseActivity extends GoDialogActivity {
  /**
   * Intent extra key: startActivity writes the jid string under it and onCreate reads it back into
   * a Jid.
   */
  public static final String EXTRA_JID = "jid";
  
  /**
   * Sentinel id for the placeholder entry, and choosing it keeps the report button disabled; of
   * the real ids below, populateReasonArrays offers only 2, 5 and 6.
   */
  public static final int REPORT_INVALID_ID = -1;
  public static final int REPORT_ID_HARASSING = 0;
  public static final int REPORT_ID_ABUSIVE = 1;
  public static final int REPORT_ID_OFFENSIVE_IMAGES = 2;
  public static final int REPORT_ID_PORN_IMAGES = 3;
  public static final int REPORT_ID_HARMING = 4;
  public static final int REPORT_ID_OTHER = 5;
  public static final int REPORT_ID_SCAMMER_HACKER = 6;
  public static final int REPORT_ID_ANNOYING = 7;
  public static final int REPORT_ID_INSULTING_THREATENING = 8;

  /**
   * Bundle keys used by onSaveInstanceState and the restore branch of onCreate.
   */
  public static final String REPORT_REASON_SAVED_STATE = "report_reason";
  public static final String REPORT_OTHER_DESCRIPTION = "other_description";

  public Button reportButton;
  public Button reportReasonSelector;
  public EditText customDescription;
  /**
   * A position in reasonStrings and reasonIds, not a reason id; for example position 2 maps to
   * REPORT_ID_SCAMMER_HACKER, which is 6.
   */
  public int reportReasonIndex;
  public Jid jid;
  public String[] reasonStrings;
  public int[] reasonIds;
  public String displayName;

  /**
   * Builds two parallel arrays of length 4, so chooser position i always pairs the label
   * reasonStrings[i] with the id reasonIds[i]; position 0 is the placeholder, so a fresh screen
   * starts with no reason chosen.
   */
  private void populateReasonArrays() {
    reasonStrings = new String[4];
    reasonIds = new int[4];
    reasonStrings[0] = getString(R.string.report_none_selected);
    reasonIds[0] = REPORT_INVALID_ID;

    reasonStrings[1] = getString(R.string.report_sending_offensive_images);
    reasonIds[1] = REPORT_ID_OFFENSIVE_IMAGES;

    reasonStrings[2] = getString(R.string.report_scamming_hacking);
    reasonIds[2] = REPORT_ID_SCAMMER_HACKER;

    reasonStrings[3] = getString(R.string.report_other);
    reasonIds[3] = REPORT_ID_OTHER;
  }

  /**
   * Creates an instance of this activity for reporting the provided contact.
   *
   * @param context Context launching the activity
   * @param jid Jid of the contact to report
   */
  public static void startActivity(Context context, Jid jid) {
    Intent reportActivity = new Intent(context, ReportAbuseActivity.class);
    // NEW_TASK lets callers that are not activities start this screen.
    reportActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    reportActivity.putExtra(ReportAbuseActivity.EXTRA_JID, jid.jid);
    context.startActivity(reportActivity);
  }

  /**
   * Dismisses the dialog and cancels this report
   *
   * @param view View calling this function
   */
  public void dismiss(@SuppressWarnings("unused") View view) {
    // Closes the screen without sending anything.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View contentView = setScreenContent(R.layout.report_abuse_view);

    reportButton = (Button) contentView.findViewById(R.id.report_abuse_report);
    Button cancelButton = (Button) contentView.findViewById(R.id.report_abuse_cancel);
    customDescription = (EditText) contentView.findViewById(R.id.report_abuse_description);

    reportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        report(v);
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss(v);
      }
    });

    setTitle(R.string.contacts_report_abuse);
    jid = new Jid(getIntent().getStringExtra(EXTRA_JID));
    // Defaults to the jid's local part and keeps it when the contact is unknown or its
    // displayNameOrJid is empty.
    displayName = jid.getLocalPart();
    ContactItem contact = ContactRepository.INSTANCE.getContact(jid);
    if(contact != null && AppUtils2.isNotEmpty(contact.displayNameOrJid())) {
      displayName = contact.displayNameOrJid();
    }

    TextView label = (TextView) contentView.findViewById(R.id.report_abuse_message);
    // Passes the same name three times as format arguments to the message string.
    label.setText(getString(R.string.contacts_report_abuse_message,displayName,displayName,displayName));
    label = (TextView) contentView.findViewById(R.id.report_abuse_username);
    label.setText(getString(R.string.contacts_report_abuse_user_is,displayName));

    // Must run before the chooser listener and the restore branch below, because both index into
    // these arrays.
    populateReasonArrays();

    reportReasonSelector = (Button) findViewById(R.id.report_abuse_type);
    // With no transformation method, the button shows the reason text exactly as set.
    reportReasonSelector.setTransformationMethod(null);
    reportReasonSelector.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ReportAbuseActivity.this,
            android.R.layout.select_dialog_singlechoice, reasonStrings);

        AlertDialog.Builder builder = new AlertDialog.Builder(ReportAbuseActivity.this);
        builder.setTitle(getString(R.string.contacts_report_abuse_title, displayName));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        // The current position preselects a row; picking position 0 resets the label and disables
        // reporting again.
        builder.setSingleChoiceItems(adapter, reportReasonIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            reportReasonIndex = which;
            if (reasonIds[reportReasonIndex] != ReportAbuseActivity.REPORT_INVALID_ID) {
              reportButton.setEnabled(true);
              reportReasonSelector.setText(reasonStrings[reportReasonIndex]);
            } else {
              reportButton.setEnabled(false);
              reportReasonSelector.setText(R.string.contacts_report_choose);
            }
            dialog.dismiss();
          }
        });
        builder.show();
      }
    });

    // Fresh start: placeholder selected, empty description, report disabled until a real reason is
    // picked.
    if (savedInstanceState == null) {
      reportReasonIndex = 0;
      customDescription.setText("");
      reportReasonSelector.setText(R.string.contacts_report_choose);
      reportButton.setEnabled(false);
    } else {
      // A restored position goes through the same enable check that the chooser applies.
      reportReasonIndex = savedInstanceState.getInt(REPORT_REASON_SAVED_STATE);
      customDescription.setText(savedInstanceState.getString(REPORT_OTHER_DESCRIPTION));
      if (reasonIds[reportReasonIndex] != REPORT_INVALID_ID) {
        reportReasonSelector.setText(reasonStrings[reportReasonIndex]);
        reportButton.setEnabled(true);
      } else {
        reportReasonSelector.setText(R.string.contacts_report_choose);
        reportButton.setEnabled(false);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the position rather than the id, so that it maps back through the same arrays after
    // recreation.
    outState.putInt(REPORT_REASON_SAVED_STATE, reportReasonIndex);
    outState.putString(REPORT_OTHER_DESCRIPTION, customDescription.getText().toString());
  }

  /**
   * Triggers the report to be processed by the server and dismisses this dialog
   *
   * @param view View calling this function
   */
  public void report(@SuppressWarnings("unused") View view) {
    // This reads the contact's name for the toast, as resolved in onCreate.
    String reason = displayName;
    Toast.makeText(this, getString(R.string.contacts_report_abuse_sending, reason),
        Toast.LENGTH_SHORT).show();
    // Trimmed, so whitespace-only input is sent as an empty string.
    String description = customDescription.getText().toString().trim();
    // Sends "RRU" with the jid string, the reason id as decimal text (for example "6") and the
    // description; the Runnable given to CommandSender sends a second "RB" command for the same
    // jid with a DeferredSaveTask over the repository.
    CommandSender.sendWithArgs(new Runnable() {
      @Override
      public void run() {
        ContactRepository repository = ContactRepository.INSTANCE;
        Jid reportedJid = jid;
        CommandSender.sendWithArgs(new DeferredSaveTask(repository, reportedJid), null,
            ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT,
            QueuedTask.TaskPriority.LOW_PRIORITY, "RB", reportedJid.jid);
      }
    }, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT,
        QueuedTask.TaskPriority.LOW_PRIORITY, "RRU", jid.jid,
        String.valueOf(reasonIds[reportReasonIndex]), description);
    // Closes at once without waiting for any server response.
    finish();
  }
}
