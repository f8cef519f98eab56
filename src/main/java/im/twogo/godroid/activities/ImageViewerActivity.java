/*
 * Shows one image in a zoomable view, either a profile image identified by an id or a shared image
 * given as a file path. The static launchers pack intent extras, onCreate copies them into fields,
 * and onPostResume loads the image through the ImageCache singleton, choosing the profile id first
 * and the file path second. When the view reports a loaded image, the options menu is rebuilt to
 * offer saving and, for the user's own profile, editing. Viewing a shared file and saving both
 * need WRITE_EXTERNAL_STORAGE; the grant comes back through onRequestPermissionsResult under
 * request codes 138 (view) and 145 (save), while an edit returns through onActivityResult under
 * 129.
 */
package im.twogo.godroid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.settings.AppSettings;

import app.core.AppDiagnostics;

import app.graphics.BitmapDrawableWrapper;

import im.twogo.gomatch.R;

import app.image.loader.ImageCache;
import contracts.ImageCallback.ImageLoadedListener;

import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.Jid;

import views.ZoomLoaderView;

/**
 * Activity for viewing images.
 */
public class ImageViewerActivity extends GoActivity {

	/*************************************************************************
	 * Class Attributes.
	 *************************************************************************/

	/** The Constant LOG_TAG. */
	public static final String LOG_TAG = "ImageViewerActivity";

	/** The Constant EXTRA_TITLE. */
	public static final String EXTRA_TITLE      = "title";

	/** The Constant EXTRA_PROFILE_IMAGE_ID. */
	public static final String EXTRA_PROFILE_IMAGE_ID = "profile_image_id";

	/** The Constant EXTRA_IS_MY_PROFILE. */
	public static final String EXTRA_IS_MY_PROFILE    = "my_profile";

	/** The Constant EXTRA_SHARE_IMAGE_FILE_PATH, for shared images. */
	public static final String EXTRA_SHARE_IMAGE_FILE_PATH = "share_image_file_path";

	/** The Constant EXTRA_OWNER_JID. */
	public static final String EXTRA_OWNER_JID = "owner_jid";

	/** The Constant EXTRA_ALLOW_SAVING. */
	public static final String EXTRA_ALLOW_SAVING = "allow_saving";



	/*************************************************************************
	 * Class Methods.
	 *************************************************************************/


	/**
	 * Sets the intent extras.
	 *
	 * @param intent the intent
	 * @param title the title
	 * @param profileImageId the profile image id
	 * @param isMyProfileImage is my profile image
	 * @param shareImageFilePath the path of the file
	 * to be viewed by the ImageViewActivity, if the image is a shared image
	 */
	public static void setIntentExtras(
			final Intent intent, final CharSequence title, final String profileImageId,
			final boolean isMyProfileImage, String shareImageFilePath) {
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_PROFILE_IMAGE_ID, profileImageId);
		intent.putExtra(EXTRA_IS_MY_PROFILE, isMyProfileImage);
		// Callers pass an empty string rather than null for whichever of the id and path is
		// unused, because onPostResume picks its mode with isNotEmpty checks. EXTRA_ALLOW_SAVING
		// is not set here, so callers that need it put it in themselves.
		intent.putExtra(EXTRA_SHARE_IMAGE_FILE_PATH, shareImageFilePath);
	}

	/**
	 * Convenience utility method that starts activity.
	 * @param context the {@link Context}
	 * @param shareFilePath the image filepath.
	 */
	public static void viewImageShare(final Context context,
			final String shareFilePath) {

		final Intent intent = new Intent(context, ImageViewerActivity.class);
		// With an empty id and a real path, onPostResume takes the shared-file branch. Saving is
		// not set, so onCreate reads its default of true.
		setIntentExtras(intent, "", "", false, shareFilePath);
		context.startActivity(intent);
	}

	/**
	 * Convenience utility method that starts activity.
	 *
	 * @param context
	 *            The {@link Context}
	 * @param profileImageId
	 *            The imageid.
	 * @param allowSaving has permission to save an image
	 */
	public static void viewMyProfileImage(final Context context,
			final String profileImageId, final boolean allowSaving) {

		// Uses the stored display name as the title and falls back to the local part of the
		// current user's JID when no name is stored.
		final String myScreenName = AppPrefs.getString("displayName",
					AppUtils2
					.getCurrentUser()
					/* Show User Jid if all else fails. */
					.getLocalPart());

		final Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putExtra(EXTRA_ALLOW_SAVING, allowSaving);

		// Passing true for isMyProfileImage makes the profile menu, which holds the edit item,
		// appear once the image has loaded.
		setIntentExtras(intent, myScreenName, profileImageId, true, "");
		context.startActivity(intent);
	}

	/**
	 * Convenience utility method that starts activity.
	 *
	 * @param context
	 *            The {@link Context}
	 * @param title
	 *            The title
	 * @param profileImageId
	 *            The profile image id
	 * @param allowSaving has permission to save an image
	 */
	public static void viewProfileImage(final Context context,
			final CharSequence title, final String profileImageId,  final boolean allowSaving) {
		final Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putExtra(EXTRA_ALLOW_SAVING, allowSaving);
		setIntentExtras(intent, title, profileImageId, false, "");
		context.startActivity(intent);
	}



	/**************************************************************************
	 * Instance Attributes.
	 **************************************************************************/

	/** The title. */
	public String title;

	/** The profile image id. */
	public String profileImageId;

	/**
	 * The JID of the user from whom the image has
	 * been shared. Could be null.
	 */
	public Jid imageOwnerJid;

	/** Is this my profile image?. */
	public boolean isMyProfileImage;

	/** File path of a shared image. */
	public String imageShareFilePath;

	/** Is saving this image allowed?. */
	public boolean allowImageSaving;

	/** Is pending image loaded.*/
	public boolean imageLoaded = false;

	/** The zoomable image view. */
	public ZoomLoaderView loaderView;


	/**************************************************************************
	 * Instance Methods.
	 **************************************************************************/

	/**
	 * Check & request external storage permissions for displaying a shared image.
	 */
	private boolean performReadExternalStoragePermissionCheck() {

		// Checks the write permission. If it is missing, it either shows an explainer dialog whose
		// OK button sends the request, or sends the request at once, both under code 138. The
		// return value is the state at call time, so a later grant arrives only through
		// onRequestPermissionsResult.
		final boolean hasPermission = ContextCompat.checkSelfPermission(
				ImageViewerActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (!hasPermission) {
			// Android returns true here after an earlier denial that did not block further
			// prompts, so the user first sees why the permission is needed.
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(ImageViewerActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				final String permissionExplainer =
						getString(R.string.permission_viewImage_preExplainer);

				final AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);

				builder.setTitle(null);
				builder.setMessage(permissionExplainer);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {

						ActivityCompat.requestPermissions(ImageViewerActivity.this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								138);
					}
				});
				builder.show();
			}
			else {
				ActivityCompat.requestPermissions(ImageViewerActivity.this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						138);
			}
		}
		// Returns false whenever a request has just been sent. onCreate ignores this value, and
		// onPostResume checks the permission again for itself.
		return hasPermission;
	}

	/**
	 * Check & request external storage permissions for saving an image
	 */
	private boolean performSaveImagePermissionCheck() {

		// Same flow as the view check, but with the save explainer text and request code 145. Only
		// a true return lets onOptionsItemSelected save straight away.
		final boolean hasPermission = ContextCompat.checkSelfPermission(
				ImageViewerActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (!hasPermission) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(ImageViewerActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				final String permissionExplainer = getString(R.string.permission_saveImage_preExplainer);

				final AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);

				builder.setTitle(null);
				builder.setMessage(permissionExplainer);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {

						ActivityCompat.requestPermissions(ImageViewerActivity.this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								145);
					}
				});
				builder.show();
			}
			else {
				ActivityCompat.requestPermissions(ImageViewerActivity.this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						145);
			}

		}
		return hasPermission;
	}

	/**
	 * Attempt to download the currently displayed profile image to public storage.
	 */
	public void attemptProfileImageDownload() {
		try {
			// The && skips the copy when external storage is not mounted, so in that case the user
			// gets the unable-to-save toast.
			final boolean saved = (AppUtils2.isExternalStorageMounted() &&
					ImageCache.INSTANCE.copyImageToPublicStorage(profileImageId));

			/* Show image saved or errors message. */
			final int msgId = (saved ? R.string.image_viewer_save
					: R.string.image_viewer_unable_to_save_image);

			Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
		}
		catch (InvalidJidException jidException) {
			// On either exception the failure is sent to Crashlytics and no toast is shown.
			FirebaseCrashlytics.getInstance().recordException(jidException);
		} catch (InvalidUsernameException userNameException) {
			FirebaseCrashlytics.getInstance().recordException(userNameException);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/* check for profile change request. process results and close activity*/
		if ((requestCode == 124 || requestCode == 121)
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}

		// Code 129 matches the edit menu launch. The selector's result carries the processed file
		// path and a thumbnail rectangle, which are handed to ImageCache before the viewer closes.
		if (requestCode == 129 &&
				resultCode == Activity.RESULT_OK) {
			final Rect thumbnailSubRectangle = (Rect) data.getParcelableExtra(
					"thumbnail_sub_rectangle");
			final String processedImagePath = data.getStringExtra("processed_file_path");

			ImageCache.INSTANCE.startLoggedInDownload(processedImagePath, thumbnailSubRectangle);

			/* Finish current activity.*/
			finish();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		setTheme(R.style.LightTheme);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		loaderView = (ZoomLoaderView) findViewById(R.id.imageView1);

		// Until this callback runs, imageLoaded stays false and the menu is empty. Invalidating
		// the menu makes onCreateOptionsMenu run again with the flag set.
		loaderView.setOnImageLoadedListener(new ImageLoadedListener() {
			@Override
			public void onNewImageLoaded(final BitmapDrawableWrapper newImage) {
				imageLoaded = true;
				supportInvalidateOptionsMenu();
			}
		});

		final Intent startIntent = getIntent();

		this.title = startIntent.getStringExtra(EXTRA_TITLE);
		this.profileImageId = startIntent.getStringExtra(EXTRA_PROFILE_IMAGE_ID);

		this.isMyProfileImage = startIntent.getBooleanExtra(EXTRA_IS_MY_PROFILE, false);

		this.imageShareFilePath = startIntent.getStringExtra(EXTRA_SHARE_IMAGE_FILE_PATH);
		// Defaults to true when the extra is missing, as with viewImageShare.
		this.allowImageSaving = startIntent.getBooleanExtra(EXTRA_ALLOW_SAVING, true);
		final String rawJid = startIntent.getStringExtra(EXTRA_OWNER_JID);
		// imageOwnerJid is built only from a non-empty extra and otherwise stays null.
		if (AppUtils2.isNotEmpty(rawJid)) {
			this.imageOwnerJid = new Jid(rawJid);
		}

		/* immersive mode if viewing shared image*/
		if (AppUtils2.isNotEmpty(imageShareFilePath)) {

			// Shared images are shown without the action bar. The permission check only starts a
			// request here, and loading waits for onPostResume or a code 138 grant.
			getSupportActionBar().hide();

			performReadExternalStoragePermissionCheck();
		}

		// A null saved state means a fresh launch rather than a recreation, so a rotation does not
		// count the same viewing twice. The counter lives on the shared diagnostics singleton and
		// is published as a Crashlytics key.
		if (savedInstanceState == null) {
			final AppDiagnostics diagnostics =
					AppDiagnostics.INSTANCE;

			diagnostics.activityCount++;

			FirebaseCrashlytics.getInstance().setCustomKey("num_images_viewed",
					Integer.toString(diagnostics.activityCount));
		}
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();

		// Both menus can be inflated together. For example, the user's own profile with saving
		// allowed shows both download and edit.
		if (imageLoaded) {
			if (allowImageSaving) {
				inflater.inflate(R.menu.image_viewer_menu, menu);
			}
			if (isMyProfileImage) {
				inflater.inflate(R.menu.profile_image_viewer_menu, menu);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem featureItem) {
		super.onOptionsItemSelected(featureItem);

		// Download saves at once only when permission is already held; otherwise the save happens
		// after a code 145 grant. Edit opens the selector under 129. Any other item returns false.
		switch (featureItem.getItemId()) {
		case R.id.menu_download:
			final boolean hasPermission = performSaveImagePermissionCheck();

			if (hasPermission) {
				attemptProfileImageDownload();
			}
			break;
		case R.id.menu_edit:
			ProfileImageSelectorActivity.startActivityForResult(ImageViewerActivity.this,
					129, null, false);
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public void onPostResume() {

		super.onPostResume();

		// Runs on every resume, so the image reloads after a permission dialog or the settings
		// screen closes. A non-empty profile id wins over a share path. When both are empty the
		// activity finishes.
		if (AppUtils2.isNotEmpty(profileImageId)) {
			getSupportActionBar().setTitle(title);
			ImageCache.INSTANCE.loadFileImageIntoView(
					this.profileImageId, loaderView, 1
					);
		} else if (AppUtils2.isNotEmpty(imageShareFilePath)) {
			// Without the permission nothing loads here, and the image is loaded later by the code
			// 138 branch when the user grants it.
			final boolean hasPermission = ContextCompat.checkSelfPermission(
					ImageViewerActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

			if (hasPermission) {
				getSupportActionBar().hide();
				// The logo is shown as a placeholder until the file image replaces it.
				loaderView.setImageResource(R.drawable.ic_logo);
				ImageCache.INSTANCE.loadUrlImageIntoView(null, imageShareFilePath,
						loaderView, 1
						);
			}
		}
		else {
			/* Failed somehow, so let's just finish() this activity.*/
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String permissions[], final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 145 is the save request and 138 is the shared-image view request. Any other code is
		// ignored.
		switch (requestCode) {
		case 145: {

			// An empty results array, which Android returns when the request was cancelled, is
			// treated as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				attemptProfileImageDownload();
			}
			else {
				// A false rationale after a denial means the system will no longer prompt, so the
				// snackbar offers a shortcut to app settings. Otherwise the explainer dialog is
				// shown again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(ImageViewerActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					final Snackbar snackbar	 = Snackbar.make(findViewById(R.id.image_view_parent),
							getString(R.string.permission_snackbar_saveImage), Snackbar.LENGTH_LONG
							);

					snackbar.setAction(R.string.permission_snackbar_settings,
							new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							AppSettings.openAppSettings(ImageViewerActivity.this);
						}

					});

					snackbar.show();
				}
				else {
					final String writePermissionDenialMessage = getString(
							R.string.permission_saveImage_postExplainer);

					final AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);

					builder.setTitle(null);
					builder.setMessage(writePermissionDenialMessage);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
			break;
		}
		case 138: {

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// After a grant the shared file loads straight away. Without a path there is
				// nothing to show, so the activity closes.
				if (AppUtils2.isNotEmpty(imageShareFilePath)) {
					ImageCache.INSTANCE.loadUrlImageIntoView(
							null, imageShareFilePath, loaderView, 1
							);
				}
				else {
					finish();
				}
			}
			else {
				// Same denial handling as the save case, but with the view-image messages.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(ImageViewerActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					final Snackbar snackbar = Snackbar.make(findViewById(R.id.image_view_parent),
							getString(R.string.permission_snackbar_viewImage), Snackbar.LENGTH_LONG
							);
					snackbar.setAction(R.string.permission_snackbar_settings,
							new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							AppSettings.openAppSettings(ImageViewerActivity.this);
						}
					});
					snackbar.show();
				}
				else {

					final String readPermissionDenialMessage = getString(
							R.string.permission_viewImage_postExplainer);

					final AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewerActivity.this);

					builder.setTitle(null);
					builder.setMessage(readPermissionDenialMessage);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}
}
