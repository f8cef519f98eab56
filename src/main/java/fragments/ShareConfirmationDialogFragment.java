/*
 * Asks the user to confirm a share download. A caller-chosen dialog id and share position are kept
 * in the arguments and passed back unchanged to the host on OK or Cancel. A checkbox shows and
 * edits the "show_share_warning_dialog" preference, but the new value is saved only when OK is
 * pressed.
 */
package fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.GoApplication;

import app.core2.AppPrefs;

import im.twogo.gomatch.R;

public class ShareConfirmationDialogFragment extends DialogFragment {

  public static final String DIALOG_ID = "dialog_id";
  public static final String SHARE_ID = "share_id";
  public static final String FRAGMENT_TAG = "AlertDialogFragment";

  public int sharePosition;
  public String dialogId;
  /**
   * The host activity, set in onAttach. Both button handlers call it without a null check.
   */
  public ShareConfirmationDialogListener listener;

  /**
   * Storing both values in the arguments lets onCreateDialog recover them when the dialog is
   * recreated.
   */
  public static ShareConfirmationDialogFragment newInstance(String dialogId, int sharePosition) {

    ShareConfirmationDialogFragment dialogFragment = new ShareConfirmationDialogFragment();

    Bundle args = new Bundle();
    args.putString(DIALOG_ID, dialogId);
    args.putInt(SHARE_ID, sharePosition);

    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    try {
      listener = (ShareConfirmationDialogListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ShareConfirmationDialogListener interface.");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Bundle args = getArguments();

    final String title = GoApplication.getInstance().getString(R.string.share_download_confirmation_dialog_title);
    final String message = GoApplication.getInstance().getString(R.string.share_download_confirmation_dialog_text);

    // Read again on every onCreateDialog, so the fields are filled before either button can be
    // clicked.
    dialogId = args.getString(DIALOG_ID);
    sharePosition = args.getInt(SHARE_ID);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder.setTitle(title);
    builder.setMessage(message);

    /**
     * Create a Checkbox to allow the User to never be asked about this specific dialog again
     */
    final CheckBox blockUser = new CheckBox(getActivity());
    // If never show = yes then checkbox is checked
    blockUser.setChecked(!AppPrefs.getBoolean("show_share_warning_dialog", true));
    // The checkbox starts checked only when the preference is false. The preference defaults to
    // true, so the first time the dialog appears the box is unchecked.
    blockUser.setText(R.string.general_show_message_again);

    builder.setView(blockUser);

    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The host is notified before the preference is written. For example, a checked box stores
        // false, and an unchecked box stores true.
        listener.onAlertDialogPositiveButtonClicked(dialogId, sharePosition);

        // Save whether user wants to never see this dialog again or not
        if (blockUser.isChecked()) {
          AppPrefs.putBoolean("show_share_warning_dialog", false);
        } else {
          AppPrefs.putBoolean("show_share_warning_dialog", true);
        }
      }
    });

    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Cancel notifies the host but leaves the preference as it was, even if the checkbox was
        // toggled.
        listener.onAlertDialogNegativeButtonClicked(dialogId, sharePosition);
      }
    });

    return builder.create();
  }

  public interface ShareConfirmationDialogListener {

    void onAlertDialogPositiveButtonClicked(String dialogId, int sharePosition);

    void onAlertDialogNegativeButtonClicked(String dialogId, int sharePosition);
  }
}
