package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core2.BackgroundExecutor;
import app.core2.MediaStorage;

import im.twogo.gomatch.R;

/**
 * Crop step of a new profile or album photo: shows the picked image with a square crop area and
 * returns the whole image, saved upright as a JPEG, with the square as its thumbnail rectangle
 * (the extras ProfileImageSelectorActivity passes on).
 */
public class ProfileImageEditorActivity extends ImageCropActivity {
	public static final String LOG_TAG = "ProfileImageEditor";

	public static void startActivityForResult(Activity activity, int requestCode, Uri uri) {
		Intent intent = new Intent(activity, ProfileImageEditorActivity.class);
		intent.setData(uri);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_image_editor);
		setTitle(R.string.image_editor_title);

		imageView = findViewById(R.id.profile_image_editor);
		acceptButton = findViewById(R.id.image_accept_button);
		declineButton = findViewById(R.id.image_decline_button);
		progressBar = findViewById(R.id.image_processing_progress);
		uri = getIntent().getData();

		// The crop square is on from the start; after recreation the view restores it itself.
		if (savedInstanceState == null) {
			imageView.toggleCroppingSquare();
		}
		// The bitmap is not kept across recreation, so it is loaded each time.
		BackgroundExecutor.INSTANCE.execute(new ImageProcessor(this, imageView, uri));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_image_editor_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancelImage(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the whole image rather than the cropped part: the server keeps the photo and takes the
	 * crop square as its thumbnail rectangle.
	 */
	@Override
	public void acceptImage(View view) {
		Rect subRect = imageView.getCroppingRect();
		try {
			saveBitmap(imageView.getDrawable().getBitmap());
			Intent intent = new Intent();
			intent.putExtra(ProfileImageSelectorActivity.RETURN_IMAGE_FILE_PATH, filePath);
			intent.putExtra(ProfileImageSelectorActivity.RETURN_THUMBNAIL_SUB_RECT, subRect);
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			// Result 1 makes the selector show its processing error.
			FirebaseCrashlytics.getInstance().recordException(e);
			setResult(1);
		}
		finish();
	}

	@Override
	public void saveBitmap(Bitmap imageBitmap) {
		fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
		filePath = MediaStorage.saveBitmap(MediaStorage.getProfilePicturesDir(), fileName, imageBitmap, Bitmap.CompressFormat.JPEG, 90, false);
	}
}
