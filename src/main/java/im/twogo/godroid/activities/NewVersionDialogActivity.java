/*
 * Asks the user to update to a newer client version, using GoAlertDialogActivity's yes/no dialog.
 * The static starter builds the title, message and button labels and puts the latest version and
 * download URL into intent extras. onCreate reads them back and works out whether the device has a
 * Google account. Yes opens a store page when there is an account and the download URL otherwise.
 * Both buttons save latestVersion under "latest_client_version" before handing control to the base
 * class.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.core.GoApplication;

import app.core2.AppPrefs;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;

public class NewVersionDialogActivity extends GoAlertDialogActivity {

    public static final String EXTRA_LATEST_VERSION = "extra_latest_version";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    public boolean hasGoogleAccount;
    public String latestVersion;
    public String downloadUrl;

    public static void startNewVersionDialogActivity(final Context context, final String dialogMessage, final String latestVersion, final String downloadUrl) {
        final String dialogTitle = context.getString(R.string.new_version_dialog_title);
        // A null or empty dialogMessage falls back to the standard message resource, formatted
        // with latestVersion.
        final String finalDialogMessage = AppUtils2.isNotEmpty(dialogMessage) ? dialogMessage : context.getString(R.string.new_version_dialog_message, latestVersion);
        final String positiveButtonText = GoApplication.getInstance().getString(R.string.general_yes);
        final String negativeButtonText = GoApplication.getInstance().getString(R.string.general_no);
        final Intent intent = new Intent(context, NewVersionDialogActivity.class);
        intent.putExtra(EXTRA_LATEST_VERSION, latestVersion);
        intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        setGoAlertDialogIntentExtras(intent, dialogTitle, finalDialogMessage, positiveButtonText, negativeButtonText, null, false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Accounts are looked up only when GET_ACCOUNTS is granted. Without it the flag stays
        // false and Yes opens downloadUrl instead of the store.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            hasGoogleAccount = AppUtils2.hasGoogleAccount();
        } else {
            hasGoogleAccount = false;
        }

        latestVersion = getIntent().getStringExtra(EXTRA_LATEST_VERSION);
        downloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);

    }

    @Override
    public void onNegativeButtonClicked() {
        // Declining saves the offered version in the same preference that accepting writes.
        AppPrefs.putString("latest_client_version", latestVersion);
        super.onNegativeButtonClicked();
    }

    @Override
    public void onPositiveButtonClicked() {

        if (hasGoogleAccount) {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.chatter"));
            // NEW_TASK starts the store or browser screen in its own task rather than on top of
            // this dialog.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }

        // The version is saved after the viewer is launched, and the base class handles the click
        // afterwards.
        AppPrefs.putString("latest_client_version", latestVersion);
        super.onPositiveButtonClicked();

    }

}
