/*
 * Base screen for cropping an image, whose subclasses supply the layout, view fields and
 * saveBitmap. ImageProcessor decodes the image from a Uri on whatever thread runs it. It then
 * posts to the main looper to put the drawable in the cropper view and call enableViews, which
 * turns on the buttons and swaps the progress view for the image. Accepting crops, saves and
 * finishes with a result, while cancelling finishes with RESULT_CANCELED.
 */
package im.twogo.godroid.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.GoApplication;
import app.graphics.BitmapDrawableWrapper;
import app.graphics.ImageDecoder;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import views.ImageCropperView;

/**
 * The base activity class for any activity that wants to allow the user to crop an image
 */
abstract public class ImageCropActivity extends GoActivity {
	public static final String LOG_TAG = "ImageCropActivity";

	public ImageCropperView imageView;
	public Button acceptButton;
	public Button declineButton;
	public LinearLayout progressBar;

	public Uri uri;
	/**
	 * Sent back as the extra_result_filepath extra; it is read after saveBitmap returns, so the
	 * subclass can set it there.
	 */
	public String filePath;
	public String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.LightTheme);
		super.onCreate(savedInstanceState);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The rotate item always returns true; if rotating runs out of memory, the error is recorded
	 * and a toast shown instead of crashing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.image_crop_rotate_right:
				try {
					imageView.rotateRight();
				} catch (OutOfMemoryError e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					Toast.makeText(this, R.string.error_unable_to_rotate_bitmap, Toast.LENGTH_SHORT).show();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Callback method when the user hits accept, this will perform the required
	 * action for whatever caller made this activity
	 */
	public void acceptImage(View view) {
		Intent originalIntent = getIntent();
		Intent intent = new Intent();
		// Echoes the extra_result_filename extra from the launching intent into the result.
		intent.putExtra("extra_result_filename", originalIntent.getStringExtra("extra_result_filename"));

		Bitmap resultBitmap = null;
		try {

			resultBitmap = imageView.getCroppedBitmap();

			// The result code is RESULT_OK only when cropping produced a bitmap, and 1 otherwise.
			if (resultBitmap != null) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(1, intent);
			}

			// saveBitmap is called even when the bitmap is null.
			saveBitmap(resultBitmap);

			intent.putExtra("extra_result_filepath", filePath);
			finish();

		} catch (Exception e) {
			// Collect the garbage
			System.gc();
			if (resultBitmap != null)
				resultBitmap.recycle();
		}
	}

	/**
	 * Callback method when the user hits cancel on the image
	 *
	 * @param view element that was interacted with
	 */
	public void cancelImage(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Called just before the activity finishes in order to save the image
	 */
	public abstract void saveBitmap(Bitmap imageBitmap);

	public void enableViews() {
		acceptButton.setEnabled(true);
		declineButton.setEnabled(true);
		AppUtils2.crossfadeViews(imageView, progressBar);
	}


	/**
	 * <code>ImageProcessor</code> is a utility Runnable that loads the image to be cropped
	 * into memory
	 */
	public static class ImageProcessor implements Runnable {

		/**
		 * Weak references let a finished activity or view be reclaimed while decoding is still
		 * running; the posted runnables check them before use.
		 */
		public WeakReference<ImageCropActivity> activity;
		public WeakReference<ImageCropperView> imageView;
		public Uri uri;

		public ImageProcessor(ImageCropActivity activity, ImageCropperView imageView, Uri uri) {
			String message = "ImageProcessor() " + uri;
			this.activity = new WeakReference<ImageCropActivity>(activity);
			this.imageView = new WeakReference<ImageCropperView>(imageView);
			this.uri = uri;
		}

		/**
		 * Views may only be changed on the main thread, so the result is posted to the main
		 * looper.
		 */
		public void onPostExecute(final BitmapDrawableWrapper bitmap) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// safety checks
					if (ImageProcessor.this.imageView.get() == null || ImageProcessor.this.activity.get() == null) {
						return;
					}
					ImageProcessor.this.imageView.get().setDrawable(bitmap);
					ImageProcessor.this.activity.get().enableViews();
				}
			});
		}

		@Override
		public void run() {
			try {
				final ImageDecoder.ImageInfo imageInfo = ImageDecoder.readImageInfo(GoApplication.getInstance().getContentResolver(), uri);
				// Missing metadata is treated like an IOException, so it takes the same failure
				// path as a decode error.
				if (imageInfo == null) {
					throw new IOException("Unable to detect media metadata.");
				}

				final Bitmap bitmap = ImageDecoder.decodeBitmap(GoApplication.getInstance().getContentResolver(), uri, imageInfo);

				// Create a drawable
				BitmapDrawableWrapper drawable = new BitmapDrawableWrapper(GoApplication.getInstance().getResources(), bitmap);
				this.onPostExecute(drawable);
			} catch (IOException e) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// safety check
						if (ImageProcessor.this.activity.get() == null) {
							return;
						}

						// On failure the activity finishes with result code 1, but only if it
						// still exists.
						ImageProcessor.this.activity.get().setResult(1);
						ImageProcessor.this.activity.get().finish();
					}
				});
			}
		}

	}


}
