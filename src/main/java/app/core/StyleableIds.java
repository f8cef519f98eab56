package app.core;

import im.twogo.gomatch.R;

/**
 * The attribute arrays that custom views pass to obtainStyledAttributes and then read by index.
 * Each is the generated one (res/values/attrs.xml), so its order is aapt's: android attributes
 * first, then the app's in the order that res/values/public.xml fixes.
 */
public final class StyleableIds {

    /** 0 max, 1 min, 2 progress, 3 progressBarThickness, 4 progressbarColor. */
    public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;

    /** 0 circular, 1 cornerRadius, 2 placeholder. */
    public static final int[] ImageLoaderView = R.styleable.ImageLoaderView;

    /** 0 placeholder. */
    public static final int[] ZoomLoaderView = R.styleable.ZoomLoaderView;

    /**
     * 0 to 9 android:typeface, hint, minLines, password, maxLength, digits, inputType, imeOptions,
     * imeActionLabel, contentDescription; 10 field, 11 inTextDrawable, 12 inTextDrawablePadding,
     * 13 spinnerTitle, 14 subtitle (not read), 15 title.
     */
    public static final int[] ValidatorView = R.styleable.ValidatorView;

    private StyleableIds() {
    }
}
