/*
 * Shows one AlertDialog whose title, message, button labels and back-press rule arrive as intent
 * extras, then reports the user's choice as the activity result and finishes. The static starters
 * pack those extras through setGoAlertDialogIntentExtras and launch the activity, with or without
 * a request code. onCreate reads the extras back, adds only the buttons whose text is non-empty,
 * and shows the dialog. Each button, a dialog cancel and an allowed back press set a result and
 * close the activity.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;
import app.core.text.TextFormatter;

/**
 * Generic GoAlertDialog activity
 */
public class GoAlertDialogActivity extends GoActivity {

    /**
     * Intent extra keys shared by the starters, setGoAlertDialogIntentExtras and onCreate;
     * subclasses reuse the same keys.
     */
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String DIALOG_POSITIVE_BUTTON_TEXT = "dialog_positive_button_text";
    public static final String DIALOG_NEGATIVE_BUTTON_TEXT = "dialog_negative_button_text";
    public static final String DIALOG_NEUTRAL_BUTTON_TEXT = "dialog_neutral_button_text";
    public static final String DIALOG_ALLOW_BACK_PRESS = "dialog_allow_back_press";

    /**
     * Copied from DIALOG_ALLOW_BACK_PRESS in onCreate and false when that extra is missing; it
     * gates both onBackPressed and whether the dialog can be cancelled.
     */
    public boolean allowBackPress;

    /**
     * Passes null positive and negative text with the platform OK label as neutral text, so
     * onCreate shows one OK button in the negative slot that still returns RESULT_OK through
     * onNeutralButtonClicked.
     */
    public static void startGoAlertDialogActivity(Context context, String dialogTitle, String dialogMessage, boolean allowBackPress) {
        Intent intent = new Intent(context, GoAlertDialogActivity.class);
        setGoAlertDialogIntentExtras(intent, dialogTitle, dialogMessage, null, null, context.getResources().getString(android.R.string.ok), allowBackPress);
        context.startActivity(intent);
    }

    public static void startGoAlertDialogActivity(Context context, String dialogTitle, String dialogMessage, String positiveButtonText, String negativeButtonText, String neutralButtonText, boolean allowBackPress) {
        Intent intent = new Intent(context, GoAlertDialogActivity.class);
        setGoAlertDialogIntentExtras(intent, dialogTitle, dialogMessage, positiveButtonText, negativeButtonText, neutralButtonText, allowBackPress);
        context.startActivity(intent);
    }

    /**
     * Same single-OK dialog as the short starter, but the int named resultCode is passed as the
     * request code of startActivityForResult, so the caller can match the reply in its result
     * callback.
     */
    public static void startGoAlertDialogActivityForResult(Activity activity, int resultCode, String dialogTitle, String dialogMessage, boolean allowBackPress) {
        Intent intent = new Intent(activity, GoAlertDialogActivity.class);
        setGoAlertDialogIntentExtras(intent, dialogTitle, dialogMessage, null, null, activity.getResources().getString(android.R.string.ok), allowBackPress);
        activity.startActivityForResult(intent, resultCode);
    }


    public static void setGoAlertDialogIntentExtras(Intent intent, String dialogTitle, String dialogMessage, String positiveButtonText, String negativeButtonText, String neutralButtonText, boolean allowBackPress) {
        intent.putExtra(DIALOG_TITLE, dialogTitle);
        intent.putExtra(DIALOG_MESSAGE, dialogMessage);
        intent.putExtra(DIALOG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        intent.putExtra(DIALOG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        intent.putExtra(DIALOG_NEUTRAL_BUTTON_TEXT, neutralButtonText);
        intent.putExtra(DIALOG_ALLOW_BACK_PRESS, allowBackPress);
    }

    @Override
    public void onBackPressed() {
        // When back press is not allowed the event is swallowed, leaving the activity and its
        // dialog in place.
        if (allowBackPress) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        Intent intent = this.getIntent();
        String message = intent.getStringExtra(DIALOG_MESSAGE);
        String title = intent.getStringExtra(DIALOG_TITLE);
        String positiveButtonText = intent.getStringExtra(DIALOG_POSITIVE_BUTTON_TEXT);
        String negativeButtonText = intent.getStringExtra(DIALOG_NEGATIVE_BUTTON_TEXT);
        String neutralButtonText = intent.getStringExtra(DIALOG_NEUTRAL_BUTTON_TEXT);
        allowBackPress = intent.getBooleanExtra(DIALOG_ALLOW_BACK_PRESS, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(AppUtils2.formatStyledText(TextFormatter.replaceDoubleSpaces(message), true, false, false));
        // Runs when the cancelable dialog is dismissed by back or an outside touch; finishing here
        // stops the activity from lingering with no dialog on top.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // With false, back and outside touches do not dismiss the dialog, so only a button can end
        // it.
        builder.setCancelable(allowBackPress);
        if (AppUtils2.isNotEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveButtonClicked();
                }
            });
        }
        if (AppUtils2.isNotEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeButtonClicked();
                }
            });
        }
        if (AppUtils2.isNotEmpty(neutralButtonText)) {
            // The neutral slot is used only beside another button; on its own the text moves to
            // the negative slot but keeps the neutral handler, so it still returns RESULT_OK.
            if (AppUtils2.isNotEmpty(positiveButtonText) || AppUtils2.isNotEmpty(negativeButtonText)) {
                builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNeutralButtonClicked();
                    }
                });
            } else {
                // Only button shown: placed in the negative slot
                builder.setNegativeButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNeutralButtonClicked();
                    }
                });
            }
        }
        builder.show();
    }

    /**
     * Negative reports RESULT_CANCELED, the same result as a cancel or an allowed back press.
     */
    public void onNegativeButtonClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Neutral and positive both report RESULT_OK; subclasses override these to return other codes.
     */
    public void onNeutralButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onPositiveButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
