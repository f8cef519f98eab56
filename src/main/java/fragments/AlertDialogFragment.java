/*
 * Builds a non-cancelable alert dialog from a title, a message and button flags kept in its
 * arguments, and reports button clicks to the host with the caller's dialog id. newInstance packs
 * these values into the argument bundle. onAttach binds the host as AlertDialogListener, and
 * onCreateDialog reads the bundle back to build the dialog.
 */
package fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

  /**
   * Both callbacks receive the dialog id, so one host can tell several of these dialogs apart.
   */
  public interface AlertDialogListener {
    void onAlertDialogPositiveButtonClicked(String dialogId);
    void onAlertDialogNegativeButtonClicked(String dialogId);
  }

  public static final String FRAGMENT_TAG = "AlertDialogFragment";

  /**
   * These keys are written by newInstance and read back in onCreateDialog.
   */
  public static final String DIALOG_TITLE = "title";
  public static final String DIALOG_MESSAGE = "message";
  public static final String DIALOG_POSITIVE_BUTTON = "positive_button";
  public static final String DIALOG_NEGATIVE_BUTTON = "negative_button";
  public static final String DIALOG_ID = "dialog_id";
  public AlertDialogListener listener;
  public String dialogId;

  /**
   * Resolves both string resources through the context, then delegates to the CharSequence
   * overload.
   */
  public static AlertDialogFragment newInstance(Context context, int dialogTitleId, int dialogMessageId,
                                                boolean hasPositiveButton, boolean hasNegativeButton,
                                                String dialogId) {
    return newInstance(context.getString(dialogTitleId), context.getString(dialogMessageId),
                       hasPositiveButton, hasNegativeButton, dialogId);
  }

  public static AlertDialogFragment newInstance(CharSequence dialogTitle, CharSequence dialogMessage,
                                                boolean hasPositiveButton, boolean hasNegativeButton,
                                                String dialogId) {
    AlertDialogFragment fragment = new AlertDialogFragment();
    Bundle args = new Bundle();
    args.putCharSequence(DIALOG_TITLE, dialogTitle);
    args.putCharSequence(DIALOG_MESSAGE, dialogMessage);
    args.putBoolean(DIALOG_POSITIVE_BUTTON, hasPositiveButton);
    args.putBoolean(DIALOG_NEGATIVE_BUTTON, hasNegativeButton);
    args.putString(DIALOG_ID, dialogId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host must implement AlertDialogListener, or attaching fails with a message naming the
      // context.
      listener = (AlertDialogListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement AlertDialogListener interface.");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    CharSequence title = args.getCharSequence(DIALOG_TITLE);
    CharSequence message = args.getCharSequence(DIALOG_MESSAGE);
    boolean hasPositiveButton = args.getBoolean(DIALOG_POSITIVE_BUTTON);
    boolean hasNegativeButton = args.getBoolean(DIALOG_NEGATIVE_BUTTON);
    // The id is read again from the arguments each time the dialog is built, so clicks report the
    // id given to newInstance.
    dialogId = args.getString(DIALOG_ID);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    if (hasPositiveButton) {
      alertDialogBuilder.setPositiveButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  listener.onAlertDialogPositiveButtonClicked(dialogId);
                }
              });
    }
    if (hasNegativeButton) {
      alertDialogBuilder.setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  listener.onAlertDialogNegativeButtonClicked(dialogId);
                }
              });
    }
    // With both flags false, an OK button with no listener is still added. The dialog is not
    // cancelable, so without a button it could not be closed.
    if (!hasPositiveButton && !hasNegativeButton) {
      alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
    }

    // Back presses and outside touches do not dismiss the dialog, so only its buttons close it.
    setCancelable(false);
    return alertDialogBuilder.create();
  }
}
