/*
 * Shows a pager over one user's images, with their profile image on page 0 and their profile album
 * images after it, hosted in a pager fragment, and offers Save and Edit menu actions whose
 * visibility is recomputed on every page change. The static launcher packs the owner, ownership
 * and permission flags plus the fragment's argument bundle into the intent, and onCreate reads
 * them back. While the screen is resumed it is registered with the shared ImageCache as an album
 * listener: it is added in onPostResume and removed in onPause. Album callbacks are re-posted to
 * the UI thread and ignored unless the screen is resumed and the album id matches localAlbumId.
 * Saving passes through a storage-permission gate that parks the pending task in GoApplication
 * until the grant result for request code 145 arrives.
 */
package im.twogo.godroid.activities;

import android.Manifest;
import android.app.Activity;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.settings.AppSettings;

import fragments.ProfileAlbumImagePagerFragment;

import app.core.GoApplication;

import im.twogo.gomatch.R;

import java.util.List;

import app.chat.RecordingManager;
import app.image.loader.ImageCache;
import app.image.loader.ImageFile;
import app.image.loader.Ig2ImageFile;
import app.image.loader.ProfileAlbumListener;
import app.image.loader.ProfileImage;
import app.image.loader.LoadSession;

import app.core2.AppUtils2;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;
import app.core2.Jid;
import app.core2.PermissionTask;

public class ImagePagerActivity extends GoActivity implements ProfileAlbumImagePagerFragment.ImagePagerCallbacks, ProfileAlbumListener {

    public static final String EXTRA_BUNDLE = "extraBundle";
    public static final String EXTRA_CURRENT_USER_IS_OWNER = "current_user_is_owner";
    public static final String EXTRA_ALLOW_SAVING = "allowImageSaving";
    public static final String EXTRA_ALLOW_EDITING = "allowImageEditing";
    public static final String EXTRA_OWNER_JID = "ownerJid";

    /**
     * Key for the album image index carried in the passback bundle through the editor round trip,
     * read back in onActivityResult for request code 128.
     */
    public static final String CURRENT_PROFILE_ALBUM_INDEX = "current_profile_album_index";
    public boolean allowImageEditing;
    public boolean allowImageSaving;
    /**
     * Pager position set by onPositionChanged; 0 means the profile image page, and the menu
     * handlers branch on it.
     */
    public int currentPagerIndex;
    /**
     * Album index of the image on screen, or -1 while the profile image page is shown.
     */
    public int currentAlbumImageIndex;
    public Jid ownerJid;
    public boolean currentUserOwnsAlbum;
    /**
     * -1 means no album is assigned; onPause resets it, so callbacks that arrive after pausing
     * fail the album-id check.
     */
    public int localAlbumId = -1;
    /**
     * Readiness flags computed per page in onPositionChanged and applied to the menu in
     * onPrepareOptionsMenu.
     */
    public boolean imagePageReadyForImageSavingOption;
    public boolean imagePageReadyForImageEditingOption;

    /**
     * Registration is paired with removeListener in onPause. onCreate already throws when the
     * owner extra is missing, so this else branch only fires if ownerJid is cleared later.
     */
    private void registerProfileAlbumListener() {
        Jid ownerJid = this.ownerJid;

        if (ownerJid != null) {
            ImageCache.instance.addListener(ownerJid, this);

        } else {
            throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
        }
    }

    /**
     * ownerJid must be non-null because its jid string is dereferenced here; onCreate rebuilds a
     * Jid from that string, and the bundle is handed unchanged to the fragment.
     */
    public static void startImagePagerActivity(Activity activity, Jid ownerJid, boolean currentUserOwnsAlbum, int initialAlbumImageIndex, boolean allowImageSaving, boolean allowImageEditing) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putExtra(EXTRA_ALLOW_SAVING, allowImageSaving);
        intent.putExtra(EXTRA_ALLOW_EDITING, allowImageEditing);
        intent.putExtra(EXTRA_OWNER_JID, ownerJid.jid);
        intent.putExtra(EXTRA_CURRENT_USER_IS_OWNER, currentUserOwnsAlbum);
        Bundle bundle = ProfileAlbumImagePagerFragment.getArgsBundle(ownerJid, currentUserOwnsAlbum, initialAlbumImageIndex);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        activity.startActivity(intent);
    }

    /**
     * Success is not reported here: ImageCache reports the outcome later through
     * onImageSavedToPublicStorage. Only unmounted storage produces an immediate failure toast, and
     * the two exceptions are logged to Crashlytics without any toast.
     */
    public void attemptProfileAlbumImageDownload(int localAlbumId, int profileAlbumImageIndex) {
        if (this.ownerJid != null) {
            try {
                if (AppUtils2.isExternalStorageMounted()) {
                    ImageCache.instance.saveAlbumImage(localAlbumId, profileAlbumImageIndex);
                } else {
                    Toast.makeText(this, R.string.image_viewer_unable_to_save_image, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (InvalidJidException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (InvalidUsernameException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Synchronous copy of the profile image: the message starts as failure and switches to success
     * only when storage is mounted, an image id is found and the copy returns true. For example, a
     * mounted card with an empty id still shows the failure toast. An exception skips the toast
     * entirely.
     */
    public void attemptProfileImageDownload() {
        if (this.ownerJid != null) {
            try {
                int messageId = R.string.image_viewer_unable_to_save_image;

                if (AppUtils2.isExternalStorageMounted()) {
                    String imageEtag = ImageCache.instance.getProfileImageId(this.ownerJid);

                    if (AppUtils2.isNotEmpty(imageEtag)) {
                        boolean result = ImageCache.instance.copyImageToPublicStorage(imageEtag);
                        if (result) {
                            messageId = R.string.image_viewer_save;
                        }
                    }
                }

                Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();

            } catch (InvalidJidException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (InvalidUsernameException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK from either of these request codes is passed back to this screen's caller,
        // and the pager closes.
        if ((requestCode == 124) ||
                (requestCode == 121)) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

        // 128 is the album-image edit started from onOptionsItemSelected; the passback bundle
        // returns the album index that was stored at launch.
        if (requestCode == 128) {
            if (resultCode == RESULT_OK) {
                // On these result codes the returned intent and its passback bundle are
                // dereferenced without null checks.
                Bundle passbackBundle = intent.getBundleExtra("passback_bundle");
                int profileAlbumIndex = passbackBundle.getInt(CURRENT_PROFILE_ALBUM_INDEX);
                Rect cropRect = intent.getParcelableExtra("thumbnail_sub_rectangle");
                String filePath = intent.getStringExtra("processed_file_path");
                ImageCache.instance.loadImageWithListener(filePath, profileAlbumIndex, cropRect);
                finish();
            } else if (resultCode == 130) {
                Bundle passbackBundle = intent.getBundleExtra("passback_bundle");
                int profileAlbumIndex = passbackBundle.getInt(CURRENT_PROFILE_ALBUM_INDEX);
                ImageCache.instance.loadProfileAlbum(profileAlbumIndex);
                finish();
            }
        } else if (requestCode == 129) {
            if (resultCode == RESULT_OK) {
                Rect cropRect = intent.getParcelableExtra("thumbnail_sub_rectangle");
                String filePath = intent.getStringExtra("processed_file_path");
                ImageCache.instance.startLoggedInDownload(filePath, cropRect);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores it and adding it again would create a second one.
        if (savedInstanceState == null) {
            Bundle initialExtras = getIntent().getBundleExtra(EXTRA_BUNDLE);
            ProfileAlbumImagePagerFragment imagePagerFragment =
                    ProfileAlbumImagePagerFragment.newInstance(initialExtras);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.image_pager_fragment, imagePagerFragment);
            fragmentTransaction.commit();
        }

        // Missing extras default to false, which keeps both menu actions hidden.
        this.allowImageEditing = this.getIntent().getBooleanExtra(EXTRA_ALLOW_EDITING, false);
        this.allowImageSaving = this.getIntent().getBooleanExtra(EXTRA_ALLOW_SAVING, false);
        String ownerJid = this.getIntent().getStringExtra(EXTRA_OWNER_JID);

        // A missing or empty owner string leaves ownerJid null, and the check below then aborts
        // creation.
        if (AppUtils2.isNotEmpty(ownerJid)) {
            this.ownerJid = new Jid(ownerJid);
        }

        this.currentUserOwnsAlbum = this.getIntent().getBooleanExtra(EXTRA_CURRENT_USER_IS_OWNER, false);

        if (this.ownerJid == null) {
            throw new RuntimeException("Must have a value for either ownerRoomKey or ownerJid!");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Both menus are always inflated; onPrepareOptionsMenu decides which of their items are
        // visible.
        inflater.inflate(R.menu.image_pager_save_menu, menu);
        inflater.inflate(R.menu.image_pager_change_menu, menu);
        return true;
    }

    @Override
    public void hideProfileAlbum(int localAlbumId) {

    }

    @Override
    public void onImageDeletionFailed(final int localAlbumId, final int profileAlbumImageIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityResumed) {
                    // Early exit
                    return;
                }

                if (localAlbumId != ImagePagerActivity.this.localAlbumId) {
                    // Early exit - wrong album
                    return;
                }

                Toast.makeText(ImagePagerActivity.this,
                        R.string.profile_album_image_delete_failed, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public void onImageSavedToPublicStorage(int localAlbumId, final int albumImageIndex, final boolean successful) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityResumed) {
                    // Early exit
                    return;
                }

                if (successful) {
                    Toast.makeText(ImagePagerActivity.this, R.string.image_viewer_save,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ImagePagerActivity.this,
                            R.string.image_viewer_unable_to_save_image, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_download: {
                final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The album id and image index are copied into finals so that the deferred task,
                // which may run only after a permission prompt, saves the image that was on screen
                // when Save was tapped.
                if (currentPagerIndex == 0) {
                    // Save Photo
                    permissionCheckAndSaveImage(new PermissionTask(this, permissions) {
                        @Override
                        public void task() {
                            attemptProfileImageDownload();
                        }
                    });
                } else {
                    // Save ProfileAlbum Image
                    final int localAlbumId = this.localAlbumId;
                    final int profileAlbumImageIndex = currentAlbumImageIndex;
                    permissionCheckAndSaveImage(new PermissionTask(this, permissions) {
                        @Override
                        public void task() {
                            attemptProfileAlbumImageDownload(localAlbumId, profileAlbumImageIndex);
                        }
                    });
                }
                return true;
            }
            // Page 0 opens the selector with code 129 and no passback. Album pages use code 128
            // and pass the current album index so the result can be matched to that image.
            case R.id.menu_edit: {
                if (currentPagerIndex == 0) {
                    // Edit Photo
                    ProfileImageSelectorActivity.startActivityForResult(this,
                            129, null/*passbackBundle*/, false);
                } else {
                    // Edit ProfileAlbum Image
                    Bundle passbackBundle = new Bundle();
                    passbackBundle.putInt(CURRENT_PROFILE_ALBUM_INDEX, currentAlbumImageIndex);
                    ProfileImageSelectorActivity.startActivityForResult(this,
                            128, passbackBundle, true);
                }
                return true;
            }
        }
        // Items not handled here report false so that other handlers may process them.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageCache.instance.removeListener(this);
        this.localAlbumId = -1;
    }

    @Override
    public void onPositionChanged(String imageId, String photoKey, String recordingKey, int profileAlbumImageIndex, int position, int count) {
        // Page Index
        this.currentPagerIndex = position;
        // Page Title
        this.getSupportActionBar().setTitle(this.getString(R.string.profile_album_current_index, String.valueOf(position + 1), String.valueOf(count)));

        if (position == 0) {
            // Current display image is the owner's profile image
            this.currentAlbumImageIndex = -1;

            // Is there a usable profile image for this page?
            boolean imageExists;
            // A profile image counts as usable only when its file is cached and ImageCache does
            // not report it busy; editing additionally needs ownership and the editing permission.
            imageExists = ImageCache.fileExists(ImageFile.forImageId(imageId)) &&
                    !ImageCache.instance.isImageBusy(imageId, this.currentUserOwnsAlbum);

            boolean isRecording = ImageCache.instance.isImageBusy(imageId, this.currentUserOwnsAlbum);

            if (this.currentUserOwnsAlbum) {
                this.imagePageReadyForImageSavingOption = this.allowImageSaving && imageExists && !isRecording;
                this.imagePageReadyForImageEditingOption = this.allowImageEditing && this.imagePageReadyForImageSavingOption;
            } else {
                this.imagePageReadyForImageSavingOption = this.allowImageSaving && imageExists && !isRecording;
                this.imagePageReadyForImageEditingOption = false;
            }
        } else {
            // Current display image is an image from the viewer's ProfileAlbum
            this.currentAlbumImageIndex = profileAlbumImageIndex;

            // An album page can be saved only when the maximised file exists, no recording is
            // running for its photo key and the album entry is not pending.
            boolean maximisedImageFileExists;
            maximisedImageFileExists = ImageCache.fileExists(Ig2ImageFile.forPhotoKey(photoKey));

            boolean isRecording = RecordingManager.INSTANCE.isRecording(photoKey, 1);

            boolean isPending;

            ImageCache imageCache = ImageCache.instance;
            int albumId = this.localAlbumId;
            // albumsById is shared with ImageCache's own threads, so it is read under the cache
            // lock. Only sessions that are active or failed are consulted; an entry counts as
            // pending when it is visible, flagged or pending.
            synchronized (imageCache.lock) {
                isPending = false;
                LoadSession loadSession = imageCache.albumsById.get(albumId);
                if (loadSession != null && (loadSession.active || loadSession.failed)) {
                    ProfileImage image = loadSession.findItem(profileAlbumImageIndex);
                    if (image != null) {
                        isPending = image.visible || image.flagged || image.pending;
                    }
                }

            }

            if (this.currentUserOwnsAlbum) {
                // For the owner, a hidden image enables Edit even when Save is not ready. For
                // example, with editing allowed, no cached file and hidden set, Save is false but
                // Edit is true.
                boolean isHidden = false;

                ImageCache imageCache2 = ImageCache.instance;
                int albumId2 = this.localAlbumId;
                synchronized (imageCache2.lock) {
                    LoadSession loadSession = imageCache2.albumsById.get(albumId2);
                    if (loadSession != null && (loadSession.active || loadSession.failed)) {
                        ProfileImage image = loadSession.findItem(profileAlbumImageIndex);
                        if (image != null) {
                            isHidden = image.hidden;
                        }
                    }
                }

                this.imagePageReadyForImageSavingOption = this.allowImageSaving && maximisedImageFileExists && !isRecording && !isPending;
                this.imagePageReadyForImageEditingOption = (this.allowImageEditing && this.imagePageReadyForImageSavingOption) || isHidden;
            } else {
                this.imagePageReadyForImageSavingOption = this.allowImageSaving && maximisedImageFileExists && !isRecording && !isPending;
                this.imagePageReadyForImageEditingOption = false;
            }
        }

        // This must follow the flag updates, because the menu reads them again when it is rebuilt.
        supportInvalidateOptionsMenu();// Calls onPrepareOptionsMenu
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Registering here rather than in onCreate pairs with the removal in onPause, so the
        // listener is present only while the screen is resumed.
        registerProfileAlbumListener();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        // If the menu was not inflated with the download item, returning false keeps the menu from
        // being shown.
        if (downloadItem == null) {
            return false;
        }
        // Each allow flag is checked again here, so an action stays hidden whenever the launcher
        // disallowed it.
        downloadItem.setVisible(allowImageSaving && this.imagePageReadyForImageSavingOption);
        MenuItem editItem = menu.findItem(R.id.menu_edit);
        editItem.setVisible(allowImageEditing && this.imagePageReadyForImageEditingOption);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 145 is the request code used by permissionCheckAndSaveImage. On a grant, the task parked
        // there runs through GoApplication.
        if (requestCode == 145) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GoApplication.executePostPermissionAction();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String value = getString(R.string.permission_saveImage_postExplainer);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle((CharSequence) null);
                builder.setMessage(value);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            } else {
                Snackbar.make(findViewById(R.id.image_pager_parent), this.getString(R.string.permission_snackbar_saveImage), Snackbar.LENGTH_LONG)
                        .setAction(R.string.permission_snackbar_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppSettings.openAppSettings(ImagePagerActivity.this);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The task is stored before the request so that onRequestPermissionsResult can run it after
     * the grant. With a rationale, the request waits for the dialog's OK button. When permission
     * is already held, the task runs straight away, and a null task then does nothing.
     */
    public void permissionCheckAndSaveImage(PermissionTask task) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            GoApplication.setPostPermissionAction(task);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String value = getString(R.string.permission_saveImage_preExplainer);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle((CharSequence) null);
                builder.setMessage(value);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ask the user for permission.
                        ActivityCompat.requestPermissions(ImagePagerActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                145);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        145);
            }
        } else if (task != null) {
            task.checkPermissionsAndRunTask();
        }
    }

    @Override
    public void setLocalAlbumId(int localAlbumId) {
        this.localAlbumId = localAlbumId;
    }

    @Override
    public void showProfileAlbum(final int localAlbumId, int favouritesCount, final List<ProfileImage> returnedImages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityResumed) {
                    // Early exit
                    return;
                }

                if (localAlbumId != ImagePagerActivity.this.localAlbumId) {
                    // Early exit - wrong album
                    return;
                }

                if (returnedImages.size() == 0) {
                    finish();
                }
            }
        });
    }
}
