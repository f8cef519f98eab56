/*
 * Callbacks through which profile album requests report results, visibility changes, the local
 * album id, and failed or completed image operations.
 */
package app.image.loader;

import java.util.List;

public interface ProfileAlbumListener {

    void showProfileAlbum(int requestId, int resultCode, List<ProfileImage> profileImages);

    void hideProfileAlbum(int requestId);

    void setLocalAlbumId(int localAlbumId);

    void onImageDeletionFailed(int userAlbumId, int imageId);

    void onImageSavedToPublicStorage(int imageId, int userAlbumId, boolean result);
}
