/*
 * Shows a zoomable image that an ImageRequest loads by size type, with a placeholder bitmap until
 * that image is available. setImageWrapper stores the request and its callback id and calls
 * getAndSetImage, which either shows the loaded drawable or shows the placeholder and schedules a
 * one-second retry. While attached, the view is registered in ImageCache under viewIdentifier, and
 * onImageReady reloads on the UI thread when its callback id matches. Drawables set through this
 * class pass the BitmapDrawableWrapper overload of setImageDrawable, which clears the outgoing
 * drawable's in-use flag and sets the incoming one's.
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
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import app.core.StyleableIds;

import drawables.RecyclableDrawable;
import app.graphics.BitmapDrawableWrapper;

import contracts.ImageCallback;

import java.util.concurrent.atomic.AtomicInteger;

import app.image.loader.ImageCache;
import app.image.loader.ImageRequest;

import app.reporting.ErrorReporter;

public class ZoomImageLoaderView extends PhotoView implements ImageCallback {
    /**
     * Delay in milliseconds before getAndSetImage retries a request that returned no image yet.
     */
    public static final long HANDLER_DELAY_TIME = 1000;
    // Shared with the other image views, since all of them register in ImageCache by this id.
    public static final AtomicInteger UNIQUE_ID_GENERATOR = ImageLoaderView.UNIQUE_ID_GENERATOR;
    /**
     * Taken once per instance at construction, so each view drawing from the shared counter gets a
     * distinct ImageCache key.
     */
    public final int viewIdentifier = UNIQUE_ID_GENERATOR.getAndIncrement();
    /**
     * The image this view waits for; retries and ready notifications act only when their id equals
     * this value.
     */
    public String callbackIdentifier;
    public ImageRequest imageWrapper;
    public int sizeType;
    /**
     * True once a loaded image is shown, which makes onImageReady skip; set back to false by
     * setImageWrapper, attach, detach and any load that returns nothing.
     */
    public boolean ignoreUpdates;
    public int placeholderResourceId;
    /**
     * Used only for the delayed retries, so clearing all its messages cancels every pending retry
     * of this view.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ImageLoadedListener listener;

    public ZoomImageLoaderView(Context context) {
        this(context, null);
    }

    public ZoomImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The placeholder is the first entry of the styleable array, 0 when the attribute is
        // absent.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ZoomLoaderView);
        placeholderResourceId = a.getResourceId(0, 0);
        a.recycle();

        setImageResource(placeholderResourceId);
    }

    private BitmapDrawableWrapper getCurrentBitmapDrawable() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawableWrapper) {
            return (BitmapDrawableWrapper) drawable;
        }
        return null;
    }

    /**
     * Returns true when a loaded image was shown. Clearing the handler first leaves at most one
     * retry queued, since only this method posts to it.
     */
    public boolean getAndSetImage() {
        handler.removeCallbacksAndMessages(null);

        // Without a request or an id nothing can load, so no placeholder is set and no retry is
        // queued.
        if ((imageWrapper == null) || (callbackIdentifier == null)) {
            ignoreUpdates = false;
            return false;
        }

        BitmapDrawableWrapper result = imageWrapper.loadByType(this, sizeType);
        if (result == null) {
            ignoreUpdates = false;
            setImageResource(placeholderResourceId);

            // Captured so a retry can tell whether setImageWrapper has switched images since: if
            // the id changes before the second passes, the retry finds a mismatch and stops.
            final String tempCallbackIdentifier = callbackIdentifier;

            // Retry later as long as the view still waits for the same image
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tempCallbackIdentifier.equals(getCallbackIdentifier())) {
                        getAndSetImage();
                    }
                }
            }, HANDLER_DELAY_TIME);
            return false;
        } else {
            // Set before showing, so later ready notifications don't reload the image already on
            // screen.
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
        // Registers so ImageCache can call onImageReady, then reloads, since detaching cleared the
        // drawable.
        ImageCache.instance.addImageCallback(viewIdentifier, this);
        handler.removeCallbacksAndMessages(null);
        ignoreUpdates = false;
        getAndSetImage();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering and cancelling retries keeps anything from loading into a detached view.
        ImageCache.instance.removeImageCallback(viewIdentifier);
        handler.removeCallbacksAndMessages(null);
        ignoreUpdates = false;
        // A null literal resolves to the BitmapDrawableWrapper overload, so this clears the image
        // and releases its in-use flag instead of throwing.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Prepares the wrapped bitmap and removes any color filter before each draw.
        RecyclableDrawable bitmapDrawable = getCurrentBitmapDrawable();
        if (bitmapDrawable != null) {
            bitmapDrawable.prepareForDraw();
            bitmapDrawable.setColorFilter(null);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onImageReady(final String callbackIdentifier) {
        // The UI-thread hop uses runOnUiThread, so notifications are dropped when the context is
        // not an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The parameter shadows the field, which is why the field is read through
                    // getCallbackIdentifier.
                    if (!ignoreUpdates && callbackIdentifier.equals(getCallbackIdentifier())) {
                        getAndSetImage();
                    }
                }
            });
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(new BitmapDrawableWrapper(getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only wrappers are accepted; any other drawable, and a null passed with the static type
        // Drawable, throws.
        if (drawable instanceof BitmapDrawableWrapper) {
            setImageDrawable((BitmapDrawableWrapper)drawable);
        } else {
            throw new RuntimeException("Drawable must be an instance of RecyclingBitmapDrawable.");
        }
    }

    public void setImageDrawable(BitmapDrawableWrapper drawable) {
        // Setting the same instance again returns early so its in-use flag is not cleared;
        // otherwise the old drawable is released before the new one is marked.
        BitmapDrawableWrapper old = getCurrentBitmapDrawable();
        if ((drawable != null) && (old != null) && (drawable == old)) {
            return;
        }
        if (old != null) {
            old.setInUse(false);
        }
        if (drawable == null) {
            super.setImageDrawable(null);
        } else {
            drawable.setInUse(true);
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (resId == 0) {
            setImageDrawable(null);
        }

        Bitmap bitmap = null;
        // Decode errors are reported and end the call without setting a new drawable.
        try {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
        } catch (OutOfMemoryError e) {
            ErrorReporter.getInstance().report(e);
            return;
        } catch (Resources.NotFoundException e) {
            ErrorReporter.getInstance().report(e);
            return;
        }

        // decodeResource gives null for a resource it cannot decode as a bitmap; then nothing new
        // is shown.
        if ((bitmap != null) && !bitmap.isRecycled()) {
            setImageDrawable(new BitmapDrawableWrapper(getResources(), bitmap));
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        throw new RuntimeException("Unsupported operation!");
    }

    @Override
    public void setImageWrapper(ImageRequest wrapper, String callbackIdentifier, int sizeType) {
        // Reset ignoreUpdates so the new image may load, then load at once.
        imageWrapper = wrapper;
        this.callbackIdentifier = callbackIdentifier;
        this.sizeType = sizeType;
        ignoreUpdates = false;
        getAndSetImage();
    }

    /**
     * Called each time getAndSetImage shows a loaded image, never for the placeholder.
     */
    public void setOnImageLoadedListener(ImageLoadedListener listener) {
        this.listener = listener;
    }
}
