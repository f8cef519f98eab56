package app.image.loader;

import java.io.File;

import app.core.GoApplication;
import app.util.MessageBuilder;

/**
 * An image file with IG2-prefixed card, maximal and thumbnail paths.
 */
public abstract class Ig2ImageFile extends ImageRequest {

    /**
     * The key file for this item.
     */
    public final String key;

    /**
     * Create a new file with the given key.
     *
     * @param key the key.
     */
    public Ig2ImageFile(String key, String resourceName) {
        // resourceName is taken but not stored.
        this.key = key;
    }

    /**
     * Returns the maximal version path.
     *
     * @return the maximal version path.
     */
    public String maximisedPath() {
        return ig2MaximisedPath(key);
    }

    /**
     * Returns the maximal version path.
     *
     * @return the maximal version path.
     */
    public static String ig2MaximisedPath(String key) {
        // For the key "ab" the file name is "IG2_ab_MAXIMISED".
        return new File(GoApplication.getInstance().getFilesDir(), "IG2_" + key + "_MAXIMISED").getAbsolutePath();
    }

    public static String forPhotoKey(String key) {
        return ig2MaximisedPath(key);
    }

    /**
     * Returns the key for the cropped square version of this image.
     *
     * @return the key.
     */
    public String croppedSquareKey() {
        // Built from the IG2 maximised path, so it never matches the key ImageFile gives for the
        // same hash.
        return MessageBuilder.newBuilder("CROPPED_SQUARE_").append(ig2MaximisedPath(key)).toString();
    }

    /**
     * Returns the thumbnail version path.
     *
     * @return the thumbnail version path.
     */
    public String thumbnailPath() {
        return ig2ThumbnailPath(key);
    }

    /**
     * Returns the thumbnail version path.
     *
     * @return the thumbnail version path.
     */
    public static String ig2ThumbnailPath(String key) {
        return new File(GoApplication.getInstance().getFilesDir(), "IG2_" + key + "_THUMBNAIL").getAbsolutePath();
    }

    /**
     * Returns the card version path.
     *
     * @return the card version path.
     */
    public String cardPath() {
        return ig2CardPath(key);
    }

    /**
     * Returns the card version path.
     *
     * @return the card version path.
     */
    public static String ig2CardPath(String key) {
        return new File(GoApplication.getInstance().getFilesDir(), "IG2_" + key + "_CARD").getAbsolutePath();
    }
}
