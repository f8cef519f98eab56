/*
 * Asks whether to share the device phonebook with the server and uploads the contacts if the user
 * agrees. Yes goes through uploadPhonebookWithPermission. If READ_CONTACTS is already granted, it
 * starts PhonebookUploader and finishes with RESULT_OK. Otherwise it requests the permission with
 * code 131, sometimes after an explanation dialog, and onRequestPermissionsResult then either
 * uploads or sends "UAPD" and finishes with RESULT_CANCELED. No also sends "UAPD".
 * PhonebookUploader runs in the background, reads the name and number of each phone row and sends
 * them all in one "UAP" command.
 */
package im.twogo.godroid.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.GoApplication;
import app.commands.CommandSender;
import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import java.util.LinkedList;
import java.util.List;

public class PhonebookAddDialogActivity extends GoAlertDialogActivity {

    /**
     * The constructor is private, so only the enclosing activity creates uploaders.
     */
    public static class PhonebookUploader extends AsyncTask<Void, Void, Void> {

        /**
         * The column order matters: doInBackground reads index 1 as the display name and index 2
         * as the number, and _ID at index 0 is not read.
         */
        public String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        private PhonebookUploader() {
        }

        @Override
        public Void doInBackground(final Void... args) {
            final List<String> args2 = new LinkedList<>();
            final Cursor cursor = GoApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // A null cursor ends the task without sending anything. An empty phonebook still sends
            // "UAP", with no arguments.
            if (cursor != null) {
                try {
                    for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
                        // Each entry is the name, then CommandSender.escapeChar, then the number.
                        // Phone.CONTENT_URI has one row per phone number, so a contact with two
                        // numbers yields two entries.
                        args2.add(cursor.getString(1) + CommandSender.escapeChar + cursor.getString(2));
                    }
                } finally {
                    // Closing the cursor in finally releases it even if reading a row throws.
                    cursor.close();
                }
            } else {
                return null;
            }
            // The list is copied into an array to fit the varargs parameter of CommandSender.send.
            final String[] strings = new String[args2.size()];
            args2.toArray(strings);
            CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, "UAP", strings);
            return null;
        }
    }

    public static void startPhonebookAddDialogActivity(final Context context) {
        final String dialogTitle = GoApplication.getInstance().getString(R.string.add_phonebook_title);
        final String dialogMessage = GoApplication.getInstance().getString(R.string.add_phonebook_message);
        final String positiveButtonText = GoApplication.getInstance().getString(R.string.general_yes);
        final String negativeButtonText = GoApplication.getInstance().getString(R.string.general_no);
        final Intent intent = new Intent(context, PhonebookAddDialogActivity.class);
        setGoAlertDialogIntentExtras(intent, dialogTitle, dialogMessage, positiveButtonText, negativeButtonText, null, false);
        context.startActivity(intent);
    }

    private void uploadPhonebookWithPermission() {
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_CONTACTS)) {
                // Explain why contacts access is needed, then ask for it.
                final String explainer = getString(R.string.permission_readContacts_preExplainer);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A null title shows the explanation as a message-only dialog.
                builder.setTitle(null);
                builder.setMessage(explainer);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 131 must match the check in onRequestPermissionsResult, or
                        // the answer is ignored.
                        ActivityCompat.requestPermissions(PhonebookAddDialogActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS}, 131);
                    }
                });
                builder.show();
            } else {
                // Contact permissions have not been granted yet. Request them directly.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 131);
            }
        } else {
            // The upload continues in the background after this activity finishes.
            new PhonebookUploader().execute();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked() {

        // Declining here sends the same "UAPD" command that a refused permission sends.
        CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, "UAPD");
        super.onNegativeButtonClicked();
    }

    @Override
    public void onPositiveButtonClicked() {

        uploadPhonebookWithPermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are left to the base class.
        if (requestCode == 131) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Start the upload
                new PhonebookUploader().execute();
                setResult(RESULT_OK);
                finish();
            } else {
                // The user refused contacts access.
                CommandSender.send(ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.ALERT, "UAPD");
                setResult(RESULT_CANCELED);
                finish();
            }
        }

    }
}
