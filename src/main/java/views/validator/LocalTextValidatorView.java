/*
 * Validates the field against a regular expression: empty input resets to no state and notifies
 * the listener, input the pattern fully matches is marked valid, and anything else, including any
 * input while no pattern is set, is marked invalid.
 */
package views.validator;

import android.content.Context;
import android.util.AttributeSet;

import java.util.regex.Pattern;

public class LocalTextValidatorView extends TextValidatorView {
    public String errorMessage;
    public Pattern comparisonPattern;

    public LocalTextValidatorView(Context context) {
        super(context);
    }

    public LocalTextValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pattern getComparison() {
        return comparisonPattern;
    }

    public void setComparison(String pattern) {
        // Compiles and revalidates the current text, so the state follows the new pattern at once;
        // an invalid regex throws here.
        comparisonPattern = Pattern.compile(pattern);
        validateText(getText());
    }

    public void setComparison(Pattern comparisonPattern) {
        this.comparisonPattern = comparisonPattern;
        validateText(getText());
    }

    public void setLocalMessageText(String errorMessage) {
        // Only stored; it shows with the next validation.
        this.errorMessage = errorMessage;
    }

    @Override
    public void validateText(String text) {
        if (text.length() == 0) {
            setValidationState(ValidationState.NONE, null);

            if (listener != null) {
                listener.onInputValidated();
            }
        } else if (comparisonPattern != null && comparisonPattern.matcher(text).matches()) {
            // The same message goes with both results.
            setValidationState(ValidationState.VALIDATED_TRUE, errorMessage);
        } else {
            setValidationState(ValidationState.VALIDATED_FALSE, errorMessage);
        }

    }
}
