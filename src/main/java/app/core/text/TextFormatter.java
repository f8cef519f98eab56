/*
 * Text helpers: two ways to turn double whitespace into line breaks, one that trims blank strings
 * to null, and four number parsers. The parsers share one check order (null, empty, blank after
 * trim) and report every failure through the checked NumberParseException.
 */
package app.core.text;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core2.AppUtils2;

public class TextFormatter {

    public static final int[] BUBBLE_COLORS = {-1, -92012, -8532608, -5328414, -217349, -4361346, -2372470, -2320420, -1064566, -6645094};
    /**
     * Matches exactly two whitespace characters; the reluctant {2}? still needs two. \s covers
     * tabs and newlines as well as spaces.
     */
    public static final Pattern DOUBLE_SPACE_PATTERN = Pattern.compile("\\s{2}?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Copies the text between matches into a builder and puts one "\n" where each match was.
     * Example: "a  b" becomes "a\nb", and "a\t\tb" becomes "a\nb" as well.
     */
    public static CharSequence replaceDoubleSpacesSpanned(CharSequence text) {
        if (!AppUtils2.isNotEmpty(text)) {
            return text;
        }
        Matcher matcher = DOUBLE_SPACE_PATTERN.matcher(text);
        SpannableStringBuilder result = new SpannableStringBuilder();
        int end = 0;
        int previousEnd = 0;
        // find(end) resets the matcher and searches from the end of the last match, so matches
        // never overlap. Example: "a   b" matches only at 1..3; the third space is copied as it
        // is, giving "a\n b".
        while (matcher.find(end)) {
            int start = matcher.start();
            end = matcher.end();

            result.append(text.subSequence(previousEnd, start));
            result.append("\n");
            previousEnd = end;
        }
        // Copies the tail after the last match; with no match end stays 0, so the whole text is
        // copied.
        result.append(text.subSequence(end, text.length()));
        return result;
    }

    /**
     * Replaces only literal pairs of spaces, scanning left to right, so tabs and newlines stay as
     * they are. "a   b" gives "a\n b".
     */
    public static String replaceDoubleSpaces(String text) {
        if (!AppUtils2.isNotEmpty(text)) {
            return text;
        }
        return text.replace("  ", "\n");
    }

    /**
     * Returns null for null, empty or whitespace-only input, and the trimmed string otherwise: "
     * a " gives "a".
     */
    public static String trimToNull(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        String result = str.trim();
        if (result.length() == 0) {
            return null;
        }
        return result;
    }

    /**
     * Parses the trimmed string, so " 2.5 " gives 2.5. Any NumberFormatException is rethrown as
     * NumberParseException with the same message, so callers catch only one checked type.
     */
    public static Double parseDouble(String str)
            throws NumberParseException
    {
        if (str == null) {
            throw new NumberParseException("String argument is null.");
        } else if (str.length() == 0) {
            throw new NumberParseException("String argument is zero length.");
        }
	    final String trimmed = str.trim();
        if (trimmed.length() == 0) {
            throw new NumberParseException("String argument is zero length after trim operation.");
        }
        try {
	        return Double.parseDouble(trimmed);
        } catch (NumberFormatException nfe) {
	        throw new NumberParseException(nfe.getMessage());
        }
    }

    public static float parseFloat(String str)
            throws NumberParseException
    {
        if (str == null) {
            throw new NumberParseException("String argument is null.");
        } else if (str.length() == 0) {
            throw new NumberParseException("String argument is zero length.");
        }
	    final String trimmed = str.trim();
        if (trimmed.length() == 0) {
            throw new NumberParseException("String argument is zero length after trim operation.");
        }
        try {
	        // Float.parseFloat does not fail on values that are too large: "1e40" yields Infinity.
	        return Float.parseFloat(trimmed);
        } catch (NumberFormatException nfe) {
	        throw new NumberParseException(nfe.getMessage());
        }
    }

    public static int parseInt(String str)
            throws NumberParseException
    {
        if (str == null) {
            throw new NumberParseException("String argument is null.");
        } else if (str.length() == 0) {
            throw new NumberParseException("String argument is zero length.");
        }
	    final String trimmed = str.trim();
        if (trimmed.length() == 0) {
            throw new NumberParseException("String argument is zero length after trim operation.");
        }
        try {
            // Values outside int range, such as "2147483648", and decimals such as "3.5" make
            // Integer.parseInt throw, and the error comes back as NumberParseException.
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException nfe) {
            throw new NumberParseException(nfe.getMessage());
        }
    }

    public static long parseLong(String str)
            throws NumberParseException
    {
        if (str == null) {
            throw new NumberParseException("String argument is null.");
        } else if (str.length() == 0) {
            throw new NumberParseException("String argument is zero length.");
        }
	    final String trimmed = str.trim();
        if (trimmed.length() == 0) {
            throw new NumberParseException("String argument is zero length after trim operation.");
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException nfe) {
            throw new NumberParseException(nfe.getMessage());
        }
    }

	/**
	 * A checked exception, so every caller of the parse methods must catch or declare it.
	 */
	public static final class NumberParseException extends Exception {

        public static final long serialVersionUID = 523915970309520880L;

        public NumberParseException(String reason) {
            super(reason);
        }

    }
}
