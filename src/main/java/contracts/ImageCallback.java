/*
 * Image-loading callbacks: one reports a ready path, one binds a request with its path and target
 * width, and a nested listener receives loaded bitmaps.
 */
package contracts;

import app.image.loader.ImageRequest;
import app.graphics.BitmapDrawableWrapper;

public interface ImageCallback {
	public interface ImageLoadedListener {
		public void onNewImageLoaded(BitmapDrawableWrapper wrapper);
	}

	public void onImageReady(String imagePath);
	public void setImageWrapper(ImageRequest request, String imagePath, int targetWidth);
}
