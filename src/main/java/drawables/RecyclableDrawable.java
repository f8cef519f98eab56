package drawables;

import android.graphics.ColorFilter;

/**
 * A drawable whose bitmap is freed once nothing shows or caches it any more.
 */
public interface RecyclableDrawable {
    /**
     * Drops any rounding, so the bitmap is drawn as it is.
     */
    void prepareForDraw();

    void setColorFilter(ColorFilter colorFilter);
}
