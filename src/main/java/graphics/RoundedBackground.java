package graphics;

import android.graphics.drawable.GradientDrawable;

/**
 * A plain panel of one colour with rounded corners.
 */
public class RoundedBackground extends GradientDrawable {
    public RoundedBackground(int colour, int cornerRadius) {
        setColor(colour);
        setCornerRadius(cornerRadius);
    }
}
