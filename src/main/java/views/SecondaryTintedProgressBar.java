/*
 * ProgressBar that, from every constructor, tints its indeterminate drawable with the app's
 * colorSecondary colour and then uses that same tinted drawable as its progress drawable. Tinting
 * happens once at construction, so later theme or drawable changes are not retinted.
 */
package views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import im.twogo.gomatch.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SecondaryTintedProgressBar extends ProgressBar {

    public SecondaryTintedProgressBar(@NotNull Context context) {
        super(context);
        // initialise runs after super, so the indeterminate drawable already set up by the
        // superclass from the theme is the one that gets tinted.
        this.initialise(context, (AttributeSet)null, 0, 0);
    }

    public SecondaryTintedProgressBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initialise(context, attrs, 0, 0);
    }

    public SecondaryTintedProgressBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialise(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument ProgressBar constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public SecondaryTintedProgressBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialise(context, attrs, defStyleAttr, defStyleRes);
    }

    // Tints the indeterminate drawable and uses it as the progress drawable
    private final void changeIndeterminateProgressBarColour(int colour) {
        // mutate gives this drawable its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = this.getIndeterminateDrawable().mutate();
        // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in the given
        // colour.
        drawable.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        this.setProgressDrawable(drawable);
    }

    private final void initialise(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.changeIndeterminateProgressBarColour(ContextCompat.getColor(context, R.color.colorSecondary));
    }
}
