package views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.core.StyleableIds;

import app.image.loader.ImageCache;
import app.image.loader.ImageRequest;

import app.graphics.BitmapDrawableWrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import contracts.ImageCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ImageView which implements a view for a callback in ImageCache
 */
public class ImageLoaderView extends AppCompatImageView implements ImageCallback {
    /**
     * Tag for log and crash reports from this view.
     */
    public final static String LOG_TAG = "ImageLoaderView";

    public final static long HANDLER_DELAY_TIME = 1000;	// 1 second

    /**
     * Taken from UNIQUE_ID_GENERATOR once per instance, so each view registers with ImageCache
     * under its own key.
     */
    public final int viewIdentifier;

    public final static AtomicInteger UNIQUE_ID_GENERATOR = new AtomicInteger();

    public boolean circular;
    public int cornerRadius;
    public boolean isGreyscale;
    public boolean isDarkened;
    /**
     * While this and callbackIdentifier are both set, getAndSetImage keeps trying to load the
     * image; setting a drawable with resetRequest clears both.
     */
    public ImageRequest imageWrapper;
    public String callbackIdentifier;
    public int placeholderResourceId;
    /**
     * True once a loaded image is shown, so later onImageReady calls don't load it again; cleared
     * on attach, detach and each new request.
     */
    public boolean ignoreUpdates;
    public int sizeType;

    /**
     * Bound to the main looper, so the retry runnables run on the UI thread whatever thread posts
     * them.
     */
    public final Handler handler;  // for posting our load image job

    public ImageLoadedListener listener;

    public ColorFilter darkenedColourFilter;
    public ColorMatrixColorFilter greyscaleColourMatrixFilter;

    public ImageLoaderView(Context context) {
        this(context, null);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialise our handler
        handler = new Handler(Looper.getMainLooper());

        // Obtain view identifier
        viewIdentifier = UNIQUE_ID_GENERATOR.getAndIncrement();

        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,  StyleableIds.ImageLoaderView);

        // Attribute indices follow StyleableIds.ImageLoaderView: 0 circular, 1 corner radius, 2
        // placeholder.
        placeholderResourceId = styledAttributes.getResourceId(2, 0);
        circular = styledAttributes.getBoolean(0, false);
        cornerRadius = styledAttributes.getDimensionPixelSize(1, 0);

        // Free up the memory being held
        styledAttributes.recycle();

        isGreyscale = false;
        isDarkened = false;

        // Load initially
        if (placeholderResourceId != 0) {
            // Goes through the overridden setImageResource, which decodes into a
            // BitmapDrawableWrapper; other drawables are rejected by setImageDrawable.
            setImageResource(placeholderResourceId);
        }
    }

    /**
     * @return This image views expected callback identifier
     */
    public String getCallbackIdentifier() {
        return callbackIdentifier;
    }

    /**
     * Shortcut method for getting and then setting the image (if it is available), or placing a placeholder
     * resource within our image view. If the load failed for any reason (including cancelled) an
     * attempt will slowly be made to load a new image in a later time to get around this issue.
     */
    public void getAndSetImage() {
        // Clear all incoming messages for the image view loader thread
        handler.removeCallbacksAndMessages(null);

        // Both are needed; without a request there is nothing to load, and without an identifier a
        // retry could not be matched to the same request.
        if (imageWrapper != null && callbackIdentifier != null) {
            final BitmapDrawableWrapper drawable = imageWrapper.loadByType(this, sizeType);

            if (drawable != null) {
                setImageDrawable(drawable);
                ignoreUpdates = true;
                if (listener != null) {
                    listener.onNewImageLoaded(drawable);
                }
            } else {
                // Leaves the view open to onImageReady, so a cache notification can replace the
                // placeholder before the retry fires.
                ignoreUpdates = false;

                // Set placeholder
                setImageResource(placeholderResourceId);

                // If the load failed for any reason then slowly attempt to get the image
                final String tempCallbackIdentifier = callbackIdentifier;

                // Retries every HANDLER_DELAY_TIME until a drawable is returned; each call first
                // removes pending messages, so at most one retry is queued.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Check the identifier is still the same
                        if (tempCallbackIdentifier.equals(getCallbackIdentifier())) {
                            getAndSetImage();
                        }
                    }
                }, HANDLER_DELAY_TIME);
            }
        } else {
            ignoreUpdates = false;
        }
    }

    /**
     * On attached to window, we start fetching the image asynchronously and stop blocking the main thread
     */
    @Override
    public void onAttachedToWindow() {
        if (! isInEditMode()) {
            // Skipped in the layout editor, where the shared cache isn't used; registered before
            // loading so a ready notification can reach this view.
            ImageCache.instance.addImageCallback(viewIdentifier, this);
        }

        // Clear all incoming messages for the image view loader thread
        handler.removeCallbacksAndMessages(null);

        // Reset so that a view detached and then reattached fetches its image again instead of
        // keeping old state.
        ignoreUpdates = false;

        getAndSetImage();

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters, removes pending retries and drops the drawable, which marks it detached and
        // shows the placeholder.
        ImageCache.instance.removeImageCallback(viewIdentifier);

        // Clear all incoming messages for the image view loader thread
        handler.removeCallbacksAndMessages(null);

        setImageDrawable(null);

        ignoreUpdates = false;

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Load up the current bitmap drawable
        final BitmapDrawableWrapper drawable = getCurrentBitmapDrawable();

        if (drawable != null) {
            // Drawing a recycled bitmap with the wrapper's own settings is skipped; the base class
            // handles the draw.
            if (drawable.getBitmap().isRecycled()) {
                // A recycled bitmap gets no rounding or colour filter
                super.onDraw(canvas);
                return;
            }

            if (circular) {
                if (cornerRadius <= 0) {
                    // Cause rounding in full circle
                    drawable.rounded = true;
                    drawable.cornerType = 0;
                    // A radius of the smaller bitmap side is at least half of each side, so the
                    // corners meet in a full circle or oval.
                    drawable.cornerRadius = Math.min(drawable.bitmapWidth, drawable.bitmapHeight);
                    drawable.invalidateSelf();
                } else {
                    drawable.rounded = true;
                    drawable.cornerType = 0;
                    drawable.cornerRadius = cornerRadius;
                    drawable.invalidateSelf();
                }
            } else {
                // Remove all rounding
                drawable.resetRounding();
            }

            // Darkened and greyscale are kept exclusive by their setters; if both are set the
            // filter already on the drawable is left as is.
            if (!isDarkened) {
                if (isGreyscale) {
                    drawable.setColorFilter(getGreyScaleColourFilter());
                } else {
                    drawable.setColorFilter(null);
                }
            } else {
                if (! isGreyscale) {
                    drawable.setColorFilter(getDarkenedColourFilter());
                }
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Redraws, since rounding is applied to the drawable in onDraw.
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidate();
    }
    
    public void setGreyscale(boolean isGreyscale) {
        this.isGreyscale = isGreyscale;
        if (isGreyscale) {
            isDarkened = false;
        }
        invalidate();
    }

    @Override
    public void onImageReady(final String callbackIdentifier) {
        // We need to run this on the UI thread
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The identifier check ignores notifications for a request this view has since
                    // replaced.
                    if ((! ignoreUpdates) && callbackIdentifier.equals(getCallbackIdentifier())) {
                        getAndSetImage();
                    }
                }
            });
        }
    }

    /**
     * Wraps the bitmap in a BitmapDrawableWrapper and sets it
     * @param bm - The bitmap to set the view to
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(new BitmapDrawableWrapper(getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawableWrapper) {
            setImageDrawable((BitmapDrawableWrapper) drawable);
        } else {
            throw new RuntimeException("Drawable must be an instance of RecyclingBitmapDrawable.");
        }
    }

    /**
     * @param drawable - The BitmapDrawable to set the image to
     */
    public void setImageDrawable(BitmapDrawableWrapper drawable, boolean resetRequest) {
        // With resetRequest the pending request is cancelled, so a later load or retry can't
        // overwrite the image set here.
        if (resetRequest) {
            // Clear the imageWrapper since we will be setting the image ourselves
            imageWrapper = null;
            callbackIdentifier = null;
            handler.removeCallbacksAndMessages(null);
            ignoreUpdates = true;
        }
        setImageDrawable(drawable);
    }

    /**
     *
     * @param drawable - The BitmapDrawable to set the image to
     */
    public void setImageDrawable(BitmapDrawableWrapper drawable) {
        final BitmapDrawableWrapper currentDrawable = getCurrentBitmapDrawable();

        if (drawable != null && currentDrawable != null) {
            // Setting the same drawable again returns early; detaching and reattaching it would
            // toggle its attach state for nothing.
            if (drawable == currentDrawable) {
                return;
            }
        }

        if (currentDrawable != null) {
            currentDrawable.setAttached(false);
        }

        if (drawable == null) {
            // Null falls back to the placeholder, or to no image when there is no placeholder.
            super.setImageDrawable(placeholderResourceId == 0 ? null : ContextCompat.getDrawable(getContext(), placeholderResourceId));
        } else {
            drawable.setAttached(true);
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // -1 stands for no resource and shows the placeholder; decode failures below are recorded
        // and keep the current image.
        if (resId == -1) {
            // Falls back to the placeholder
            setImageDrawable((BitmapDrawableWrapper) null);
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Check the bitmap is valid
        if (bitmap != null && !bitmap.isRecycled()) {
            setImageDrawable(new BitmapDrawableWrapper(getResources(), bitmap));
        }
    }

    /**
     * With resetRequest the pending request is dropped first, as in setImageDrawable.
     */
    public void setImageResource(int resId, boolean resetRequest) {
        if (resetRequest) {
            setImageDrawable((BitmapDrawableWrapper) null, true);
        }
        setImageResource(resId);
    }

    /**
     * Clears greyscale when darkening, so the two filters never apply together.
     */
    public void setIsDarkened(boolean isDarkened) {
        this.isDarkened = isDarkened;
        if (isDarkened) {
            isGreyscale = false;
        }
        invalidate();
    }

    /**
     * As not supported, will throw a RuntimeException
     * @param imageURI - Not used
     */
    @Override
    public void setImageURI(Uri imageURI) {
        throw new RuntimeException("Unsupported operation!");
    }

    /**
     * @param imageWrapper - The Bitmap wrapper to set image to
     * @param callbackIdentifier - The Bitmap wrapper's callback identifier to set to
     */
    @Override
    public void setImageWrapper(ImageRequest imageWrapper, String callbackIdentifier, int sizeType) {
        this.imageWrapper = imageWrapper;
        this.callbackIdentifier = callbackIdentifier;
        this.sizeType = sizeType;
        ignoreUpdates = false;

        getAndSetImage();
    }

    public void setOnImageLoadedListener(ImageLoadedListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderResourceId(int placeholderResourceId) {
        this.placeholderResourceId = placeholderResourceId;
    }

    /**
     *
     * @return - Current BitmapDrawableWrapper if exists, null otherwise
     */
    private BitmapDrawableWrapper getCurrentBitmapDrawable() {
        final Drawable drawable = getDrawable();

        if (drawable instanceof BitmapDrawableWrapper) {
            return (BitmapDrawableWrapper) drawable;
        }

        return null;
    }

    private ColorFilter getDarkenedColourFilter() {
        if (darkenedColourFilter == null) {
            // Alpha 100 of 255 black in DARKEN mode keeps the darker of each pixel and the
            // overlay, dimming the image.
            darkenedColourFilter = new PorterDuffColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DARKEN);
        }
        return darkenedColourFilter;
    }

    private ColorMatrixColorFilter getGreyScaleColourFilter() {
        if (greyscaleColourMatrixFilter == null) {
            final ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns every colour to grey.
            matrix.setSaturation(0);
            greyscaleColourMatrixFilter = new ColorMatrixColorFilter(matrix);
        }
        return greyscaleColourMatrixFilter;
    }
}
