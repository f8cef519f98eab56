/*
 * Connects a view to the shared ImageCache and shows the images it loads. The host activity's
 * start and destroy register and unregister it under a unique id. setImageWrapper,
 * onHostActivityStart or a cache notification calls getAndSetImage. That method asks the
 * ImageRequest for a drawable of the chosen size, marks it in use and passes it to the subclass
 * through onNewImageLoaded. Notifications are posted to the host's UI thread before any state is
 * read.
 */
package views;

import android.app.Activity;

import app.graphics.BitmapDrawableWrapper;

import contracts.ImageCallback;

import java.util.concurrent.atomic.AtomicInteger;

import app.image.loader.ImageCache;
import app.image.loader.ImageRequest;

public abstract class BasicImageLoader implements ImageCallback {
    // Shared with the other image views, since all of them register in ImageCache by this id.
    public static final AtomicInteger UNIQUE_ID_GENERATOR = ImageLoaderView.UNIQUE_ID_GENERATOR;

    public static final String LOG_TAG = "BasicImageLoader";

    /**
     * Key under which this instance registers in ImageCache, taken from the shared counter so that
     * no two loaders get the same one.
     */
    public final int viewIdentifier;

    public final Activity hostActivity;
    public ImageRequest imageWrapper;
    public String callbackIdentifier;
    public int sizeType;
    public BitmapDrawableWrapper currentDrawable;
    /**
     * True once an image is shown, which makes onImageReady drop notifications; setImageWrapper,
     * start and destroy reset it.
     */
    public boolean ignoreUpdates;

    public BasicImageLoader(Activity host) {
        this.viewIdentifier = UNIQUE_ID_GENERATOR.getAndIncrement();
        this.hostActivity = host;
    }

    public boolean getAndSetImage() {
        // Without both wrapper and identifier nothing loads, and updates are re-enabled so a later
        // call can retry.
        if (imageWrapper != null && callbackIdentifier != null) {
            BitmapDrawableWrapper loadedImage = imageWrapper.loadByType(this, sizeType);
            if (loadedImage == null) {
                // A null result means the image is not available yet, and leaving updates enabled
                // lets the next onImageReady for this identifier try again.
                ignoreUpdates = false;
                return false;
            } else {
                // mark the new drawable as in use before releasing the old one
                BitmapDrawableWrapper oldDrawable = currentDrawable;
                currentDrawable = loadedImage;
                currentDrawable.setInUse(true);
                ignoreUpdates = true;
                onNewImageLoaded(currentDrawable);
                if (oldDrawable != null)
                    oldDrawable.setInUse(false);
                return true;
            }
        } else {
            ignoreUpdates = false;
            return false;
        }
    }

    /**
     * The listener passed here is discarded.
     */
    public void setOnImageLoadedListener(ImageCallback.ImageLoadedListener onImageLoaded) {}

    public abstract void onNewImageLoaded(BitmapDrawableWrapper drawable);

    public String getCallbackIdentifier() {
        return callbackIdentifier;
    }

    /**
     * Unregisters so the cache stops calling this loader and clears the in-use mark, though
     * currentDrawable still refers to the drawable.
     */
    public void onHostActivityDestroy() {
        ImageCache.INSTANCE.removeImageCallback(viewIdentifier);
        if (currentDrawable != null) {
            currentDrawable.setInUse(false);
        }
        ignoreUpdates = false;
    }

    public void onHostActivityStart() {
        ImageCache.INSTANCE.addImageCallback(viewIdentifier, this);
        ignoreUpdates = false;
        // Retries at once, since the image may have finished loading while the loader was
        // unregistered.
        getAndSetImage();
    }

    @Override
    public void onImageReady(final String callbackIdentifier) {
        if (hostActivity == null) {
            return;
        }

        hostActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread against the current identifier, so a notification for "a"
                // is ignored after switching to "b".
                if (!ignoreUpdates) {
                    if (callbackIdentifier.equals(getCallbackIdentifier())) {
                        getAndSetImage();
                    }
                }
            }
        });
    }

    @Override
    public void setImageWrapper(ImageRequest wrapper, String callbackIdentifier, int sizeType) {
        this.imageWrapper = wrapper;
        this.callbackIdentifier = callbackIdentifier;
        this.sizeType = sizeType;
        // Re-enables updates so the new request loads even if the previous one already showed an
        // image.
        ignoreUpdates = false;
        getAndSetImage();
    }

}
