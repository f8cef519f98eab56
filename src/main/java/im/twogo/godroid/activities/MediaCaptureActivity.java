/*
 * Runs as a near-empty activity that fetches one piece of media for its caller and hands it back
 * as an activity result. One of the two static starters launches it, and onCreate picks the route:
 * the image type dialog, a camera or gallery pick, an audio or video chooser, or the file
 * explorer. Every child result comes back through onActivityResult. That method checks the URI
 * scheme and either returns the path directly or has ShareImageProcessor copy the image on
 * BackgroundExecutor, which then calls back on the UI thread. Large files on network type 0 first
 * need the confirmation dialog. Each exit goes through returnResults, except the two dialog cancel
 * callbacks, which set RESULT_CANCELED and finish directly, and the fields written in
 * onSaveInstanceState let a recreated instance handle a pending result.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import app.core.AppDiagnostics;
import app.connection.ConnectionManager;

import app.chat.ChatShareItem;
import app.chat.MessageDispatcher;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fragments.AlertDialogFragment;
import fragments.ImageTypeDialogFragment;
import fragments.LoadingDialogFragment;

import im.twogo.gomatch.R;

import app.graphics.ImageDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core2.AppUtils;
import app.core2.BackgroundExecutor;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.MediaStorage;

/**
 * Implements three dialog listener interfaces so the image type dialog, the loading dialog and the
 * confirmation dialog all report their user choices back to this activity.
 */
public class MediaCaptureActivity extends GoActivity implements LoadingDialogFragment.LoadingDialogListener,
        ImageTypeDialogFragment.ImageTypeDialogListener, AlertDialogFragment.AlertDialogListener {
    public static final String LOG_TAG = "MediaCaptureActivity";

    /**
     * Intent extras read in onCreate on a fresh start: the capture code as an int (default -1) and
     * the share type as the string code of a ChatShareItem.ShareType.
     */
    public static final String EXTRA_CAPTURE_CODE = "capture_code";
    public static final String EXTRA_SHARE_TYPE = "share_type";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; the two URIs are
     * stored as strings, with an empty string standing for null.
     */
    public static final String SAVED_STATE_OUTPUT_URI = "saved_state_output_uri";
    public static final String SAVED_STATE_INPUT_URI = "saved_state_input_uri";
    public static final String SAVED_STATE_RESULT_CODE = "saved_state_result_code";
    public static final String SAVED_STATE_GENERATE_THUMBNAIL = "saved_state_generate_thumbnail";
    public static final String SAVED_STATE_CAPTURE_CODE = "saved_state_capture_code";

    /**
     * Keys for the returned result Intent; the filename and filepath keys are also used to pass
     * data to ImageSharePreviewActivity and to read its result.
     */
    public static final String EXTRA_RESULT_FILENAME = "extra_result_filename";
    public static final String EXTRA_RESULT_FILEPATH = "extra_result_filepath";
    /**
     * Holds the same key string as EXTRA_RESULT_FILENAME, so either constant reads and writes the
     * same extra.
     */
    public static final String EXTRA_RESULT_THUMB_FILENAME = "extra_result_filename";
    public static final String EXTRA_RESULT_LOGGING_MESSAGE = "extra_result_logging_message";

    /**
     * Passed as the dialog id to AlertDialogFragment and handed back to the AlertDialogListener
     * callbacks.
     */
    public static final String CONFIRMATION_DIALOG_ID = "confirmationDialog";

    /**
     * The only two URI schemes onActivityResult accepts; "file" is accepted only when the URI has
     * an empty host.
     */
    public static final String URI_SCHEME_CONTENT = "content";
    public static final String URI_SCHEME_FILE = "file";

    /**
     * Set by startMediaShareCaptureForResult; image results under this code are tracked in
     * AppDiagnostics, and gallery picks under it go through the preview screen.
     */
    public static final int SHARE_CAPTURE_CODE = 2;

    /**
     * Root view created in onCreate and handed to the base class through getParentLayout.
     */
    public LinearLayout layout;

    /**
     * Path of the chosen or copied file; it is stored before the confirmation dialog opens so the
     * positive button can return it.
     */
    public String filePath = null;
    /**
     * URI handed to the camera as EXTRA_OUTPUT, kept as a fallback for a camera result that
     * carries no data.
     */
    public Uri mediaOutputUri = null;
    /**
     * URI taken from the latest child result, or from mediaOutputUri when the result had none; it
     * is returned to the caller and saved across recreation.
     */
    public Uri mediaInputUri = null;
    /**
     * Set to true by ShareImageProcessor.run and cleared only by dismissLoadingDialog;
     * onResumeFragments uses it to decide whether the loading dialog should show.
     */
    public boolean processingMedia = false;
    /**
     * Only true for a gallery pick under SHARE_CAPTURE_CODE; it makes ShareImageProcessor open the
     * preview screen instead of returning directly.
     */
    public boolean showImagePreview = false;
    /**
     * Tells ShareImageProcessor whether to write a THUMB_ file; set to true for image shares and
     * file choices, and left false for plain image capture, audio and video.
     */
    public boolean generateThumbnail = false;

    /**
     * Last result code seen in onActivityResult, reused when the confirmation dialog's positive
     * button returns the stored file.
     */
    public int resultCode;
    /**
     * Stays -1 when the starting intent carried no capture code.
     */
    public int captureCode = -1;

    // default file size limit
    public static final long DEFAULT_SIZE_LIMIT_BYTES = 26214400L; // 25MB

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the window
        // would use the manifest theme.
        setTheme(R.style.LightCustomDialog);
        super.onCreate(savedInstanceState);

        // An empty vertical layout is the only content; the visible UI comes from the dialogs and
        // child activities.
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // On recreation no picker is started again, because the pending child result still arrives
        // in onActivityResult and needs these restored fields; an empty saved string maps back to
        // null.
        if (savedInstanceState != null) {
            String mediaOutputUriStr = savedInstanceState.getString(SAVED_STATE_OUTPUT_URI);
            String mediaInputUriStr = savedInstanceState.getString(SAVED_STATE_INPUT_URI);
            generateThumbnail = savedInstanceState.getBoolean(SAVED_STATE_GENERATE_THUMBNAIL);

            resultCode = savedInstanceState.getInt(SAVED_STATE_RESULT_CODE);
            captureCode = savedInstanceState.getInt(SAVED_STATE_CAPTURE_CODE);

            mediaOutputUri = AppUtils2.isNotEmpty(mediaOutputUriStr) ? Uri.parse(mediaOutputUriStr) : null;
            mediaInputUri = AppUtils2.isNotEmpty(mediaInputUriStr) ? Uri.parse(mediaInputUriStr) : null;
        } else {
            // A fresh start opens exactly one source, chosen by the share type and the intent
            // data.
            Intent startingIntent = getIntent();
            ChatShareItem.ShareType shareType = null;

            // captureCode is read here once and then kept through onSaveInstanceState, so later
            // results can tell share captures apart.
            captureCode = startingIntent.getIntExtra(EXTRA_CAPTURE_CODE, -1);

            String shareTypeStr = startingIntent.getStringExtra(EXTRA_SHARE_TYPE);
            if (AppUtils2.isNotEmpty(shareTypeStr)) {
                shareType = ChatShareItem.ShareType.fromCode(shareTypeStr);
            }
            Uri startingUri = startingIntent.getData();

            // if a specific ShareType wasn't specified then default to capturing an image
            if (shareType == null) {
                // Without a share type (as from startImageCaptureForResult) the image type dialog
                // opens and no thumbnail is made.
                generateThumbnail = false;
                captureImage();
            } else {
                if (shareType == ChatShareItem.ShareType.IMAGE) {
                    // Image shares ask for a thumbnail, whether the image comes from a passed URI
                    // or from the dialog.
                    generateThumbnail = true;
                    if (startingUri == null) {
                        // no URI was passed in, so just show the image dialog
                        captureImage();
                    } else {
                        // a URI was passed in, so process it like an image picked from the gallery
                        Intent urlItent = new Intent();
                        urlItent.setData(startingUri);
                        // Sends the passed URI through this activity's own onActivityResult as an
                        // OK gallery result. It gets the same scheme checks and
                        // ShareImageProcessor handling, and since captureCode is
                        // SHARE_CAPTURE_CODE here, the preview step as well.
                        onActivityResult(IntentCode.SELECT_IMAGE_GALLERY_CAPTURE, Activity.RESULT_OK, urlItent);
                    }
                } else if (shareType == ChatShareItem.ShareType.AUDIO) {
                    // Audio and video leave generateThumbnail false and go straight to a system
                    // chooser.
                    captureAudio();
                } else if (shareType == ChatShareItem.ShareType.VIDEO) {
                    captureVideo();
                } else if (shareType == ChatShareItem.ShareType.FILE) {
                    generateThumbnail = true;
                    // The file explorer answers under CHOOSE_FILE; the thumbnail flag only matters
                    // if the chosen file turns out to be an image.
                    startActivityForResult(new Intent(this, FileExplorerActivity.class), IntentCode.CHOOSE_FILE);
                }
            }
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Run after fragments resume so the dialog state matches processingMedia after a return
        // from a child activity or a recreation.
        if (processingMedia) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null URIs are saved as empty strings, which the isNotEmpty checks in onCreate turn back
        // into null.
        outState.putString(SAVED_STATE_OUTPUT_URI, (mediaOutputUri != null) ? mediaOutputUri.toString() : "");
        outState.putString(SAVED_STATE_INPUT_URI, (mediaInputUri != null) ? mediaInputUri.toString() : "");
        outState.putBoolean(SAVED_STATE_GENERATE_THUMBNAIL, generateThumbnail);

        // resultCode and captureCode are kept so a recreated instance can still answer the
        // confirmation dialog and apply the share rules.
        outState.putInt(SAVED_STATE_RESULT_CODE, resultCode);
        outState.putInt(SAVED_STATE_CAPTURE_CODE, captureCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Stored on the activity because onAlertDialogPositiveButtonClicked returns this value
        // later, after the user confirms.
        this.resultCode = resultCode;

        // Preview results: OK returns what the preview sent back, and cancel reopens the gallery
        // so the user can pick again. Any other code falls through to the generic checks below.
        if (requestCode == IntentCode.SELECT_IMAGE_BROWSER_SHARE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // processing complete
                if (intent != null) {
                    Uri imageUri = intent.getData();
                    filePath = intent.getStringExtra(EXTRA_RESULT_FILEPATH);

                    // The preview's EXTRA_RESULT_FILENAME carries the thumbnail name that
                    // ShareImageProcessor passed to showImagePreview.
                    returnResults(resultCode, intent.getStringExtra(EXTRA_RESULT_FILENAME), imageUri, filePath, null, null);
                } else {
                    returnResults(Activity.RESULT_FIRST_USER, null, null, null, null, "Null intent returned in onActivityResult!");
                }
                return;
            } else if (resultCode == RESULT_CANCELED) {
                // let the user pick another image
                captureImageFromGallery();
                return;
            }
        } else if (requestCode == IntentCode.CHOOSE_FILE) {
            // For the file explorer, cancel returns a plain cancelled result and any other non-OK
            // code returns the not-found error.
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    returnResults(Activity.RESULT_CANCELED, null, null, null, null, "cancelled");
                    return;
                }
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_uri_not_found),
                              "MediaInputUri is null, cannot continue with processing.");
                return;
            }

            // FileExplorerActivity reports its choice as a path extra, not as intent data, so this
            // branch never touches mediaInputUri.
            String chosenFilePath = intent.getStringExtra(EXTRA_RESULT_FILEPATH);

            if (!AppUtils2.isNotEmpty(chosenFilePath)) {
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_uri_not_found),
                              "MediaInputUri is null, cannot continue with processing.");
                return;
            }

            String fileName = AppUtils2.getFileName(chosenFilePath);
            String mimeType = AppUtils2.getMimeType(fileName);

            if (AppUtils2.isNotEmpty(mimeType) && mimeType.startsWith("image")) {
                // Returning here skips the size and network check, because the image is copied and
                // answered from the background task.
                BackgroundExecutor.INSTANCE.execute(new ShareImageProcessor(chosenFilePath, generateThumbnail));
                return;
            }

            // File.length() gives 0 for a missing file, so such a path passes the 5 MB test and is
            // returned directly.
            File file = new File(chosenFilePath);
            int networkType = ConnectionManager.getNetworkType();
            long fileLength = file.length();

            // check the network and ask the user whether to continue or not for anything over 5MB
            if (fileLength < 5 * 1024 * 1024 || networkType != 0) {
                // Returned at once when under 5 MB (5,242,880 bytes) or when the network type is
                // not 0. For example, an 8 MB file on network type 0 gets the confirmation dialog,
                // and the same file on any other type is returned here.
                returnResults(resultCode, null, null, chosenFilePath, null, null);
                return;
            }
            // Kept for the positive button, which returns it together with mediaInputUri, a value
            // this branch does not set.
            filePath = chosenFilePath;
            showConfirmationDialog();
            return;
        }

        // Return cancelled results if the user backed out
        if (resultCode == Activity.RESULT_CANCELED) {
            // Every other request code that the user backed out of ends here as a cancelled
            // result.
            returnResults(Activity.RESULT_CANCELED, null, null, null, null, "cancelled");
            return;
        }

        // Set the Uri from the intent result, if there is one
        if (intent != null) {
            // A URI in the result intent takes priority over the cached camera output URI.
            mediaInputUri = intent.getData();
        }

        // If there is no Uri from the intent result, use the cached file Uri
        if (mediaInputUri == null) {
            // A result with no data, as from a camera that wrote to EXTRA_OUTPUT, falls back to
            // the URI this activity created for it.
            mediaInputUri = mediaOutputUri;
        }

        // Check if the Uri is valid. If it is still null or has no scheme, return an error
        if ((mediaInputUri == null) || !AppUtils2.isNotEmpty(mediaInputUri.getScheme())) {
            // Without a scheme the processor cannot tell a content URI from a file path, so a null
            // or scheme-less URI stops here.
            returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_uri_not_found),
                          "MediaInputUri is null, cannot continue with processing.");
            return;
        }

        // Check URI scheme.
        if (mediaInputUri.getScheme().equals(URI_SCHEME_FILE)) {
            if (AppUtils2.isNotEmpty(mediaInputUri.getHost())) {
                // If URI scheme is 'file' and host is non-empty, an invalid URI was returned.
                // If host is empty, expected Uri returned.
                String errorMessage = "URI scheme of type 'file' has host: " + mediaInputUri.getHost();
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_invalid_image_uri_scheme), errorMessage);
                return;
            }
        } else if (!mediaInputUri.getScheme().equals(URI_SCHEME_CONTENT)) {
            // Unsupported URI scheme. Expecting 'content' or 'file' with empty host.
            String errorMessage = "URI scheme is not of type 'content' or 'file': " +
                                  mediaInputUri.getScheme();
            // Any scheme besides content and file, such as http, returns the invalid scheme error.
            returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_invalid_image_uri_scheme), errorMessage);
            return;
        }

        // Image results for SHARE_CAPTURE_CODE are tracked and gallery picks are previewed. For any
        // other code, the image is processed and returned directly.
        if (requestCode == IntentCode.SELECT_IMAGE_GALLERY_CAPTURE) {
            // Share captures record completion in AppDiagnostics and turn on the preview, so the
            // user sees the picked image before it is returned.
            if (captureCode == SHARE_CAPTURE_CODE) {
                showImagePreview = true;

                AppDiagnostics.sharedInstance.trackMediaCaptureComplete();
                BackgroundExecutor.INSTANCE.execute(new ShareImageProcessor(mediaInputUri, generateThumbnail));
            } else {
                // Other capture codes process the gallery image and return it directly, with no
                // tracking and no preview.
                BackgroundExecutor.INSTANCE.execute(new ShareImageProcessor(mediaInputUri, generateThumbnail));
            }
        } else if (requestCode == IntentCode.SELECT_IMAGE_CAMERA_CAPTURE) {
            // Camera captures never get the preview; only share captures are tracked before
            // processing.
            if (captureCode == SHARE_CAPTURE_CODE) {
                AppDiagnostics.sharedInstance.trackMediaCaptureComplete();
                BackgroundExecutor.INSTANCE.execute(new ShareImageProcessor(mediaInputUri, generateThumbnail));
            } else {
                BackgroundExecutor.INSTANCE.execute(new ShareImageProcessor(mediaInputUri, generateThumbnail));
            }
        } else if (requestCode == IntentCode.SELECT_AUDIO) {
            // A real file path is needed to measure size; a URI that cannot be resolved to a path
            // returns the not-found error.
            filePath = AppUtils2.getPathFromUri(this, mediaInputUri);

            if (AppUtils2.isNotEmpty(filePath)) {
                File file = new File(filePath);
                int networkType = ConnectionManager.getNetworkType();
                long fileLength = file.length();

                // check file size limit
                long sizeLimit = DEFAULT_SIZE_LIMIT_BYTES;
                // The limit is 25 * 1024 * 1024 = 26,214,400 bytes: a 30 MB file is rejected, a 3
                // MB file is returned, and a 10 MB file on network type 0 needs confirmation.
                if (fileLength > sizeLimit) {
                    returnResults(Activity.RESULT_FIRST_USER, null, null, null,
                                  getString(R.string.storage_file_too_large, AppUtils2.formatFileSize(sizeLimit)), "video too large!");
                }
                // check the network and ask the user whether to continue or not for anything over 5MB
                else if(fileLength < 5 * 1024 * 1024 || networkType != 0) {
                    // Both the URI and the resolved path go back to the caller, with no copying.
                    returnResults(resultCode, null, mediaInputUri, filePath, null, null);
                } else {
                    // filePath and mediaInputUri are already set, so the positive button returns
                    // the same values as the direct branch.
                    showConfirmationDialog();
                }

            } else {
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_uri_not_found), "Audio URI not found");
            }
        } else if (requestCode == IntentCode.SELECT_VIDEO) {
            // Video is handled the same way as audio: resolve the path, apply the 25 MB limit,
            // then the 5 MB and network check.
            filePath = AppUtils2.getPathFromUri(this, mediaInputUri);

            if (AppUtils2.isNotEmpty(filePath)) {
                File file = new File(filePath);
                int networkType = ConnectionManager.getNetworkType();
                long fileLength = file.length();

                // check file size limit
                long sizeLimit = DEFAULT_SIZE_LIMIT_BYTES;
                if (fileLength > sizeLimit) {
                    returnResults(Activity.RESULT_FIRST_USER, null, null, null,
                                  getString(R.string.storage_file_too_large, AppUtils2.formatFileSize(sizeLimit)), "video too large!");
                }
                // check the network and ask the user whether to continue or not for anything over 5MB
                else if(fileLength < 5 * 1024 * 1024 || networkType != 0) {
                    returnResults(resultCode, null, mediaInputUri, filePath, null, null);
                } else {
                    showConfirmationDialog();
                }

            } else {
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_uri_not_found), "File URI not found");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press always ends the activity with a cancelled result, even while media is being
        // processed.
        returnResults(Activity.RESULT_CANCELED, null, null, null, null, "cancelled");
    }
    
    @Override
    public View getParentLayout() {
        return layout;
    }

    // ************************************************************************************************
    // Utility methods
    // ************************************************************************************************

    private static class IntentCode {
        /**
         * Request codes for the child activities; onActivityResult branches on them, and
         * SELECT_IMAGE_BROWSER_SHARE_PREVIEW marks a result from ImageSharePreviewActivity.
         */
        public static final int SELECT_IMAGE_CAMERA_CAPTURE             = 102;
        public static final int SELECT_IMAGE_GALLERY_CAPTURE            = 103;
        public static final int SELECT_AUDIO                            = 104;
        public static final int SELECT_VIDEO                            = 105;
        public static final int CHOOSE_FILE                             = 106;
        public static final int SELECT_IMAGE_BROWSER_SHARE_PREVIEW      = 111;
    }

    private void captureAudio() {
        Intent taskIntent = new Intent();
        taskIntent.setAction(Intent.ACTION_GET_CONTENT);
        taskIntent.setType("audio/*");
        Intent chooserIntent = Intent.createChooser(taskIntent, getString(R.string.media_capture_select_source));

        safeStartActivityForResult(chooserIntent, IntentCode.SELECT_AUDIO, getString(R.string.error_unable_to_capture_audio));
    }

    /**
     * Only shows the dialog; the user's choice comes back through the ImageTypeDialogListener
     * callbacks below.
     */
    private void captureImage() {
        ImageTypeDialogFragment dialogFragment = ImageTypeDialogFragment.newInstance(false, true, true, false, false);
        dialogFragment.show(getSupportFragmentManager(), "ImageTypeDialogFragment");
    }

    /**
     * Creates the capture file and its URI before launching the camera. Any failure on the way
     * returns the storage-full error instead of opening the camera.
     */
    private void captureImageFromCamera() {
        File file = null;
        try {
            // A username or JID exception is recorded to Crashlytics, file stays null, and the
            // else branch below reports it.
            file = AppUtils2.createMediaFile(0);
        } catch (InvalidUsernameException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (InvalidJidException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (file != null) {
            Uri uri = null;
            try {
                // Turns the file into a URI the camera app can write to; if no URI can be made
                // there is nothing to capture into.
                uri = AppUtils.getFileUri(this, file);
            } catch (AppUtils.UriException uriEx) {
                FirebaseCrashlytics.getInstance().recordException(uriEx);
                // There's nothing the user can do here anyway since we can't create a uri for
                // the output file so just return an error
                returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_storage_full),
                              "Could not create output file! Could not start media capture from camera!");
                return;
            }
            // Stored before launch so the no-data fallback in onActivityResult works and the value
            // survives recreation through onSaveInstanceState.
            mediaOutputUri = uri;
            AppDiagnostics.sharedInstance.trackMediaCaptureStarted();
            Intent taskIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its image to this URI, which is why its result may carry no data.
            taskIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            safeStartActivityForResult(taskIntent, IntentCode.SELECT_IMAGE_CAMERA_CAPTURE, getString(R.string.error_unable_to_get_camera));
        } else {
            returnResults(Activity.RESULT_FIRST_USER, null, null, null, getString(R.string.error_storage_full),
                          "Could not create output file! Could not start media capture from camera!");
        }
    }

    /**
     * Uses no chooser; also called again when the preview screen is cancelled.
     */
    private void captureImageFromGallery() {
        Intent taskIntent = new Intent();
        taskIntent.setAction(Intent.ACTION_GET_CONTENT);
        taskIntent.setType("image/*");
        safeStartActivityForResult(taskIntent, IntentCode.SELECT_IMAGE_GALLERY_CAPTURE, getString(R.string.error_unable_to_get_gallery));
    }

    private void captureVideo() {
        Intent taskIntent = new Intent();
        taskIntent.setAction(Intent.ACTION_GET_CONTENT);
        taskIntent.setType("video/*");

        Intent chooserIntent = Intent.createChooser(taskIntent, getString(R.string.media_capture_select_source));

        safeStartActivityForResult(chooserIntent, IntentCode.SELECT_VIDEO, getString(R.string.error_unable_to_capture_video));
    }

    /**
     * The fileName argument receives the thumbnail name from ShareImageProcessor; the preview
     * screen hands these extras back under SELECT_IMAGE_BROWSER_SHARE_PREVIEW.
     */
    private void showImagePreview(String fileName, Uri imageUri, String filePath) {
        Intent imagePreviewIntent = new Intent(this, ImageSharePreviewActivity.class);
        imagePreviewIntent.putExtra(EXTRA_RESULT_FILEPATH, filePath);
        imagePreviewIntent.putExtra(EXTRA_RESULT_FILENAME, fileName);
        imagePreviewIntent.setData(imageUri);

        safeStartActivityForResult(imagePreviewIntent, IntentCode.SELECT_IMAGE_BROWSER_SHARE_PREVIEW, getString(R.string.error_unable_to_preview_image));
    }

    /**
     * Starts the plain image flow: no share type, so onCreate opens the image type dialog with
     * thumbnails off, and captureCode is passed through unchanged.
     */
    public static void startImageCaptureForResult(Activity fromActivity, int requestCode, int captureCode) {
        Intent mediaCaptureIntent = new Intent(fromActivity, MediaCaptureActivity.class);
        mediaCaptureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mediaCaptureIntent.putExtra(EXTRA_CAPTURE_CODE, captureCode);
        fromActivity.startActivityForResult(mediaCaptureIntent, requestCode);
    }

    /**
     * Starts a share flow with SHARE_CAPTURE_CODE; shareType must be non-null because its code is
     * read here, while mediaUri may be null and is only used for image shares.
     */
    public static void startMediaShareCaptureForResult(Activity fromActivity, int requestCode, ChatShareItem.ShareType shareType, Uri mediaUri) {
        Intent mediaCaptureIntent = new Intent(fromActivity, MediaCaptureActivity.class);
        mediaCaptureIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mediaCaptureIntent.putExtra(EXTRA_SHARE_TYPE, shareType.getCode());
        mediaCaptureIntent.putExtra(EXTRA_CAPTURE_CODE, SHARE_CAPTURE_CODE);
        mediaCaptureIntent.setData(mediaUri);

        fromActivity.startActivityForResult(mediaCaptureIntent, requestCode);
    }

    /**
     * Acts as the common exit that builds the result Intent from its arguments, not from the
     * fields. An alert is queued only for RESULT_FIRST_USER with a non-empty errorMessage, and
     * missing strings are written as "" so the caller always finds every extra.
     */
    public void returnResults(int resultCode, String thumbFilename, Uri mediaInputUri, String filePath, String errorMessage, String resultMessage) {
        String logMessage = "returnResults(" + resultCode + ", " + thumbFilename + ", " + mediaInputUri + ", " + this.filePath + ", " + errorMessage + ", " + resultMessage
                + ")";

        if (resultCode == Activity.RESULT_FIRST_USER && AppUtils2.isNotEmpty(errorMessage)) {

            String title = getString(R.string.error_title);
            GoAlertAction alertAction = new GoAlertAction(title, errorMessage);
            MessageDispatcher.instance.enqueue(alertAction, false);
        }

        Intent resultData = new Intent();

        if (mediaInputUri != null) {
            resultData.setData(mediaInputUri);
        }
        if (AppUtils2.isNotEmpty(thumbFilename)) {
            // The thumbnail name goes under the EXTRA_RESULT_FILENAME key; callers read it from
            // there.
            resultData.putExtra(EXTRA_RESULT_FILENAME, thumbFilename);
        } else {
            resultData.putExtra(EXTRA_RESULT_FILENAME, "");
        }
        if (AppUtils2.isNotEmpty(filePath)) {
            resultData.putExtra(EXTRA_RESULT_FILEPATH, filePath);
        } else {
            resultData.putExtra(EXTRA_RESULT_FILEPATH, "");
        }
        if (AppUtils2.isNotEmpty(resultMessage)) {
            resultData.putExtra(EXTRA_RESULT_LOGGING_MESSAGE, resultMessage);
        } else {
            resultData.putExtra(EXTRA_RESULT_LOGGING_MESSAGE, "");
        }
        // finish() follows setResult at once, so each call ends the activity.
        setResult(resultCode, resultData);
        finish();
    }

    /**
     * Checks that some activity can handle the intent before starting it; if none can, the
     * activity finishes at once with the given error.
     */
    public void safeStartActivityForResult(Intent intent, int result, String errorMessage) {
        if (AppUtils2.isIntentAvailable(intent)) {
            startActivityForResult(intent, result);
        } else {
            returnResults(Activity.RESULT_FIRST_USER, null, null, null, errorMessage, null);
        }
    }

    /**
     * The tag lookup stops a second loading dialog from being added when onResumeFragments runs
     * again.
     */
    public void showLoadingDialog() {
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null) {
            return;
        }
        loadingDialogFragment = LoadingDialogFragment.newInstance(this, R.string.general_loading_spinner_message, R.string.media_capture_processing);
        loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Clears processingMedia as well, so the next onResumeFragments does not show the dialog
     * again.
     */
    public void dismissLoadingDialog() {
        processingMedia = false;
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    /**
     * Hides the loading dialog first so only the confirmation shows; the answer comes back through
     * the AlertDialogListener callbacks.
     */
    public void showConfirmationDialog() {
        dismissLoadingDialog();

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.file_share_confirmation_dialog_title),
                                                                     getString(R.string.file_share_confirmation_dialog_text),
                                                                     true, true, CONFIRMATION_DIALOG_ID);
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    public void onImageTypeDialogNone() {
        // Finishes with RESULT_OK but with no URI and empty extras.
        returnResults(RESULT_OK, null, null, null, null, null);
    }

    @Override
    public void onImageTypeDialogCameraCapture() {
        // Camera and gallery choices start the child activities whose results come back through
        // onActivityResult.
        captureImageFromCamera();
    }

    @Override
    public void onImageTypeDialogGalleryCapture() {
        captureImageFromGallery();
    }

    @Override
    public void onImageTypeFacebookCapture() {

    }

    @Override
    public void onImageTypeDialogDelete() {

    }

    @Override
    public void onImageTypeDialogCancel() {
        // Cancel and back in the image dialog both end with a cancelled result.
        returnResults(Activity.RESULT_CANCELED, null, null, null, null, "cancelled");
    }

    @Override
    public void onImageTypeDialogBackPressed() {
        returnResults(Activity.RESULT_CANCELED, null, null, null, null, "cancelled");
    }

    @Override
    public void onLoadingDialogBackPressed() {
        // Unlike returnResults, this sets no result data at all.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * dialogId is ignored; confirming returns the stored resultCode, mediaInputUri and filePath
     * just as the under-5 MB branch would have.
     */
    @Override
    public void onAlertDialogPositiveButtonClicked(String dialogId) {
        // dialogId should be confirmationDialog (it is the only one current active)
        returnResults(resultCode, null, mediaInputUri, filePath, null, null);
    }

    @Override
    public void onAlertDialogNegativeButtonClicked(String dialogId) {
        // Declining ends with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    // ************************************************************************************************
    // Inner classes
    // ************************************************************************************************

    public class ShareImageProcessor implements Runnable {
        /**
         * Exactly one of uri and filePath is given by the constructor; filePath is then replaced
         * by the path of the copy in the shared images directory.
         */
        public Uri uri;
        public String filePath;
        public String fileName;
        public String thumbFilename;
        public boolean generateThumbnail;
        public String errorMessage;
        /**
         * Shadows the activity's resultCode; run sets it to RESULT_OK or RESULT_FIRST_USER and
         * onPostExecute branches on it.
         */
        public int resultCode;

        /**
         * Used for content and file URIs coming from the gallery, the camera or a passed share
         * URI.
         */
        public ShareImageProcessor(Uri uri, boolean generateThumb) {
            String logMessage = "ShareImageProcessor() " + uri;
            this.uri = uri;
            this.generateThumbnail = generateThumb;
        }

        /**
         * Used for image files chosen through the file explorer.
         */
        public ShareImageProcessor(String filepath, boolean generateThumb) {
            this.filePath = filepath;
            this.generateThumbnail = generateThumb;
        }

        /**
         * Hands the outcome back to the UI thread. RESULT_FIRST_USER returns the image processing
         * error, and any other code opens the preview when showImagePreview is set; otherwise the
         * file is returned at once.
         */
        public void onPostExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Completion is tracked before any branch, so errors are counted as completed
                    // processing too.
                    AppDiagnostics.sharedInstance.trackMediaProcessingComplete();

                    if (resultCode == Activity.RESULT_CANCELED) {
                        ShareImageProcessor.this.getOuterActivity().returnResults(resultCode, thumbFilename, uri, filePath, null, errorMessage);
                    } else if (resultCode == Activity.RESULT_FIRST_USER) {
                        ShareImageProcessor.this.getOuterActivity().returnResults(resultCode, thumbFilename, uri, filePath, getString(R.string.error_processing_image),
                                                                                  errorMessage);
                    } else {
                        // showImagePreview is the activity's field, read when this runs on the UI
                        // thread.
                        if (showImagePreview) {
                            ShareImageProcessor.this.getOuterActivity().showImagePreview(thumbFilename, uri, filePath);
                        } else {
                            ShareImageProcessor.this.getOuterActivity().returnResults(resultCode, thumbFilename, uri, filePath,
                                                                                      null, null);
                        }
                    }
                }
            });
        }

        @Override
        public void run() {
            // Runs on the executor thread; the loading dialog follows the flag at the next
            // onResumeFragments.
            processingMedia = true;
            AppDiagnostics.sharedInstance.trackMediaProcessingStarted();

            // Initialise variables.
            this.fileName = null;
            // Clears the outputs before this run fills them in.
            this.thumbFilename = null;
            this.errorMessage = null;

            try {
                // For a URI source, the metadata must be readable; a null result becomes an
                // IOException and so a RESULT_FIRST_USER outcome.
                if (uri != null) {
                    // content uri scheme
                    ContentResolver cr = getContentResolver();
                    ImageDecoder.ImageInfo info = ImageDecoder.readInfo(cr, uri);
                    if (info == null) throw new IOException("Unable to detect media metadata.");

                    // Names follow IMG_ + two-digit year, month, day, an underscore, and hour,
                    // minute, second + .jpg, so two images in the same second get the same name.
                    DateFormat df = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
                    fileName = "IMG_" + df.format(new Date())+".jpg";

                    // ImageDecoder decides from the metadata whether the image must be re-encoded
                    // or can be copied byte for byte.
                    boolean rewrite = ImageDecoder.requiresRewrite(info);
                    File file = new File(MediaStorage.getSharedImagesDir(), fileName);
                    // On a name clash, a rewrite gets a fresh name from the millisecond clock,
                    // while a plain copy reuses the existing file without copying again.
                    if (file.exists()) {
                        if (rewrite) {
                            fileName = "IMG_" + System.currentTimeMillis()+".jpg";
                            filePath = ImageDecoder.copyFromUri(cr, uri, fileName, info);
                        } else {
                            filePath = file.getPath();
                        }
                    } else {
                        if (rewrite) {
                            filePath = ImageDecoder.copyFromUri(cr, uri, fileName, info);
                        } else {
                            // Plain copies stream the content as is into the shared images
                            // directory.
                            filePath = copyFromUri(cr, uri, fileName);
                        }
                    }
                } else if (filePath != null) {
                    // file uri scheme
                    ImageDecoder.ImageInfo info = ImageDecoder.readInfoFromPath(filePath);

                    // Same naming and clash rules as the URI branch, but reading from filePath,
                    // which is then replaced by the new copy's path.
                    DateFormat df = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
                    fileName = "IMG_" + df.format(new Date())+".jpg";

                    boolean rewrite = ImageDecoder.requiresRewrite(info);
                    File file = new File(MediaStorage.getSharedImagesDir(), fileName);
                    if (file.exists()) {
                        if (rewrite) {
                            fileName = "IMG_" + System.currentTimeMillis()+".jpg";
                            filePath = ImageDecoder.copyFromPath(filePath, fileName, info);
                        } else {
                            filePath = file.getPath();
                        }
                    } else {
                        if (rewrite) {
                            filePath = ImageDecoder.copyFromPath(filePath, fileName, info);
                        } else {
                            filePath = copyFromPath(filePath, fileName);
                        }
                    }
                } else {
                    // With neither a URI nor a path there is nothing to copy, so the run goes to
                    // the error result.
                    throw new IOException("No URI or file path supplied");
                }
            } catch(IOException e) {
                // The exception message is later passed as the logging message of the result.
                errorMessage = e.getMessage();
                resultCode = Activity.RESULT_FIRST_USER;
            }

            // The thumbnail name is derived from the final file name, for example IMG_a.jpg
            // becomes THUMB_IMG_a.jpg.
            this.thumbFilename = "THUMB_" + fileName;

            // The outcome depends only on whether filePath is non-empty after the copy step.
            if(AppUtils2.isNotEmpty(filePath)) {
                resultCode = Activity.RESULT_OK;

                // A thumbnail error is ignored and the result stays RESULT_OK.
                if (this.generateThumbnail) {
                    try {
                        ImageDecoder.createThumbnail(thumbFilename, filePath);
                    } catch (IOException e) {
                    }
                }
            } else {
                resultCode  = Activity.RESULT_FIRST_USER;
            }

            // Called on the executor thread; onPostExecute itself moves the work to the UI thread.
            onPostExecute();
        }

        /**
         * Returns null for a missing URI or name, which run reports as RESULT_FIRST_USER;
         * otherwise returns the path that MediaStorage reports for the copy.
         */
        private String copyFromUri(ContentResolver cr, Uri uri, String fileName) throws IOException {
            if ((uri == null) || !AppUtils2.isNotEmpty(fileName)) {
                return null;
            }
            File dstFile = new File(MediaStorage.getSharedImagesDir(), fileName);
            return MediaStorage.copyStreamToFile(cr.openInputStream(uri), dstFile);
        }

        /**
         * The path counterpart of copyFromUri, copying from a FileInputStream into the same
         * directory.
         */
        private String copyFromPath(String path, String fileName) throws IOException {
            if (!AppUtils2.isNotEmpty(path) || !AppUtils2.isNotEmpty(fileName)) {
                return null;
            }
            File dstFile = new File(MediaStorage.getSharedImagesDir(), fileName);
            return MediaStorage.copyStreamToFile(new FileInputStream(path), dstFile);
        }

        /**
         * Gives the anonymous UI Runnable a way to call back into the outer activity.
         */
        final MediaCaptureActivity getOuterActivity() {
            return MediaCaptureActivity.this;
        }
    }
}
