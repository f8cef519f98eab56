package app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import drawables.RecyclableDrawable;

/**
 * BitmapDrawable that counts the views showing it and knows whether the memory cache holds it; the
 * bitmap is recycled as soon as neither is the case. It can also draw itself with rounded corners.
 */
public class BitmapDrawableWrapper extends BitmapDrawable implements RecyclableDrawable {
    public final int bitmapWidth;
    public final int bitmapHeight;
    public boolean rounded;
    public int cornerType;
    public float cornerRadius;

    public int attachedCount;
    public int inUseCount;
    public boolean cached;

    public BitmapDrawableWrapper(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public int getWidth() {
        return bitmapWidth;
    }

    public int getHeight() {
        return bitmapHeight;
    }

    public boolean isLoaded() {
        return getBitmap() != null && !getBitmap().isRecycled();
    }

    public void setAttached(boolean attached) {
        synchronized (this) {
            attachedCount += attached ? 1 : -1;
        }
        recycleIfUnused();
    }

    public void setInUse(boolean inUse) {
        synchronized (this) {
            inUseCount += inUse ? 1 : -1;
        }
        recycleIfUnused();
    }

    public void setCached(boolean cached) {
        synchronized (this) {
            this.cached = cached;
        }
        recycleIfUnused();
    }

    public synchronized void recycleIfUnused() {
        if (!cached && attachedCount <= 0 && inUseCount <= 0 && isLoaded()) {
            getBitmap().recycle();
        }
    }

    public void resetRounding() {
        if (rounded) {
            rounded = false;
            invalidateSelf();
        }
    }

    @Override
    public void prepareForDraw() {
        resetRounding();
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap can't be drawn; the view shows nothing until it gets a new drawable.
        if (!isLoaded()) {
            return;
        }
        if (!rounded) {
            super.draw(canvas);
            return;
        }
        RectF bounds = new RectF(getBounds());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), bounds, Matrix.ScaleToFit.FILL);
        BitmapShader shader = new BitmapShader(getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = getPaint();
        paint.setShader(shader);
        // A radius of half the shorter side or more gives a circle.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        paint.setShader(null);
    }
}
