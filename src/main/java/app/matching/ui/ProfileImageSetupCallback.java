/*
 * Image callback that, when given an ImageRequest, asks it to load from the network with itself as
 * the callback, and ignores the ready notification.
 */
package app.matching.ui;

import contracts.ImageCallback;
import app.image.loader.ImageRequest;

public final class ProfileImageSetupCallback implements ImageCallback {
    @Override // contracts.ImageCallback
    public void onImageReady(String str) {
    }

    @Override // contracts.ImageCallback
    public void setImageWrapper(ImageRequest imageRequest, String str, int i2) {
        imageRequest.loadFromNetwork(this);
    }
}
