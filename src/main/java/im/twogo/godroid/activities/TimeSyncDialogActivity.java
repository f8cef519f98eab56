package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.twogo.gomatch.R;

/**
 * The activity for the dialog asking user to sync time.
 * 
 */
public class TimeSyncDialogActivity extends GoAlertDialogActivity
{
    /**
     * Start the activity.
     * 
     * @param context The host context.
     */
    public static void startTimeSyncDialogActivity(Context context)
    {
        String message = context.getString(R.string.time_check_message);
        String title = context.getString(R.string.time_check_title);
        String positiveButtonText = GoApplication.getInstance().getString(R.string.time_check_button);

        Intent intent = new Intent(context, TimeSyncDialogActivity.class);
        GoAlertDialogActivity.setGoAlertDialogIntentExtras(intent, title, message, positiveButtonText, null, null,
                                                           false);
        context.startActivity(intent);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The flag is stored as soon as the dialog is created, whatever button is pressed later.
        AppPrefs.putBoolean("dont_show_time_descrepancy", true);
    }

    /**
     * Tries to start the native time setting activity if available.
     * 
     * @see GoAlertDialogActivity#onPositiveButtonClicked()
     */
    @Override
    public void onPositiveButtonClicked()
    {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // Tries date settings first, then general settings. A SecurityException on either is
        // reported to Crashlytics and the next option is tried. The dialog always closes through
        // super.onPositiveButtonClicked.
        if (AppUtils2.isIntentAvailable(intent))
        {
            try
            {
                startActivity(intent);
                super.onPositiveButtonClicked();
                return;
            }
            catch (SecurityException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        intent = new Intent(Settings.ACTION_SETTINGS);
        if (AppUtils2.isIntentAvailable(intent))
        {
            try
            {
                startActivity(intent);
                super.onPositiveButtonClicked();
                return;
            }
            catch (SecurityException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onPositiveButtonClicked();
    }
}
