package image.blur;

import android.graphics.Bitmap;

/**
 * Implementations may recycle the argument, so callers should use only the returned bitmap
 * afterwards and check it for null.
 */
public interface BitmapFilter {

    /**
     * Applies the specified filter to the given bitmap and returns the result. The source bitmap may be recycled in
     * this process. The target bitmap may or may not be the same as the source bitmap, depending on the type of filter
     * applied.
     *
     * @param image
     *      The source bitmap to apply the filter to
     *
     * @return
     *      The target bitmap (result) or null in case of an error.
     */
    public Bitmap apply(Bitmap image);

}
