package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core2.AppUtils2;
import app.core.text.TextFormatter;

/**
 * A text view extension that formats styled text before displaying it.
 */
public class FormattingTextView extends  AppCompatTextView {
    /**
     * Creates a new along with its associated view's context.
     *
     * @param context The current context.
     */
    public FormattingTextView(Context context) {
        this(context, null);
    }

    /**
     * Creates a new along with its associated view's context.
     *
     * @param context The current context.
     * @param attrs   A collection of attributes.
     */
    public FormattingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the displayed text to the given argument, using built in default settings for showing font marks
     * and colors.
     *
     * @param text A {@link java.lang.CharSequence} which may contain font marks and or colors.
     */
    public void setTextAndFormat(CharSequence text) {
        // The defaults keep colours and styling, but skip the double-space pass and hide links.
        setTextAndFormat(text, false, false, true, true);
    }

    /**
     * Sets the given string to be displayed on this TextView, setting or clearing styling information according to the given
     * parameters.
     *
     * @param text        The text to display.
     * @param hideFg      Whether to hide color marks.
     * @param hideStyling Whether to hide style marks.
     * @param hideFonts   If false, the text is first passed through {@link TextFormatter}.
     * @param hideHrefs   Whether to hide href links.
     */
    public void setTextAndFormat(CharSequence text, boolean hideFg, boolean hideStyling, boolean hideFonts, boolean hideHrefs) {
        // Null or empty text clears the view instead of reaching the formatter.
        if (!AppUtils2.isNotEmpty(text)) {
            super.setText("");
            return;
        }

        CharSequence processedText = text;
        // Despite the name, hideFonts only decides whether the double-space pass runs first.
        if (!hideFonts) {
            processedText = TextFormatter.replaceDoubleSpacesSpanned(text);
        }

        // The formatter receives the text after the optional double-space pass, so both steps
        // apply in that order.
        super.setText(AppUtils2.formatStyledText(processedText, hideFg, hideStyling, hideHrefs));
    }
}
