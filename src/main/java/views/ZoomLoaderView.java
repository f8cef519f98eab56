/*
 * Holds an inflated PhotoView in a LinearLayout and fills it with an image that an ImageRequest
 * loads by size type, showing a placeholder bitmap until then. setImageWrapper and window
 * attachment call getAndSetImage; while attached the layout is registered in ImageCache under
 * viewIdentifier, and onImageReady reloads on the UI thread when its callback id matches and no
 * loaded image is shown. Nothing retries on a timer: a load that returns nothing waits for that
 * notification. Drawables reach the inner view through the BitmapDrawableWrapper overload, which
 * clears the old drawable's in-use flag and sets the new one's.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.core.StyleableIds;

import drawables.RecyclableDrawable;
import app.graphics.BitmapDrawableWrapper;

import im.twogo.gomatch.R;

import contracts.ImageCallback;

import java.util.concurrent.atomic.AtomicInteger;

import app.image.loader.ImageCache;
import app.image.loader.ImageRequest;

import app.reporting.ErrorReporter;

public class ZoomLoaderView extends LinearLayout implements ImageCallback {
    public static final String LOG_TAG = "ZoomLoaderView";

    // Shared with the other image views, since all of them register in ImageCache by this id.
    public static final AtomicInteger UNIQUE_ID_GENERATOR = ImageLoaderView.UNIQUE_ID_GENERATOR;
    /**
     * Drawn from the counter shared with the other image views, giving each instance a distinct
     * ImageCache key.
     */
    public final int viewIdentifier = UNIQUE_ID_GENERATOR.getAndIncrement();
    public String callbackIdentifier;
    public ImageRequest imageWrapper;
    public int sizeType;
    /**
     * True while a loaded image is shown, which makes onImageReady skip; false again after each
     * new request, attach, detach or empty load.
     */
    public boolean ignoreUpdates;
    public int placeholderResourceId;
    public ImageLoadedListener listener;

    /**
     * Inner view that displays the image; every drawable read and write of this class goes to it.
     */
    public PhotoView photoView;

    public ZoomLoaderView(Context context) {
        this(context, null);
    }

    public ZoomLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The placeholder is the first styleable entry, 0 when unset.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ZoomLoaderView);
        placeholderResourceId = a.getResourceId(0, 0);
        a.recycle();

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.zoom_loader_view, this);

        photoView = (PhotoView) findViewById(R.id.image_view);
        // Set straight on the inner view, so this first placeholder skips this class's in-use
        // bookkeeping.
        photoView.setImageResource(placeholderResourceId);
    }

    private BitmapDrawableWrapper getCurrentBitmapDrawable() {
        BitmapDrawableWrapper result = null;
        Drawable drawable = photoView.getDrawable();
        if (drawable instanceof BitmapDrawableWrapper) {
            result = (BitmapDrawableWrapper) drawable;
        }

        return result;
    }

    /**
     * Returns true when a loaded image was shown; a null load shows the placeholder and returns
     * false.
     */
    public boolean getAndSetImage() {
        if ((imageWrapper == null) || (callbackIdentifier == null)) {
            ignoreUpdates = false;
            return false;
        }

        BitmapDrawableWrapper result = imageWrapper.loadByType(this, sizeType);
        if (result == null) {
            ignoreUpdates = false;
            setImageResource(placeholderResourceId);
            return false;
        } else {
            ignoreUpdates = true;
            setImageDrawable(result);

            if (listener != null) {
                listener.onNewImageLoaded(result);
            }

            return true;
        }
    }

    public String getCallbackIdentifier() {
        return callbackIdentifier;
    }

    @Override
    public void onAttachedToWindow() {
        // Registers so ImageCache can notify this layout, then reloads, since detaching cleared
        // the drawable.
        ImageCache.instance.addImageCallback(viewIdentifier, this);
        ignoreUpdates = false;
        getAndSetImage();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the inner drawable releases its in-use flag.
        ImageCache.instance.removeImageCallback(viewIdentifier);
        ignoreUpdates = false;
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Prepares the shown bitmap and drops any color filter before drawing.
        RecyclableDrawable bitmapDrawable = getCurrentBitmapDrawable();
        if (bitmapDrawable != null) {
            bitmapDrawable.prepareForDraw();
            bitmapDrawable.setColorFilter(null);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onImageReady(final String callbackIdentifier) {
        // Only runs with an Activity context; inside, the parameter shadows the field, hence the
        // getter.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!ignoreUpdates && callbackIdentifier.equals(getCallbackIdentifier())) {
                        getAndSetImage();
                    }
                }
            });
        }
    }

    /**
     * LinearLayout has no such method, so this is the class's own entry point; it wraps the bitmap
     * for the in-use bookkeeping.
     */
    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(new BitmapDrawableWrapper(getResources(), bm));
    }

    /**
     * Non-wrapper drawables, and null typed as Drawable, throw; a null literal picks the wrapper
     * overload below.
     */
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawableWrapper) {
            setImageDrawable((BitmapDrawableWrapper) drawable);
        } else {
            throw new RuntimeException("Drawable must be an instance of RecyclingBitmapDrawable.");
        }
    }

    public void setImageDrawable(BitmapDrawableWrapper drawable) {
        // The same instance again is a no-op that keeps its in-use flag; otherwise the old one is
        // released before the new one is marked.
        BitmapDrawableWrapper old = getCurrentBitmapDrawable();
        if ((drawable != null) && (old != null) && (drawable == old)) {
            return;
        }
        if (old != null) {
            old.setInUse(false);
        }
        if (drawable == null) {
            photoView.setImageDrawable(null);
        } else {
            drawable.setInUse(true);
            photoView.setImageDrawable(drawable);
        }
    }

    public void setImageResource(int resId) {
        if (resId <= 0) {
            setImageDrawable(null);
        }

        Bitmap bitmap = null;
        // Decode errors are reported and end the call with no new drawable set.
        try {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
        } catch (OutOfMemoryError e) {
            ErrorReporter.getInstance().report(e);
            return;
        } catch (Resources.NotFoundException e) {
            ErrorReporter.getInstance().report(e);
            return;
        }

        if ((bitmap != null) && !bitmap.isRecycled()) {
            setImageDrawable(new BitmapDrawableWrapper(getResources(), bitmap));
        }
    }

    @Override
    public void setImageWrapper(ImageRequest wrapper, String callbackIdentifier, int sizeType) {
        imageWrapper = wrapper;
        this.callbackIdentifier = callbackIdentifier;
        this.sizeType = sizeType;
        ignoreUpdates = false;
        getAndSetImage();
    }

    public void setOnImageLoadedListener(ImageLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only later fallbacks; the image shown now is not changed.
     */
    public void setPlaceholderResourceId(int placeholderResourceId) {
        this.placeholderResourceId = placeholderResourceId;
    }

}
