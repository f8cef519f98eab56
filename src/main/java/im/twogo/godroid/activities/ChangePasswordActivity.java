/*
 * Lets the user change their password using three validator fields: old, new and confirm. onCreate
 * compiles the stored password (lowercased) and an alphanumeric regex into Patterns, restores
 * field text and focus after recreation, and then initViews wires filters, comparisons, messages
 * and listeners. While the user types, a shared input filter strips disallowed characters,
 * lowercases the rest and caps the length at ten. The new field's validation listener adds a check
 * against insecure numeric passwords and passes the new text to the confirm field as its
 * comparison. Submitting runs validateAll, which either sends the "SPS" command, stores the new
 * password and its format, and finishes, or shows an alert with the first failing reason.
 */
package im.twogo.godroid.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.commands.CommandSender;

import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core2.AppPrefs;

import views.validator.LocalTextValidatorView;
import views.validator.ValidatorView;

public class ChangePasswordActivity extends GoActivity
{
    public static final String LOG_TAG = "ChangePasswordActivity";

    /**
     * Bundle key recording which field had focus, stored as one of the VIEW_* codes below.
     */
    public static final String STATE_FOCUSED_VIEW = "state_selected_view";

    /**
     * VIEW_NONE is both the "no field focused" value and the default when the key is missing.
     */
    public static final int VIEW_NONE = 0;
    public static final int VIEW_OLD_PASSWORD = 1;
    public static final int VIEW_NEW_PASSWORD = 2;
    public static final int VIEW_CONFIRM_PASSWORD = 3;

    /**
     * Bundle keys under which the three fields' text survives recreation.
     */
    public static final String EXTRA_OLD_PASSWORD = "extra_old_password";
    public static final String EXTRA_NEW_PASSWORD = "extra_new_password";
    public static final String EXTRA_CONFIRM_PASSWORD =
        "extra_confirm_password";

    /**
     * Used only by the new-field validation listener, which skips the numeric security check for
     * shorter input.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    /**
     * Enforced by the LengthFilter shared by all three fields, so no field holds more than 10
     * characters.
     */
    public static final int MAX_PASSWORD_LENGTH = 10;

    /**
     * Built from the stored password. It is used both by the old field's live validation and by
     * validateAll.
     */
    public Pattern currentPassword;
    /**
     * The new field validates against this pattern, and validateAll requires a full match.
     */
    public Pattern validPassword;

    public LocalTextValidatorView oldPasswordField;
    public LocalTextValidatorView newPasswordField;
    public LocalTextValidatorView confirmPasswordField;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_view);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored password is lowercased with Locale.US to match the input filter, which
        // lowercases everything typed. For example, stored "Abc123" becomes the pattern "abc123",
        // and typing "ABC123" is filtered to "abc123" and matches.
        currentPassword = Pattern.compile
        (
            AppPrefs.getString("password", "").toLowerCase(Locale.US)
        );
        validPassword = Pattern.compile
        (
            getString(R.string.general_regex_password_alphanumeric)
        );

        oldPasswordField =
            (LocalTextValidatorView) findViewById
            (
                R.id.change_password_old_password
            );
        newPasswordField =
            (LocalTextValidatorView) findViewById
            (
                R.id.change_password_new_password
            );
        confirmPasswordField =
            (LocalTextValidatorView) findViewById
            (
                R.id.change_password_confirm_password
            );
        submitButton =
            (Button) findViewById(R.id.change_password_submit);

        // Restores text only after recreation. Each getString returns null if the key was never
        // saved.
        if (savedInstanceState != null)
        {
            oldPasswordField.setText
            (
                savedInstanceState.getString(EXTRA_OLD_PASSWORD)
            );
            newPasswordField.setText
            (
                savedInstanceState.getString(EXTRA_NEW_PASSWORD)
            );
            confirmPasswordField.setText
            (
                savedInstanceState.getString(EXTRA_CONFIRM_PASSWORD)
            );

            // A missing key gives VIEW_NONE, which falls to the default branch, so no field is
            // asked for focus.
            int focusedFieldId = savedInstanceState.getInt
            (
                STATE_FOCUSED_VIEW, VIEW_NONE
            );

            switch (focusedFieldId)
            {
                case VIEW_OLD_PASSWORD:
                {
                    oldPasswordField.requestFocus();
                    break;
                }
                case VIEW_NEW_PASSWORD:
                {
                    newPasswordField.requestFocus();
                    break;
                }
                case VIEW_CONFIRM_PASSWORD:
                {
                    confirmPasswordField.requestFocus();
                    break;
                }
                default:
                {
                    // No focus, do nothing.
                    break;
                }
            }
        }

        // Filters, comparisons and listeners are attached only after any restored text has been
        // set.
        initViews();
    }

    private void initViews()
    {
        // Only this field gets its input type in code: masked text with suggestions turned off.
        oldPasswordField.setInputType
        (
              InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        );

        // Each field checks its own text against the given Pattern. The confirm field's comparison
        // is set later, from the new password.
        oldPasswordField.setComparison(currentPassword);
        newPasswordField.setComparison(validPassword);

        // Read once here and captured by the listener below.
        final String insecurePassword =
            getString(R.string.change_password_error_new_insecure);

        // Runs after the new field's own check against validPassword and adds two extra steps on
        // top of it.
        newPasswordField.setOnInputValidatedListener
        (
            new ValidatorView.OnValidationCompletedListener()
            {

                @Override
                public void onInputValidated()
                {
                    // Perform extra check for numeric passwords.
                    String rawPassword =
                        newPasswordField.getText();

                    // The numeric check is gated on length. For example, "123" keeps whatever the
                    // regex check decided, while "123456" is marked VALIDATED_FALSE with the
                    // insecure message.
                    if
                    (
                        rawPassword.length() >= MIN_PASSWORD_LENGTH
                        && isInvalidNumericPassword(rawPassword)
                    )
                    {
                        newPasswordField.setValidatedAppearance
                        (
                            ValidatorView.ValidationState.VALIDATED_FALSE,
                            insecurePassword
                        );
                    }

                    // Runs on every validation, even when the new password failed, so the confirm
                    // field always compares against the new field's current text.
                    confirmPasswordField.setComparison(rawPassword);
                }
            }
        );

        // Characters matched by this resource pattern are removed from any input by the filter
        // below.
        final Pattern invalidCharacters =
            Pattern.compile
            (
                getString(R.string.general_regex_password_invalid_alphanumeric)
            );
        // The same two filter instances are shared by all three fields. The character filter comes
        // first, so the length cap counts characters after stripping.
        InputFilter [] passwordFilter = new InputFilter[]
        {
            new InputFilter()
            {

                @Override
                public CharSequence filter
                (
                    CharSequence source,
                    int start,
                    int end,
                    Spanned dest,
                    int dstart,
                    int dend
                )
                {
                    // Only the newly inserted range source[start, end) is examined; text already
                    // in dest was filtered when it was entered.
                    Matcher matcher =
                        invalidCharacters.matcher
                        (
                            source.subSequence(start, end)
                        );
                    // The returned string replaces the inserted text. For example, pasting "AbC"
                    // inserts "abc", and any character the pattern matches is dropped.
                    return
                        matcher.replaceAll("")
                        .toLowerCase(Locale.US);
                }
            },
            new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)
        };

        // All three fields strip and lowercase input the same way, which keeps the confirm
        // equality check in validateAll consistent.
        oldPasswordField.setFilters(passwordFilter);
        newPasswordField.setFilters(passwordFilter);
        confirmPasswordField.setFilters(passwordFilter);

        // Messages the validator views show themselves when their own comparison fails.
        oldPasswordField.setLocalMessageText
        (
            getString(R.string.change_password_error_old_incorrect)
        );
        newPasswordField.setLocalMessageText
        (
            getString(R.string.change_password_error_new_incorrect)
        );
        confirmPasswordField.setLocalMessageText
        (
            getString(R.string.change_password_error_confirm_incorrect)
        );

        // Any editor action on the confirm field runs the full check, whatever its actionId.
        // Returning true consumes the action.
        confirmPasswordField.setOnEditorActionListener
        (
            new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction
                (
                    TextView v, int actionId, KeyEvent event
                )
                {
                    validateAll();
                    return true;
                }
            }
        );

        // The submit button runs the same full check.
        submitButton.setOnClickListener
        (
            new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    validateAll();
                }
            }
        );
    }

    /**
     * Takes a {@link String} and tests whether or not it is
     * a low-security numeric password.
     *
     * @param testString
     *  {@link String} to test.
     * @return<br>
     * <ul>
     * <li>true,  If the string is a numeric
     *            with one number repeated or
     *            sequential digits (both ascending and descending)</li>
     * <li>false, otherwise</li>
     * </ul>
     */
    public static boolean isInvalidNumericPassword(String testString)
    {
        // For example, "123456" and "111111" return true, while "135790" and "12a" return false.
        // The empty string also returns false, because both helpers reject fewer than two
        // characters.
        return
        (
            TextUtils.isDigitsOnly(testString)
            &&
            (
                isSequentialCharacters(testString)
                ||
                isRepeatedCharacter(testString)
            )
        );
    }

    /**
     * Takes a {@link String} and returns whether or not the string consists
     * of one character repeated.
     *
     * @param testString
     *  {@link String} to test.
     * @return<br>
     * <ul>
     * <li>true,  If all characters in the string are the same.</li>
     * <li>false, if the string is null, shorter than two characters or
     *            consists of more than one different character.</li>
     * </ul>
     */
    public static boolean isRepeatedCharacter(String testString)
    {
        // Strings of fewer than two characters never count as repeated.
        if (testString == null || testString.length() < 2)
        {
            return false;
        }
        final char firstCharacter = testString.charAt(0);

        final int MIN_INDEX = 0;
        final int MAX_INDEX = testString.length();

        // The loop also compares index 0 with itself, which always passes. For example, "7777"
        // returns true, and "7776" fails at index 3.
        for (int i = MIN_INDEX; i < MAX_INDEX; ++i)
        {
            if (testString.charAt(i) != firstCharacter)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes a {@link String} and returns whether or not its characters form
     * an ascending or descending sequence.
     *
     * @param testString
     *  {@link String} to test.
     * @return<br>
     * <ul>
     * <li>true,  If each successive character is one above the last
     *            (eg. A,B,C,D,E or 1,2,3) or each successive character is
     *            one below the last (eg. C,B,A or 3,2,1,0)</li>
     * <li>false, if the string is null or consists of less than two characters or
     *            each successive character is not as described.</li>
     * </ul>
     */
    public static boolean isSequentialCharacters(String testString)
    {
        // Strings of fewer than two characters are never sequential.
        if (testString == null || testString.length() < 2)
        {
            return false;
        }

        final int MIN_INDEX = 0;
        final int MAX_INDEX = testString.length();

        // Ascending, e.g. ABC or 123
        boolean isAscending = true;
        // Ascending pass: each character must be exactly one code unit above the previous one. For
        // example, "3456" passes, and "3457" breaks at '7'.
        int i = MIN_INDEX;
        char lastCharacter = testString.charAt(MIN_INDEX);

        while ((++i) < MAX_INDEX)
        {
            char currentCharacter = testString.charAt(i);

            if
            (
                (currentCharacter - lastCharacter) == 1
            )
            {
                lastCharacter = currentCharacter;
                continue;
            }

            isAscending = false;
            break;
        }

        // An ascending match returns early; otherwise a second, independent pass runs.
        if (isAscending)
        {
            return true;
        }

        // Descending, e.g. CBA or 321
        boolean isDescending = true;
        // The descending pass restarts from index 0, so "9876" returns true. There is no
        // wrap-around: "8901" is neither ascending nor descending, because '9' to '0' is not a
        // step of one.
        i = MIN_INDEX;
        lastCharacter = testString.charAt(MIN_INDEX);

        while ((++i) < MAX_INDEX)
        {
            char currentCharacter = testString.charAt(i);

            if
            (
                (lastCharacter - currentCharacter) == 1
            )
            {
                lastCharacter = currentCharacter;
                continue;
            }

            isDescending = false;
            break;
        }

        return isDescending;
    }

    /**
     * The checks run in a fixed order: old non-empty, old matches stored, new non-empty, new
     * matches validPassword, new not insecure numeric, confirm non-empty, confirm equals new. Only
     * the first failure is reported, through rId.
     */
    private void validateAll()
    {
        final String oldPassTest = oldPasswordField.getText();
        final String newPassTest = newPasswordField.getText();
        final String confirmPassTest = confirmPasswordField.getText();

        int rId = 0;

        // VALID is final and every branch assigns it exactly once, so a new branch that forgets to
        // assign it will not compile.
        final boolean VALID;

        if (oldPassTest.length() != 0)
        {
            if (currentPassword.matcher(oldPassTest).matches())
            {
                if (newPassTest.length() != 0)
                {
                    if (validPassword.matcher(newPassTest).matches())
                    {
                        // Unlike the new-field listener, this numeric check applies at any length.
                        if (!isInvalidNumericPassword(newPassTest))
                        {
                            if (confirmPassTest.length() != 0)
                            {
                                if (confirmPassTest.equals(newPassTest))
                                {
                                    VALID = true;
                                }
                                else
                                {
                                    VALID = false;
                                    rId = R.string.change_password_error_confirm_incorrect;
                                }
                            }
                            else
                            {
                                VALID = false;
                                rId = R.string.change_password_error_confirm_empty;
                            }
                        }
                        else
                        {
                            VALID = false;
                            rId = R.string.change_password_error_new_insecure;
                            // Besides the alert, the new field's own message is updated for this
                            // failure and the next one.
                            newPasswordField.setMessageText(getString(R.string.change_password_error_new_insecure));
                        }
                    }
                    else
                    {
                        VALID = false;
                        rId = R.string.change_password_error_new_incorrect;
                        newPasswordField.setMessageText(getString(R.string.change_password_error_new_incorrect));
                    }
                }
                else
                {
                    VALID = false;
                    rId = R.string.change_password_error_new_empty;
                }
            }
            else
            {
                VALID = false;
                rId = R.string.change_password_error_old_incorrect;
            }
        }
        else
        {
            VALID = false;
            rId = R.string.change_password_error_old_empty;
        }

        if (VALID)
        {
            // Sends the "SPS" command with the new password, passing LoginState.LOGGED_IN and
            // ResponseMode.ALERT. The local pref is overwritten right after this call returns.
            CommandSender.send
            (
                ConnectionManager.LoginState.LOGGED_IN,
                CommandSender.ResponseMode.ALERT,
                "SPS", newPassTest
            );
            // This is the pref that onCreate compiles into currentPassword on the next visit.
            AppPrefs.putString("password", newPassTest);

            // For example, "482913" stores "1" and "abc123" stores "0".
            boolean isNumberPassword =
                TextUtils.isDigitsOnly(newPassTest);

            AppPrefs.putString("password_format",
                isNumberPassword ? "1" : "0");

            Toast.makeText
            (
                this, R.string.change_password_toast, Toast.LENGTH_SHORT
            ).show();
            finish();
        }
        else
        {
            // On failure an alert shows the first failing reason. Its OK button has no listener
            // and only dismisses the alert, leaving the fields as typed.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(R.string.change_password_error_title);
            alert.setMessage(rId);
            alert.setNeutralButton(android.R.string.ok, null);
            alert.create().show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the text of all three fields for onCreate to restore.
        outState.putString
        (
            EXTRA_OLD_PASSWORD, oldPasswordField.getText()
        );

        outState.putString
        (
            EXTRA_NEW_PASSWORD, newPasswordField.getText()
        );

        outState.putString
        (
            EXTRA_CONFIRM_PASSWORD, confirmPasswordField.getText()
        );

        // If more than one field reports focus, the first in the order old, new, confirm wins; if
        // none does, VIEW_NONE is saved.
        int focusedFieldId = VIEW_NONE;

        if (oldPasswordField.isFieldFocused())
        {
            focusedFieldId = VIEW_OLD_PASSWORD;
        }
        else if (newPasswordField.isFieldFocused())
        {
            focusedFieldId = VIEW_NEW_PASSWORD;
        }
        else if (confirmPasswordField.isFieldFocused())
        {
            focusedFieldId = VIEW_CONFIRM_PASSWORD;
        }

        outState.putInt(STATE_FOCUSED_VIEW, focusedFieldId);
    }
}
