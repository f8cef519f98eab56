/*
 * Image callback that, when given an ImageRequest, asks it for a scaled load with itself as the
 * callback, and ignores the ready notification.
 */
package app.matching.ui;

import contracts.ImageCallback;
import app.image.loader.ImageRequest;

public final class ProfileImageSetupDelegate implements ImageCallback {
    @Override // contracts.ImageCallback
    public void onImageReady(String str) {
    }

    @Override // contracts.ImageCallback
    public void setImageWrapper(ImageRequest imageRequest, String str, int i2) {
        imageRequest.loadScaled(this);
    }
}
