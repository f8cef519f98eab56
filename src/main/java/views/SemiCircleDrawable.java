/*
 * Drawable that fills a circle in one colour fixed at construction, with the size taken from its
 * bounds width. The colour stays readable through getColour.
 */
package views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SemiCircleDrawable extends Drawable {

    public final Paint paint;
    public final int colour;

    public SemiCircleDrawable(int colour) {
        this.colour = colour;
        // The paint is built once here: solid fill, with dithering and anti-aliasing for smoother
        // edges.
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.colour);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        // The radius is half the bounds width and the centre is (r, r) from the canvas origin, so
        // width 100 draws a circle of radius 50 at (50, 50).
        float r = this.getBounds().width() / 2.0f;
        canvas.drawCircle(r, r, r, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public final int getColour() {
        return this.colour;
    }
}
