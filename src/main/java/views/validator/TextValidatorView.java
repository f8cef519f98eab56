/*
 * Deprecated text field with validation feedback: it inflates an input, a message line, a progress
 * bar and a result icon, and applies the input settings from the ValidatorView fields to the
 * input. Each edit passes through one internal TextWatcher that validates the new text with
 * validateText and then forwards the change to watchers added through addTextChangedListener. The
 * other methods route ValidatorView calls to the matching child view.
 */
package views.validator;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.List;

import app.core2.AppUtils2;

@Deprecated
public class TextValidatorView extends ValidatorView {
    /**
     * Values of typefaceIndex that pick a built-in typeface for the input.
     */
    public static final int SANS = 1;
    public static final int SERIF = 2;
    public static final int MONOSPACE = 3;

    public ProgressBar progressBar;
    public ImageView resultImage;
    public TextView messageText;
    public EditText inputText;

    /**
     * Additional watchers that are notified of the input field's text changes.
     */
    public List<TextWatcher> textWatchers;

    /**
     * This constructor inflates nothing, so the child view fields stay null.
     */
    public TextValidatorView(Context context) {
        super(context);
    }

    public TextValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.validator_view_text, this);

        resultImage = (ImageView) findViewById(R.id.validation_result);
        // The icon starts hidden and the spinner invisible, both keeping their space; the message
        // starts GONE and takes none.
        setResultImageResource(DRAWABLE_RES_NONE);

        progressBar = (ProgressBar) findViewById(R.id.validation_loader);
        progressBar.setVisibility(View.INVISIBLE);

        messageText = (TextView) findViewById(R.id.validation_text_message_text);
        messageText.setVisibility(View.GONE);

        inputText = (EditText) findViewById(R.id.validation_text_input_text);
        if (inTextDrawable != null) {
            inputText.setCompoundDrawablesWithIntrinsicBounds(inTextDrawable, null, null, null);
            inputText.setCompoundDrawablePadding(inTextDrawablePadding);
        }
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.setInputType(inputType);
        inputText.setImeOptions(imeOptions);

        // Only positive values apply; 0 keeps the default.
        if (minLines > 0) {
            inputText.setMinLines(minLines);
        }

        // Replaces any filters on the input; 0 blocks all typing, while negative values add no
        // limit.
        if (maxLength >= 0) {
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
            inputText.setFilters(new InputFilter[]{ filter });
        }

        if (password) {
            inputText.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        }

        if (imeActionLabel != null) {
            // The label is tied to the GO action id.
            inputText.setImeActionLabel(imeActionLabel, EditorInfo.IME_ACTION_GO);
        }

        if (AppUtils2.isNotEmpty(hint)) {
            inputText.setHint(hint);
        }

        if (AppUtils2.isNotEmpty(contentDescription)) {
            inputText.setContentDescription(contentDescription);
            // The content description doubles as the hint only when no hint is set.
            if (!AppUtils2.isNotEmpty(hint)) {
                inputText.setHint(contentDescription);
            }
        }

        if (digits != null) {
            // Limits input to the given characters, replacing the key listener the input type set.
            inputText.setKeyListener(DigitsKeyListener.getInstance(digits.toString()));
        }

        if (typefaceIndex >= 0) {
            Typeface tf = null;
            // Indices other than 1 to 3, such as 0, leave tf null, which TextView treats as the
            // default typeface.
            switch (typefaceIndex) {
                case SANS:
                    tf = Typeface.SANS_SERIF;
                    break;

                case SERIF:
                    tf = Typeface.SERIF;
                    break;

                case MONOSPACE:
                    tf = Typeface.MONOSPACE;
                    break;
            }
            inputText.setTypeface(tf);
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatchers != null) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.beforeTextChanged(s, start, count, after);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatchers != null) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.onTextChanged(s, start, before, count);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs before the extra watchers are told, so they see the updated
                // state.
                validateText(s == null ? null : s.toString());
                if (textWatchers != null) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.afterTextChanged(s);
                    }
                }
            }
        });
    }

    @Override
    public void setResultImageOnClickListener(OnClickListener listener) {
        resultImage.setOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        // Created on first use; a watcher added twice is called twice.
        if (textWatchers == null) {
            textWatchers = new ArrayList<TextWatcher>();
        }
        textWatchers.add(textWatcher);
    }

    @Override
    public void forceValidate() {
        String text = inputText.getText().toString();
        // Empty input is skipped, so an empty field keeps whatever state it had rather than being
        // reset.
        if (AppUtils2.isNotEmpty(text)) {
            validateText(text);
        }
    }

    public int getInputType() {
        return inputText.getInputType();
    }

    @Override
    public String getText() {
        return inputText.getText().toString();
    }

    @Override
    public boolean isEnabled() {
        // Reports the input's state, which setEnabled keeps in step with this view.
        return inputText.isEnabled();
    }

    @Override
    public boolean isFieldFocused() {
        return inputText.isFocused();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputText.setEnabled(enabled);
    }

    public void setFilters(InputFilter... filters) {
        // Replaces all filters, including the maxLength filter set from the attributes.
        inputText.setFilters(filters);
    }

    public void setInputType(int type) {
        inputText.setInputType(type);

        // Keeps only the class and variation bits and drops flags, so TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS still equals the first
        // password case and gets masked.
        int variation = type & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        if (variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD)) {
            inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void setKeyListener(KeyListener input) {
        inputText.setKeyListener(input);
    }

    @Override
    public void setMessageText(String text) {
        messageText.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        inputText.setOnEditorActionListener(l);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void setResultImageResource(int resId) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (resId == DRAWABLE_RES_NONE) {
            resultImage.setVisibility(View.INVISIBLE);
            resultImage.setImageResource(0);
        } else {
            resultImage.setVisibility(View.VISIBLE);
            resultImage.setImageResource(resId);
        }
    }

    @Override
    public void setText(String text) {
        inputText.setText(text);
        // Moves the cursor to the end of the new text; a null text skips that step.
        if (text != null) {
            inputText.setSelection(text.length());
        }
    }

    public void setTextHint(CharSequence hint) {
        // Stored as well, so code that reads hint later sees the new value.
        this.hint = hint;
        inputText.setHint(hint);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setMessageTextAppearance(int resId) {
        // API 23 added the overload without a context; older versions need the deprecated one.
        if (Build.VERSION.SDK_INT >= 23) {
            messageText.setTextAppearance(resId);
        } else {
            messageText.setTextAppearance(getContext(), resId);
        }
    }

    @Override
    public void setMessageTextVisibility(int visibility) {
        messageText.setVisibility(visibility);
    }
}
