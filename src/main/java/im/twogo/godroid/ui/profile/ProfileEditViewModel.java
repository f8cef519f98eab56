package im.twogo.godroid.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import app.chat.AlbumImage;
import app.chat.ProfileData;
import app.core2.AppUtils2;
import app.image.loader.ImageCache;
import app.profile.adapter.AddPhotoItem;
import app.profile.adapter.AlbumImageItem;
import app.profile.adapter.ListItem;
import app.profile.adapter.ProfileItemsAdapter;
import app.profile.adapter.SectionItem;

import im.twogo.godroid.GoContentProvider;
import im.twogo.godroid.activities.ProfileImageSelectorActivity;
import im.twogo.godroid.ui.common.FragmentViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;

/**
 * Photo grid of the profile edit screen: the profile photo, the album photos and "add photo" tiles
 * up to the album size, reordered by dragging (the order stays on this screen: the protocol has
 * no command for it). Deleted photos are kept in excludedIds, so they stay hidden when the profile
 * row loads again; deleteExcludedImages sends the album ones, and a deleted profile photo is
 * replaced by the next photo added.
 */
public final class ProfileEditViewModel extends FragmentViewModel<Fragment> implements LoaderManager.LoaderCallbacks<Cursor> {
    public ProfileData profile;
    public final List<ListItem> items = new ArrayList<>();
    public final Set<String> excludedIds = new HashSet<>();
    /**
     * Set while the photo picker or a delete dialog is open, so a profile load does not rebuild
     * the rows under it.
     */
    public boolean ignoreResult;
    public GridLayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerViewDragDropManager itemAdapter;
    public DraggableItemAnimator itemAnimator;

    public ProfileEditViewModel(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void initBinding() {
        layoutManager = new GridLayoutManager(fragment.getContext(), 3);
        // A new manager for every view: the binding attaches it to the list once.
        itemAdapter = new RecyclerViewDragDropManager();
        itemAdapter.setInitiateOnLongPress(true);
        itemAdapter.setInitiateOnMove(false);
        adapter = itemAdapter.createWrappedAdapter(new ProfileItemsAdapter(items));
        itemAnimator = new DraggableItemAnimator();
    }

    @Override
    public void onHide() {
        // Loader 0 delivers the own profile row, as on the own profile card.
        LoaderManager.getInstance(fragment).initLoader(0, null, this);
    }

    @Override
    public void onShow() {
        if (itemAdapter != null) {
            itemAdapter.release();
        }
        itemAdapter = null;
        adapter = null;
        layoutManager = null;
        itemAnimator = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(fragment.getContext(), GoContentProvider.getUserProfileUri(String.valueOf(AppUtils2.getCurrentUser())), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.moveToFirst()) {
            profile = ProfileData.fromCursor(data);
            if (!ignoreResult) {
                showPhotos();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Rebuilds the rows from the profile: the profile photo, the album photos, then add tiles up to
     * one more than the album size.
     */
    public void showPhotos() {
        items.clear();
        if (hasProfileImage()) {
            items.add(new SectionItem(profile.imageId, this));
        }
        synchronized (excludedIds) {
            for (AlbumImage image : profile.albumImages) {
                if (!excludedIds.contains(image.imageId)) {
                    items.add(new AlbumImageItem(image, this));
                }
            }
        }
        while (items.size() < profile.albumSizeCap + 1) {
            items.add(new AddPhotoItem(this));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasProfileImage() {
        String imageId = profile.imageId;
        synchronized (excludedIds) {
            return imageId != null && !StringsKt.isBlank(imageId) && !excludedIds.contains(imageId);
        }
    }

    /**
     * A photo picked from an add tile (request 128) becomes the profile photo when there is none,
     * otherwise it takes the first deleted album slot or is added after the album.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 128 || profile == null) {
            return;
        }
        ignoreResult = false;
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra(ProfileImageSelectorActivity.RETURN_IMAGE_FILE_PATH);
            Rect rect = data.getParcelableExtra(ProfileImageSelectorActivity.RETURN_THUMBNAIL_SUB_RECT);
            if (!hasProfileImage()) {
                ImageCache.instance.startLoggedInDownload(path, rect);
            } else {
                int position = profile.albumImages.size();
                synchronized (excludedIds) {
                    for (int i = 0; i < profile.albumImages.size(); i++) {
                        // The new photo replaces the deleted one, which then needs no delete.
                        if (excludedIds.remove(profile.albumImages.get(i).imageId)) {
                            position = i;
                            break;
                        }
                    }
                }
                ImageCache.instance.loadImageWithListener(path, position, rect);
            }
        }
        showPhotos();
    }

    /**
     * Asks the server to delete the album photos that were deleted here, last position first so
     * the earlier positions stay where they are.
     */
    public void deleteExcludedImages() {
        if (profile == null) {
            return;
        }
        synchronized (excludedIds) {
            for (int i = profile.albumImages.size() - 1; i >= 0; i--) {
                if (excludedIds.contains(profile.albumImages.get(i).imageId)) {
                    ImageCache.instance.loadProfileAlbum(i);
                }
            }
        }
    }
}
