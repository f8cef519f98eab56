/*
 * Abstract image request with one load method per request type, plus a dispatcher that picks among
 * them by an integer code. Subclasses supply each loader; returning null means no image is
 * available right away.
 */
package app.image.loader;

import contracts.ImageCallback;
import app.graphics.BitmapDrawableWrapper;

//Dispatches an image request to the loader for the requested type.
public abstract class ImageRequest {
    //Callbacks
    public abstract BitmapDrawableWrapper loadOriginal(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadThumbnail(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadFromDisk(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadFromNetwork(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadScaled(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadSmall(ImageCallback callback);

    public abstract BitmapDrawableWrapper loadLarge(ImageCallback callback);

    /**
     * Each code maps to one loader: 0 thumbnail, 1 original, 2 scaled, 4 small, 5 large, 6 disk, 7
     * network. For example, loadByType(cb, 2) returns loadScaled(cb). Code 3 and any other value
     * return null without calling a loader.
     */
    public BitmapDrawableWrapper loadByType(ImageCallback callbacks, int requestType) {
        switch(requestType) {
            case 0: {
                return loadThumbnail(callbacks);
            }
            case 2: {
                return loadScaled(callbacks);
            }
            case 4: {
                return loadSmall(callbacks);
            }
            case 5: {
                return loadLarge(callbacks);
            }
            case 6: {
                return loadFromDisk(callbacks);
            }
            case 7: {
                return loadFromNetwork(callbacks);
            }
            case 1: {
                return loadOriginal(callbacks);
            }
            default: {
                return null;
            }
        }
    }
}
