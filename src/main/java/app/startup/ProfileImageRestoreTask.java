/*
 * Re-registers for push. If a profile image URI and a crop rectangle were saved in preferences, it
 * starts the download with that crop and then clears both saved values.
 */
package app.startup;

import android.graphics.Rect;

import app.push.PushHandler;

import app.core2.AppPrefs;
import app.core2.AppUtils2;

import app.image.loader.ImageCache;

import im.twogo.goservice.GoService;

public class ProfileImageRestoreTask implements Runnable {
    public ProfileImageRestoreTask(GoService goService) {
    }

    @Override
    public void run() {
        PushHandler.INSTANCE.registerPush(false);
        String imageUri = AppPrefs.getString("profile_image_uri", "");
        String imageRect = AppPrefs.getString("profile_image_rect", "");
        if (AppUtils2.isNotEmpty(imageUri) && AppUtils2.isNotEmpty(imageRect)) {
            // imageRect must be in Rect.flattenToString format, and unflattenFromString returns
            // null for any other format.
            Rect cropRect = Rect.unflattenFromString(imageRect);
            ImageCache imageCache = ImageCache.instance;
            imageCache.startLoggedInDownload(imageUri, cropRect);
            // Clearing both keys after the download starts stops a later run from starting the
            // same download again.
            AppPrefs.putString("profile_image_uri", "");
            AppPrefs.putString("profile_image_rect", "");
        }
    }
}
