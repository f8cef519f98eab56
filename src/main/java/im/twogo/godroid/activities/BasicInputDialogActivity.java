/*
 * Shows a dialog-style screen that asks for one piece of text and hands it back to the launching
 * activity. Callers pack the message, button labels, input type, length limit, default text and a
 * pass-through Bundle into Intent extras with setBasicInputDialogIntentExtras, usually through
 * startBasicInputDialogActivity. onCreate reads those extras back and applies them to the views.
 * The positive button returns RESULT_OK with the typed text plus the caller's Bundle entries,
 * while the negative button and Back return RESULT_CANCELED. Text typed so far is kept across
 * recreation through onSaveInstanceState, and on the next onCreate it takes precedence over the
 * default text.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core2.AppUtils2;

import im.twogo.gomatch.R;

import views.FormattingTextView;

/**
 * The title extra is written by GoDialogActivity's helper and is never read by this class, which
 * adds only the message, input field, buttons and result handling.
 */
public class BasicInputDialogActivity
        extends GoDialogActivity
{
    /**
     * The text to set as the dialog's message.
     * <p>TYPE: {@link #String String}</p>
     */
    public static final String DIALOG_MESSAGE = "dialog_message";
    /**
     * Default input text.
     * <p>TYPE: {@link #String String}</p>
     */
    public static final String DIALOG_DEFAULT_ENTERED_TEXT = "dialog_default_entered_text";
    /**
     * Input type like {@link android.text.InputType#TYPE_CLASS_NUMBER}
     * or {@link android.text.InputType#TYPE_CLASS_TEXT}
     * <p>TYPE: {@link #int int}</p>
     */
    public static final String DIALOG_INPUT_TYPE = "dialog_input_type";
    /**
     * Maximum number of inputted characters.
     * <p>TYPE: {@link #int int}</p>
     */
    public static final String DIALOG_MAX_CHARS = "dialog_max_chars";
    /**
     * A bundle of custom extras from the calling activity. Its entries are
     * added to the dialog's result Intent.
     * <p>TYPE: {@link #Bundle Bundle}</p>
     */
    public static final String DIALOG_BUNDLE_EXTRA = "dialog_bundle_extra";
    /**
     * The text to display on the positive button.
     * <p>TYPE: {@link #String String}</p>
     */
    public static final String DIALOG_POSITIVE_BUTTON_TEXT = "dialog_positive_button_text";
    /**
     * The text to display on the negative button.
     * <p>TYPE: {@link #String String}</p>
     */
    public static final String DIALOG_NEGATIVE_BUTTON_TEXT = "dialog_negative_button_text";

    /**
     * Text the user entered upon dismissing the dialog.
     * <p>TYPE: {@link #String String}</p>
     */
    public static final String RESULT_ENTERED_TEXT = "result_entered_text";

    /**
     * The EditText this dialog will display.
     */
    public EditText inputEditText;
    /**
     * The TextView where the message is displayed.
     */
    public FormattingTextView messageView;

    /**
     * The custom positive button
     */
    public Button positiveButton;

    /**
     * The custom negative button
     */
    public Button negativeButton;

    /**
     * The text to display on the positiveButton
     */
    public String positiveText;

    /**
     * The text to display on the negativeButton
     */
    public String negativeText;

    /**
     * The extra to save the user's text during a screen rotation.
     */
    public final static String SAVED_STATE_ENTERED_TEXT = "input_entered_text";
    /**
     * Text the user wishes to edit, or text they chose in a previous
     * reload.
     */
    public String userEnteredText;
    /**
     * Default text shown to user when the dialog is loading.
     * Only used on first load of activity and becomes superfluous if
     * the user has already inputted there own text (i.e. on rotate).
     */
    public String defaultEnteredText;
    /**
     * The message displayed to the user.
     */
    public String message;

    /**
     * The input type of the EditText
     */
    public int inputType;
    /**
     * Maximum number of characters to accept into the input EditText.
     */
    public int maxChars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setScreenContent returns the inflated basic_input_view layout, and the four views below
        // are looked up inside it. The layout must contain all four ids, or the matching field
        // stays null.
        View baseLayout = setScreenContent(R.layout.basic_input_view);
        this.messageView = (FormattingTextView) baseLayout.findViewById(R.id.go_alert_message);
        this.positiveButton = (Button) baseLayout.findViewById(R.id.go_alert_positive_button);
        this.negativeButton = (Button) baseLayout.findViewById(R.id.go_alert_negative_button);
        this.inputEditText = (EditText) baseLayout.findViewById(R.id.input_edit);

        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            this.message = receivedIntent.getStringExtra(DIALOG_MESSAGE);
            this.positiveText = receivedIntent.getStringExtra(DIALOG_POSITIVE_BUTTON_TEXT);
            this.negativeText = receivedIntent.getStringExtra(DIALOG_NEGATIVE_BUTTON_TEXT);
            this.defaultEnteredText = receivedIntent.getStringExtra(DIALOG_DEFAULT_ENTERED_TEXT);
            // -1 means "not supplied" for both ints. The checks below then leave the EditText's
            // own length limit and input type untouched.
            this.maxChars = receivedIntent.getIntExtra(DIALOG_MAX_CHARS, -1);
            this.inputType = receivedIntent.getIntExtra(DIALOG_INPUT_TYPE, -1);
        } else {
            //nothing to display, finish activity.
            finish();
        }
        // Only a recreated activity has saved text. When that text is non-empty it is loaded
        // instead of defaultEnteredText, so a rotation keeps what the user typed rather than
        // resetting to the default.
        if(savedInstanceState != null) {
            userEnteredText = savedInstanceState.getString(SAVED_STATE_ENTERED_TEXT);
        }

        //setup the views
        messageView.setTextAndFormat(message, true, false, false, false);
        // For example, maxChars 20 installs LengthFilter(20), so typing or pasting stops at 20
        // characters. setFilters replaces any filters the layout gave the field.
        if (this.maxChars != -1) {
            this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
        // The value, such as InputType.TYPE_CLASS_NUMBER, is applied unchanged; any value other
        // than -1 is used, including 0.
        if(this.inputType != -1) {
            this.inputEditText.setInputType(inputType);
        }
        //set the edit text initial value.
        if(AppUtils2.isNotEmpty(userEnteredText)) {
            //Load user's input
            inputEditText.setText(userEnteredText);
        } else {
            //No text, load default only
            inputEditText.setText(defaultEnteredText);
        }
        // Labels come straight from the extras and are null if the caller supplied none.
        this.positiveButton.setText(positiveText);
        this.negativeButton.setText(negativeText);
    }
    /*
     * Launches the dialog for a result.
     *
     * @param activity Activity used to start the dialog.
     * @param dialogTitle Text to be used as the dialog's title.
     * @param positiveButtonText Text to be displayed on the positive button.
     * @param negativeButtonText Text to be displayed on the negative buttons.
     * @param responseCode The request code passed to onActivityResult.
     * @param extras A bundle containing extras to append to the result intent.
     */
    public static void startBasicInputDialogActivity(final Activity activity, String dialogTitle,
            String dialogMessage, String positiveButtonText, String negativeButtonText, int inputType, int maxChars,
                String defaultEnteredText,
            int responseCode, Bundle extras)
    {
        // An explicit Intent, so only this activity can receive the extras.
        Intent intent = new Intent(activity, BasicInputDialogActivity.class);
        // This is the same helper that callers building their own Intent can use, so both launch
        // paths write identical keys.
        setBasicInputDialogIntentExtras(intent, dialogTitle, dialogMessage, positiveButtonText, negativeButtonText, inputType,
                maxChars, defaultEnteredText, extras);

        // responseCode is the request code the caller's onActivityResult later receives, together
        // with RESULT_OK or RESULT_CANCELED.
        activity.startActivityForResult(intent, responseCode);
    }

    /**
     * Sets the intent's extras to launch this dialog.
     * <p><b>TYPE:</b> {@link #String String}<br>
     * Text to be used as the dialog's title.
     * <b>KEY:</b> {@link #DIALOG_TITLE_TEXT DIALOG_TITLE_TEXT}</p>
     * <p><b>TYPE:</b> {@link #String String}<br>
     * The text to set as the dialog's message.
     * <b>KEY:</b> {@link #DIALOG_MESSAGE DIALOG_MESSAGE}</p>
     * <p><b>TYPE:</b> {@link #String String}<br>
     * The text to display on the positive button.
     * <b>KEY:</b> {@link #DIALOG_POSITIVE_BUTTON_TEXT DIALOG_POSITIVE_BUTTON_TEXT}</p>
     * <p><b>TYPE:</b> {@link #String String}<br>
     * The text to display on the negative button.
     * <b>KEY:</b> {@link #DIALOG_NEGATIVE_BUTTON_TEXT DIALOG_NEGATIVE_BUTTON_TEXT}</p>
     * <p><b>TYPE:</b> {@link #String String}<br>
     * The default entered text.
     * <b>KEY:</b> {@link #DIALOG_DEFAULT_ENTERED_TEXT DIALOG_DEFAULT_ENTERED_TEXT}</p>
     * <p><b>TYPE:</b> {@link #Bundle Bundle}<br>
     * Inluded in the results of this activity. Holds a bundle of extras
     * that will be included in the result intent.
     * <b>KEY:</b> {@link #DIALOG_BUNDLE_EXTRA DIALOG_BUNDLE_EXTRA}</p>
     * @param intent The intent to add extras to.
     * @param dialogTitle Text to be used as the dialog's title.
     * @param dialogMessage The text to set as the dialog's message.
     * @param positiveButtonText Text to be displayed on the positive button.
     * @param negativeButtonText Text to be displayed on the negative buttons.
     * @param maxChars Maximum number of input characters, or -1 for no limit.
     * @param defaultEnteredText Text initially shown in the input field.
     * @param extras A bundle of extras to be returned with the result intent.
     */
    public static void setBasicInputDialogIntentExtras(Intent intent, String dialogTitle, String dialogMessage, String positiveButtonText,
            String negativeButtonText, int inputType, int maxChars, String defaultEnteredText, Bundle extras)
    {
        // The title is stored first by the parent class's helper, under a key this class does not
        // define.
        GoDialogActivity.setGoDialogIntentExtras(intent, dialogTitle);
        intent.putExtra(DIALOG_MESSAGE, dialogMessage);
        intent.putExtra(DIALOG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        intent.putExtra(DIALOG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        intent.putExtra(DIALOG_DEFAULT_ENTERED_TEXT, defaultEnteredText);
        // Both ints are always written, so callers pass -1 to keep the field's own input type or
        // length.
        intent.putExtra(DIALOG_INPUT_TYPE, inputType);
        intent.putExtra(DIALOG_MAX_CHARS, maxChars);
        // Stored untouched and read back only when the positive button is pressed. A null bundle
        // is allowed and is skipped at that point.
        intent.putExtra(DIALOG_BUNDLE_EXTRA, extras);
    }

    /**
     * Cancels without a data Intent, so the caller gets no text. The clicked View argument is
     * unused.
     */
    public void onNegativeButtonClicked(View negativeButton) {
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onPositiveButtonClicked(View positiveButton) {
        final Intent i = new Intent();
        // The text is read at click time, so it also covers a default or restored text the user
        // left unchanged.
        i.putExtra(RESULT_ENTERED_TEXT, inputEditText.getText().toString());

        // The pass-through bundle is read back from the launching Intent. Its entries are copied
        // after the entered text, so a caller key equal to RESULT_ENTERED_TEXT would replace the
        // typed text.
        final Bundle extras = getIntent().getBundleExtra(DIALOG_BUNDLE_EXTRA);
        if (extras != null) {
            i.putExtras(extras);
        }

        // The result is set before finish, which is the call that delivers it to the caller.
        this.setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the negative button.
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current text under SAVED_STATE_ENTERED_TEXT, which onCreate reads back into
        // userEnteredText.
        savedInstanceState.putString(SAVED_STATE_ENTERED_TEXT, inputEditText.getText().toString());
    }
}
