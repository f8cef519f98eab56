/*
 * Asks the user to turn on location services with a two-button alert. OK dismisses the dialog and
 * opens the system location settings, or the general settings screen when isIntentAvailable
 * reports nothing can handle the location intent. Cancel only dismisses.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core2.AppUtils2;

public class EnableLocationDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "EnableLocationDialogFragment";

    public static EnableLocationDialogFragment newInstance() {
        return new EnableLocationDialogFragment();
    }

    public EnableLocationDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Enable location services.")
                .setMessage("Your GPS seems to be disabled, do you want to enable it? " +
                        "At the next screen please enable your location services and GPS.\n\n" +
                        "You can disable this permanently in Settings.");

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // getActivity returns null once the fragment is no longer attached to an activity.
                // In that case the dialog is still dismissed but no settings screen is started.
                final Activity activity = getActivity();

                dismiss();

                if (activity == null) {
                    return;
                }

                // The location source screen is tried first, and the general settings intent is
                // built up front so the check below only has to swap the reference.
                Intent destination = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                final Intent fallback = new Intent(Settings.ACTION_SETTINGS);

                // Fall back to the general settings screen when the location screen can't be opened
                if (!AppUtils2.isIntentAvailable(destination)) {
                    destination = fallback;
                }

                activity.startActivity(destination);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        // Turning off cancelability means back presses and outside taps don't close the dialog, so
        // the two buttons are the only ways to leave it.
        setCancelable(false);
        return builder.create();
    }
}
