/*
 * Shows a progress dialog with an optional title and message, which back presses and outside taps
 * don't close. The factory methods turn resource ids into strings, with -1 meaning none, and store
 * only the non-null ones as arguments. onCreateDialog then applies each one that
 * AppUtils2.isNotEmpty accepts. A host implementing LoadingDialogListener is told when the dialog
 * is cancelled, and other hosts get no callback.
 */
package fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core2.AppUtils2;

public class LoadingDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "LoadingDialogFragment";

    public static final String DIALOG_TITLE = "title";
    public static final String DIALOG_MESSAGE = "message";

    public LoadingDialogListener listener;
    public ProgressDialog progressDialog;

    public interface LoadingDialogListener {
        void onLoadingDialogBackPressed();
    }

    public static LoadingDialogFragment newInstance(Context context, int titleId, int messageId) {

        String title = null;
        String message = null;

        // Example: newInstance(context, -1, messageId) gives a dialog with no title and only a
        // message.
        if (titleId != -1) {
            title = context.getString(titleId);
        }

        if (messageId != -1) {
            message = context.getString(messageId);
        }

        return newInstance(title, message);
    }

    public static LoadingDialogFragment newInstance(String title, String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        if (title != null) {
            args.putString(DIALOG_TITLE, title);
        }

        if (message != null) {
            args.putString(DIALOG_MESSAGE, message);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement the interface leaves listener null, which onCancel
            // checks before calling it.
            this.listener = (LoadingDialogListener) context;
        } catch (ClassCastException cce) {
            // Do nothing
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if(listener != null) {
            listener.onLoadingDialogBackPressed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // A title or message left out by newInstance is absent from the arguments and reads as
        // null here, so it is not applied.
        String title = arguments.getString(DIALOG_TITLE);
        String message = arguments.getString(DIALOG_MESSAGE);

        progressDialog = new ProgressDialog(getActivity());

        if (AppUtils2.isNotEmpty(title)) {
            progressDialog.setTitle(title);
        }

        if (AppUtils2.isNotEmpty(message)) {
            progressDialog.setMessage(message);
        }

        // Both calls keep back presses and outside taps from closing the dialog, so it stays up
        // until it is dismissed in code.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }
}
