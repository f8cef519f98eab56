package im.twogo.godroid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fragments.ImageTypeDialogFragment;
import fragments.LoadingDialogFragment;

import app.facebook.albums.AlbumsViewFactory;

import app.core.GoApplication;
import app.settings.AppSettings;

import app.core2.AppUtils;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;
import im.twogo.godroid.ui.common.ViewModelActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Chooses how to add a profile picture (camera, select from gallery, etc)
 * then launches {@link ProfileImageEditorActivity} and returns the result
 */
public class ProfileImageSelectorActivity extends GoActivity implements ImageTypeDialogFragment.ImageTypeDialogListener, LoadingDialogFragment.LoadingDialogListener {
	public static final String LOG_TAG = "ProfileImageSelector";

    public static final String URI_SCHEME_FILE = "file";
    public static final String URI_SCHEME_CONTENT = "content";

	//-- Extras ----------------------------------------------------------------------------------//

	// In
	public static final String PASS_BACK_BUNDLE = "passback_bundle";
	public static final String EXTRA_FACEBOOK_IMAGE_URL = "extra_facebook_image_url";

	// Out
	public static final String RETURN_IMAGE_FILE_PATH = "processed_file_path";
	public static final String RETURN_THUMBNAIL_SUB_RECT = "thumbnail_sub_rectangle";

	//-- Persistent state ------------------------------------------------------------------------//
	
	public static final String SAVED_STATE_CAMERA_OUTPUT_URI = "camera_output_uri";
	public static final String SAVED_STATE_ALLOW_DELETE_OPTION = "allow_delete";
	public static final String SAVED_STATE_SELECTED_REQUEST_CODE = "selected_request_code";

	// Request codes
	private static final int REQUEST_CODE_IMAGE_EDITOR = 126;
	private static final int REQUEST_CODE_STORAGE_PERMISSION_ACQUIRED = 127;
	private static final int REQUEST_CODE_CAMERA_CAPTURE = 102;
	private static final int REQUEST_CODE_GALLERY_CAPTURE = 103;
	private static final int REQUEST_CODE_FACEBOOK_CAPTURE = 148;
	private static final int REQUEST_CODE_INVALID_FACEBOOK_CAPTURE = 149;

	// Instance state
	public Uri cameraOutputUri;
	public boolean allowDeleteOption;
	/**
	 * -1 means no capture has completed yet. It is set only after a capture returns RESULT_OK and
	 * is persisted, so a cancel in the editor knows which picker to reopen.
	 */
	public int selectedRequestCode = -1;
	/**
	 * Written on the main thread in onPause and onPostResume, and read from the delayed runnable.
	 */
	public volatile boolean activityResumed;

	//--------------------------------------------------------------------------------------------//


	/**
	 * Empty constructor
	 */
	public ProfileImageSelectorActivity() {
		super();
	}

	//--------------------------------------------------------------------------------------------//

	//-- Activity standard overrides -------------------------------------------------------------//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.LightCustomDialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_image_selector);

		// Restore persistent state
		if (savedInstanceState != null) {
			// The URI is stored as a string and is absent when no camera capture was started,
			// which leaves cameraOutputUri null.
			final String cameraOutputUriPath = savedInstanceState.getString(
				SAVED_STATE_CAMERA_OUTPUT_URI);
			if (AppUtils2.isNotEmpty(cameraOutputUriPath)) {
				cameraOutputUri = Uri.parse(cameraOutputUriPath);
			}
			allowDeleteOption = savedInstanceState.getBoolean(
				SAVED_STATE_ALLOW_DELETE_OPTION);
			selectedRequestCode = savedInstanceState.getInt(
				SAVED_STATE_SELECTED_REQUEST_CODE, -1);
		} else {
			// The same key is used for the launch extra and the saved state, so the
			// startActivityForResult helpers must keep putting it.
			allowDeleteOption = getIntent().getBooleanExtra(
				SAVED_STATE_ALLOW_DELETE_OPTION, false);
		}

		// When the permission is still missing, the dialog is shown later from
		// onRequestPermissionsResult. When it is granted, the dialog is shown here unless a
		// restored fragment is already showing it.
		if (performFileStorageAccessPermission()) {
			// After recreation the fragment manager restores the dialog itself. This check stops a
			// second copy from being added.
			if (!isImageTypeDialogFragmentShowing()) {
				showImageTypeDialogFragment();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraOutputUri != null) {
			outState.putString(SAVED_STATE_CAMERA_OUTPUT_URI, cameraOutputUri.toString());
		}
		outState.putBoolean(SAVED_STATE_ALLOW_DELETE_OPTION, allowDeleteOption);
		outState.putInt(SAVED_STATE_SELECTED_REQUEST_CODE, selectedRequestCode);
	}

	@Override
	public void onPause() {
		super.onPause();
		activityResumed = false;
		GoApplication.onAnyActivityPaused(LOG_TAG);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		activityResumed = true;
		GoApplication.onAnyActivityResumed(LOG_TAG, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 147 is the permission request code passed to requestPermissions in
		// performFileStorageAccessPermission, and the two must stay equal. It is kept apart from
		// 127, which is the result code of the error dialog.
		if (requestCode == 147) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Show the dialog after a short delay, only once the activity has been resumed
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// If the activity is still not resumed after the delay, the selector gives
						// up and returns RESULT_CANCELED rather than showing the dialog later.
						if (!activityResumed) {
							setResult(RESULT_CANCELED);
							finish();
							return;
						}
						if (!isImageTypeDialogFragmentShowing()) {
							showImageTypeDialogFragment();
						}
					}
				}, 200);
			} else if ((grantResults.length > 0)) {
				// Permission denied
				boolean shouldShowRationaleDialog = ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// shouldShowRequestPermissionRationale returns false after a permanent denial, so
				// that branch offers a shortcut to settings instead.
				if (shouldShowRationaleDialog) {
					String message = getString(R.string.permission_profileImage_postExplainer);
					new AlertDialog.Builder(this)
							.setIcon(null)
							.setMessage(message)
							.setCancelable(false)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									setResult(RESULT_CANCELED);
									finish();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									setResult(RESULT_CANCELED);
									finish();
								}
							})
							.setPositiveButton(android.R.string.ok, null)
							.show();
				} else {
					String message = getString(R.string.permission_snackbar_profileImage);
					new AlertDialog.Builder(this)
							.setIcon(null)
							.setMessage(message)
							.setCancelable(false)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									setResult(RESULT_CANCELED);
									finish();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									setResult(RESULT_CANCELED);
									finish();
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(R.string.permission_snackbar_settings,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AppSettings.openAppSettings(ProfileImageSelectorActivity.this);
									}
								})
							.show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_IMAGE_EDITOR) {
			if (resultCode == RESULT_OK) {
				// Image editing was a success.
				Rect subRect = data.getParcelableExtra(RETURN_THUMBNAIL_SUB_RECT);
				String imageFilePath = data.getStringExtra(RETURN_IMAGE_FILE_PATH);
				String message = "Image editing done: " + imageFilePath + " - " + subRect;

				// Return to caller with the file path
				final Bundle passThroughBundle = getIntent().getBundleExtra(PASS_BACK_BUNDLE);
				Intent resultIntent = new Intent();
				if (passThroughBundle != null) {
					resultIntent.putExtra(PASS_BACK_BUNDLE, passThroughBundle);
				}
				resultIntent.putExtra(RETURN_IMAGE_FILE_PATH, imageFilePath);
				resultIntent.putExtra(RETURN_THUMBNAIL_SUB_RECT, subRect);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				// When the editor is cancelled, the user goes back to the source they last used
				// instead of leaving the flow. The default branch covers selectedRequestCode ==
				// -1.
				if (selectedRequestCode == REQUEST_CODE_CAMERA_CAPTURE) {
					// Go back into the camera capture now
					launchCameraIntent(cameraOutputUri);
				} else if (selectedRequestCode == REQUEST_CODE_GALLERY_CAPTURE) {
					// Go back into the gallery capture now
					launchGalleryIntent();
				} else if (selectedRequestCode == REQUEST_CODE_FACEBOOK_CAPTURE) {
					// Facebook gallery capture, should re-launch for the user
					// Re-spawn the album picker UI now
					Intent intent = ViewModelActivity.createDefaultIntent(ProfileImageSelectorActivity.this,
						new AlbumsViewFactory(),
						getString(R.string.title_activity_facebook_albums));

					startActivityForResult(intent,
						REQUEST_CODE_FACEBOOK_CAPTURE);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			} else {
				GoAlertDialogActivity.startGoAlertDialogActivity(ProfileImageSelectorActivity.this,
					getString(R.string.error_title), getString(R.string.error_processing_image), true);
				// RESULT_FIRST_USER tells the caller that editing failed, as distinct from a
				// cancel.
				setResult(RESULT_FIRST_USER);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_STORAGE_PERMISSION_ACQUIRED) {
			// The error dialog was closed, try to launch gallery lookup again
			if (resultCode == RESULT_OK) {
				captureImageFromGallery();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_GALLERY_CAPTURE) {
			// Gallery capture
			if (resultCode == RESULT_OK) {
				// This is set before validation, so a cancelled edit after a rejected URI still
				// reopens the gallery.
				selectedRequestCode = REQUEST_CODE_GALLERY_CAPTURE;
				Uri galleryCaptureUri = data.getData();
				String message = "Gallery capture uri: " + galleryCaptureUri;
				if (galleryCaptureUri == null) {
					// We got no URI for the capture!
					GoAlertDialogActivity.startGoAlertDialogActivityForResult(ProfileImageSelectorActivity.this,
							REQUEST_CODE_STORAGE_PERMISSION_ACQUIRED, getString(R.string.error_title),
							getString(R.string.error_uri_not_found), true);
					return;
				}
				// Only "file" and "content" schemes reach the editor. A "file" URI must also have
				// an empty host, so only local paths pass.
				if (galleryCaptureUri.getScheme().equals(URI_SCHEME_FILE)) {
					// Only local "file:" URI:s are allowed for picked images
					final String uriHost = galleryCaptureUri.getHost();
					if (AppUtils2.isNotEmpty(uriHost)) {
						// Remote URI:s not allowed
						GoAlertDialogActivity.startGoAlertDialogActivityForResult(ProfileImageSelectorActivity.this,
								REQUEST_CODE_STORAGE_PERMISSION_ACQUIRED, getString(R.string.error_title),
								getString(R.string.error_invalid_image_uri_scheme), true);
						return;
					}
				} else if (!galleryCaptureUri.getScheme().equals(URI_SCHEME_CONTENT)) {
					// Apart from local files, only the "content:" URI scheme is supported for picked images
					GoAlertDialogActivity.startGoAlertDialogActivityForResult(ProfileImageSelectorActivity.this,
							REQUEST_CODE_STORAGE_PERMISSION_ACQUIRED, getString(R.string.error_title),
							getString(R.string.error_invalid_image_uri_scheme), true);
					return;
				}

				// Open the image editor with the original image URI
				ProfileImageEditorActivity.startActivityForResult(
						ProfileImageSelectorActivity.this, REQUEST_CODE_IMAGE_EDITOR, galleryCaptureUri);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_CAPTURE) {
			// Camera capture
			if (resultCode == RESULT_OK) {
				// The editor reads from the URI the camera was told to write to, not from the data
				// intent. That is why cameraOutputUri must survive recreation.
				selectedRequestCode = REQUEST_CODE_CAMERA_CAPTURE;
				String message = "Camera capture uri: " + cameraOutputUri;

				// Open the image editor with the original image URI
				ProfileImageEditorActivity.startActivityForResult(
						ProfileImageSelectorActivity.this, REQUEST_CODE_IMAGE_EDITOR, cameraOutputUri);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_FACEBOOK_CAPTURE) {
			// Facebook capture
			if (resultCode == RESULT_OK) {
				selectedRequestCode = REQUEST_CODE_FACEBOOK_CAPTURE;

				// The URL is supplied by the album picker under this extra key.
				final String imgUrl = data.getStringExtra(ProfileImageSelectorActivity.EXTRA_FACEBOOK_IMAGE_URL);

				// Show the loading spinner
				LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(
						ProfileImageSelectorActivity.this,
						R.string.general_loading_spinner_message,
						R.string.media_capture_processing);
				// The dialog is not cancelable, so the user cannot leave while the download runs.
				// It is dismissed only in onResourceReady.
				loadingDialog.setCancelable(false);
				loadingDialog.show(getSupportFragmentManager(), "processingImage");

				Glide.with(this).asBitmap()
						.load(imgUrl)
						.into(new CustomTarget<Bitmap>() {
							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);

								String message = "onLoadFailed: " + errorDrawable;
								final String title = getString(R.string.error_title);
								final String contentMessage = getString(R.string.error_uri_not_found);
								// A failed load routes through code 149. OK on that dialog falls
								// back to the device gallery, and any other result cancels.
								GoAlertDialogActivity.startGoAlertDialogActivityForResult(
										ProfileImageSelectorActivity.this,
										REQUEST_CODE_INVALID_FACEBOOK_CAPTURE,
										title,
										contentMessage,
										true);
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {
								String message = "onLoadCleared: " + placeholder;
							}

							@Override
							public void onResourceReady(@NonNull Bitmap resource,
							                            @Nullable Transition<? super Bitmap> transition) {
								String message = "onResourceReady: " + resource;
								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								resource.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
								// The downloaded bitmap is written into the MediaStore so that the
								// editor gets a content URI, just as it does for gallery picks.
								// The returned string is parsed as that URI.
								String path = MediaStore.Images.Media.insertImage(getContentResolver(),
										resource,
										UUID.randomUUID().toString() + ".png",
										"Profile Picture");
								// Dismiss the loading dialog
								LoadingDialogFragment loadingDialog = (LoadingDialogFragment)
										getSupportFragmentManager().findFragmentByTag("processingImage");
								// The fragment may already be gone, for example after recreation,
								// so its absence is tolerated.
								if (null != loadingDialog) {
									// The callback can arrive after state has been saved, and a
									// plain dismiss would throw in that case.
									loadingDialog.dismissAllowingStateLoss();
								}

								if (path == null) {
									GoAlertDialogActivity.startGoAlertDialogActivityForResult(
											ProfileImageSelectorActivity.this,
											REQUEST_CODE_INVALID_FACEBOOK_CAPTURE,
											getString(R.string.error_title),
											getString(R.string.error_processing_image),
											true);
									return;
								}
								Uri galleryCaptureUri = Uri.parse(path);

								// Open the image editor with the loaded image URI
								ProfileImageEditorActivity.startActivityForResult(
										ProfileImageSelectorActivity.this,
										REQUEST_CODE_IMAGE_EDITOR,
										galleryCaptureUri);
							}
						});
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_INVALID_FACEBOOK_CAPTURE) {
			// Invalid facebook capture

			if (resultCode == RESULT_OK) {
				// Re-spawn the gallery picker UI now
				captureImageFromGallery();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Loads the image type dialog
	 */
	private void showImageTypeDialogFragment() {
		final boolean useGreetingIcon = false;
		final boolean enableFacebook = true;
		final boolean enableVideo = true;
		ImageTypeDialogFragment fragment = ImageTypeDialogFragment.newInstance(useGreetingIcon, enableFacebook, enableVideo,
            allowDeleteOption, true);
		fragment.show(getSupportFragmentManager(), "ImageTypeDialogFragment");
	}

	/**
	 * Checks if the ImageTypeDialogFragment is already showing
	 * @return true or false
	 */
	private boolean isImageTypeDialogFragmentShowing() {
		ImageTypeDialogFragment dialog = (ImageTypeDialogFragment)
				getSupportFragmentManager().findFragmentByTag("ImageTypeDialogFragment");
		// A restored fragment counts as showing even before it has rebuilt its dialog.
		return dialog != null;
	}

	//-------------------------------------------------------------------------------------------//

	//-- Media picker controls -------------------------------------------------------------------//

	/**
	 * Performs a capture using external storage
	 */
	private void captureImageFromGallery() {
		// Storage access is requested when the activity starts, so this only launches the gallery picker
		launchGalleryIntent();
	}

	/**
	 * Performs a capture from the device camera
	 */
	private void captureImageFromCamera() {
		// Generate a temporary file for capture
		Uri cameraOutputUri = getFileUriForCameraCapture(this);
		// Without an output file the camera cannot be launched, so the whole selector ends as
		// cancelled after the error dialog.
		if (cameraOutputUri == null) {
			// Failed
			String message = getString(R.string.error_file_creation);
			GoAlertDialogActivity.startGoAlertDialogActivity(ProfileImageSelectorActivity.this,
					getString(R.string.error_title), message, true);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The field is assigned only after success, so a failed attempt never replaces a
		// previously saved URI.
		this.cameraOutputUri = cameraOutputUri;
		launchCameraIntent(cameraOutputUri);
	}

	/**
	 * Launch a camera capture and save the result to the outputUri specified
	 * @param outputUri URI to save the image from the camera capture
	 */
	private boolean launchCameraIntent(final Uri outputUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		// Returns false without starting anything when no activity can handle the intent.
		return safeStartActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);
	}

	/**
	 * Launch the device media picker Intent
	 */
	private boolean launchGalleryIntent() {
		Intent intent = new Intent();
		String intentAction = Intent.ACTION_GET_CONTENT;
		String intentType = "image/*";
		intent.setAction(intentAction);
		intent.setType(intentType);
		return safeStartActivityForResult(intent, REQUEST_CODE_GALLERY_CAPTURE);
	}

	/**
	 * Generates a file URI that the camera can use to store captures
	 * @param context Context to use
	 * @return URI, or null on failure to create an output temporary file
	 */
	private Uri getFileUriForCameraCapture(Context context) {
		final File cameraOutputFile = getOrCreateOutputFile();
		if (cameraOutputFile == null) {
			// Failed
			return null;
		}

        Uri uri = null;
        try {
            uri = AppUtils.getFileUri(context, cameraOutputFile);
        } catch (AppUtils.UriException e) {
            // A URI conversion failure is reported, and null is returned so the caller shows the
            // file creation error.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

		return uri;
	}

	/**
	 * Generates a temporary file
	 * @return File, or null on failure to create output temporary file
	 */
	private File getOrCreateOutputFile() {
		File outFile = null;

		// Create a temporary file to capture the image into
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Media is not mounted, can't write to it
			return null;
		} else {
			// Create a timestamped image file

			// Get the target directory for the temporary file
			File buildFilesDir = AppUtils2.getPicturesDirectory();
			// A missing pictures directory is treated like unmounted storage.
			if (buildFilesDir == null) {
				return null;
			}

			String message = buildFilesDir.toString();
			// The name has one-second resolution, for example IMG_240131_142505.jpg. Two captures
			// in the same second get the same path.
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
			String filePath = buildFilesDir.getAbsolutePath() + File.separator +
					"IMG_" + dateFormat2.format(new Date()) + ".jpg";
			try {
				outFile = new File(filePath);
				// createNewFile returns false when the file already exists. The result is ignored,
				// so an existing file is reused.
				outFile.createNewFile();
				message = outFile.getAbsolutePath();
			} catch (IOException e) {
				// Only an IOException counts as failure, and it makes the caller abort the
				// capture.
				outFile = null;
			}
		}

		return outFile;
	}

	//-------------------------------------------------------------------------------------------//

	//-- Utility methods -------------------------------------------------------------------------//

	/**
	 * Will verify that a valid occurrence exists where
	 * the Intent can be correctly received and handled by a target activity
	 * before launching it
	 * @param intent target intent
	 * @param requestCode target request code
	 */
	private boolean safeStartActivityForResult(Intent intent, int requestCode) {
		if (AppUtils2.isIntentAvailable(intent)) {
			startActivityForResult(intent, requestCode);
			return true;
		} else {
			return false;
		}
	}

	//--------------------------------------------------------------------------------------------//

	//-- Requesting permissions ------------------------------------------------------------------//

	/**
	 * Lets the system prompt the user for storage access if not already granted.
	 * @return boolean indicating if the permission is granted now or not
	 */
	private boolean performFileStorageAccessPermission() {
		// Check the storage access permission
		int permissionCheck = ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// The result is true only when the permission was already granted. A request started here
		// answers later in onRequestPermissionsResult.
		boolean permitted = permissionCheck == PackageManager.PERMISSION_GRANTED;
		if (!permitted) {
			// We lack the storage permission, ask for it now
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain rationale
				final String explanation = getString(R.string.permission_profileImage_preExplainer);
				new AlertDialog.Builder(this)
						.setIcon(null)
						.setMessage(explanation)
						.setCancelable(false)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							// The rationale dialog cannot be cancelled by touch, so dismissal (OK)
							// is the normal way on to the system prompt.
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Continue the original permission request now
								ActivityCompat.requestPermissions(ProfileImageSelectorActivity.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									147);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Continue the original permission request now
								ActivityCompat.requestPermissions(ProfileImageSelectorActivity.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									147);
							}
						})
						.setPositiveButton(android.R.string.ok, null)
						.show();
			} else {
				// Need to start the request process now
				ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					147);
			}
		}
		return permitted;
	}
	
	//--------------------------------------------------------------------------------------------//

	//-- ImageTypeDialogFragment listener methods ------------------------------------------------//

	@Override
	public void onImageTypeDialogCancel() {
		// No result is set here, so the caller receives RESULT_CANCELED.
		finish();
	}

	@Override
	public void onImageTypeFacebookCapture() {
		// Launch into a media picker for picking a facebook album
		Intent intent = ViewModelActivity.createDefaultIntent(ProfileImageSelectorActivity.this,
            new AlbumsViewFactory(),
            getString(R.string.title_activity_facebook_albums));

		startActivityForResult(intent, REQUEST_CODE_FACEBOOK_CAPTURE);
	}

	@Override
	public void onImageTypeDialogGalleryCapture() {
		captureImageFromGallery();
	}

	@Override
	public void onImageTypeDialogCameraCapture() {
		captureImageFromCamera();
	}

	@Override
	public void onImageTypeDialogDelete() {
		// Return to caller with the delete notice
		final Bundle passThroughBundle = getIntent().getBundleExtra(PASS_BACK_BUNDLE);
		Intent resultIntent = new Intent();
		if (passThroughBundle != null) {
			resultIntent.putExtra(PASS_BACK_BUNDLE, passThroughBundle);
		}
		// Result code signalling a delete
		setResult(130, resultIntent);
		finish();
	}

	@Override
	public void onImageTypeDialogBackPressed() {
		// Treated the same as the cancel presses
		finish();
	}

	@Override
	public void onImageTypeDialogNone() {
		// Our dialog returned none, doesn't matter as we're just going to finish here
		finish();
	}

	//--------------------------------------------------------------------------------------------//

	//-- LoadingDialogFragment listener methods --------------------------------------------------//

	@Override
	public void onLoadingDialogBackPressed() {
		// Do nothing
	}

	//--------------------------------------------------------------------------------------------//

	public static void startActivityForResult(Activity srcActivity,
	                                          int requestCode,
	                                          Bundle passThroughBundle,
	                                          boolean allowDelete) {
		// Intent for starting the selector
		Intent activityIntent = new Intent(srcActivity, ProfileImageSelectorActivity.class);
		// SINGLE_TOP stops a second selector from stacking on an existing one. NO_ANIMATION keeps
		// the dialog-themed activity from animating in.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (passThroughBundle != null) {
			// The pass-back bundle is returned unchanged with the result so the caller can recover
			// its own context.
			activityIntent.putExtra(PASS_BACK_BUNDLE, passThroughBundle);
		}
		activityIntent.putExtra(SAVED_STATE_ALLOW_DELETE_OPTION, allowDelete);
		srcActivity.startActivityForResult(activityIntent, requestCode);
	}

	public static void startActivityForResult(Fragment srcFragment,
	                                          int requestCode,
	                                          Bundle passThroughBundle,
	                                          boolean allowDelete) {
		// Intent for starting the selector
		Intent activityIntent = new Intent(srcFragment.getContext(), ProfileImageSelectorActivity.class);
		// The Fragment variant delivers the result to the fragment's onActivityResult instead of
		// the activity's.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (passThroughBundle != null) {
			activityIntent.putExtra(PASS_BACK_BUNDLE, passThroughBundle);
		}
		activityIntent.putExtra(SAVED_STATE_ALLOW_DELETE_OPTION, allowDelete);
		srcFragment.startActivityForResult(activityIntent, requestCode);
	}
}
