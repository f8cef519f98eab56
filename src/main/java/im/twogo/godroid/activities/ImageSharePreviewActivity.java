/*
 * Previews an image file that is about to be shared, then either returns it to the calling
 * activity or discards it. onCreate reads the path from the intent and loads it into a zoomable
 * view. Accepting returns the path, file name and data URI with RESULT_OK, but first asks for
 * confirmation when the file is at least 5 MiB and the network type is 0; the dialog's positive
 * button returns the same result. Cancelling or pressing back deletes the temporary file on the
 * background executor.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fragments.AlertDialogFragment;

import app.connection.ConnectionManager;

import app.core.AppDiagnostics;

import im.twogo.gomatch.R;

import java.io.File;

import app.image.loader.ImageCache;

import app.core2.BackgroundExecutor;
import app.core2.MediaStorage;
import app.core2.PriorityFutureTask;

import views.ZoomLoaderView;

public class ImageSharePreviewActivity extends GoActivity implements AlertDialogFragment.AlertDialogListener {
    public static final String LOG_TAG = "ImageSharePreview";

    public static final String CONFIRMATION_DIALOG_ID = "confirmationDialog";

    /**
     * Read in onCreate from the same extra key under which it is returned.
     */
    public String filePath;

    /**
     * 5242880 bytes is 5 MiB: a 6,000,000-byte file on network type 0 opens the dialog, while the
     * same file on any other type returns at once.
     */
    public void acceptImage(View view) {
        Intent inIntent = getIntent();
        Intent outIntent = new Intent();

        File file = new File(filePath);
        int networkType = ConnectionManager.getNetworkType();
        // File.length() gives 0 for a file that does not exist, so a missing file never triggers
        // the confirmation.
        long fileSize = file.length();

        if (fileSize >= 5242880L && networkType == 0) {
            // The dialog is shown only while resumed; otherwise the tap does nothing and the user
            // must accept again.
            if (this.activityResumed) {
                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                        getString(R.string.image_share_confirmation_dialog_title),
                        getString(R.string.image_share_confirmation_dialog_text), true, true,
                        CONFIRMATION_DIALOG_ID);
                alertDialogFragment.show(getSupportFragmentManager(), "AlertDialogFragment");
            }
        } else {
            outIntent.putExtra("extra_result_filepath", filePath);
            outIntent.putExtra("extra_result_filename",
                    inIntent.getStringExtra("extra_result_filename"));
            outIntent.setData(inIntent.getData());

            setResult(Activity.RESULT_OK, outIntent);
            finish();
        }
    }

    /**
     * The file is deleted off the UI thread at priority 10, and the caller receives
     * RESULT_CANCELED with no data.
     */
    public void cancelImage(View view) {
        // Remove the temporary file locally.
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, new ImageRemoverTask(this.filePath), 10));

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAlertDialogNegativeButtonClicked(String dialogTag) {
    }

    @Override
    public void onAlertDialogPositiveButtonClicked(String dialogTag) {
        Intent inIntent = this.getIntent();
        Intent outIntent = new Intent();

        // Continue sending intent result.
        outIntent.putExtra("extra_result_filepath", filePath);
        outIntent.putExtra("extra_result_filename",
                inIntent.getStringExtra("extra_result_filename"));
        outIntent.setData(inIntent.getData());

        setResult(Activity.RESULT_OK, outIntent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Remove the temporary file locally.
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, new ImageRemoverTask(this.filePath), 10));

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_share_preview);

        ZoomLoaderView imageLoaderView = (ZoomLoaderView) findViewById(R.id.share_preview);
        filePath = getIntent().getStringExtra("extra_result_filepath");

        // The shared counter is bumped only on first creation, so recreation does not count twice,
        // and its value is attached to crash reports.
        if (savedInstanceState == null) {
            // Track how often we open the image share preview.
            ++AppDiagnostics.sharedInstance.memoryWarningCount;
            FirebaseCrashlytics.getInstance().setCustomKey("num_image_share_previews", Integer.toString(AppDiagnostics.sharedInstance.memoryWarningCount));
        }

        // Set the image to preview.
        ImageCache.instance.loadUrlImageIntoView(null, filePath, imageLoaderView, 1);
    }

    /**
     * Deletes the file and runs a media scan only when it existed and the deletion succeeded.
     */
    public static class ImageRemoverTask implements Runnable {

        public String filePath;

        public ImageRemoverTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Remove the temporary file locally.
            File imageFile = new File(filePath);

            if (imageFile.exists() && imageFile.delete()) {
                // Ensure the gallery gets updated.
                MediaStorage.scanMediaFile(filePath);
            }
        }
    }
}
