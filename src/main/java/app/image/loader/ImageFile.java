package app.image.loader;

import java.io.File;

import app.core.GoApplication;
import app.util.MessageBuilder;

/**
 * Builds file names and paths under the app files directory for one image key.
 */
public abstract class ImageFile extends ImageRequest {

    public String key;

    public ImageFile(String key) {
        this.key = key;
    }

    /**
     * Returns the thumbnail version name.
     *
     * @param hash the hash.
     * @return the thumbnail version name.
     */
    public static String thumbnailName(String hash) {
        // Gives "ab_THUMBNAIL" for the hash "ab".
        return MessageBuilder.concat(hash, "_", "THUMBNAIL");
    }

    /**
     * Returns the thumbnail version path.
     *
     * @param hash the hash.
     * @return the thumbnail version path.
     */
    public static String thumbnailPath(String hash) {
        return new File(GoApplication.getInstance().getFilesDir(), thumbnailName(hash)).getAbsolutePath();
    }

    public static String thumbnail120Path(String hash) {
        // Its own 120dp name, so it never clashes with the plain thumbnail file.
        return new File(GoApplication.getInstance().getFilesDir(), hash + "_THUMBNAIL_120DPx120DP").getAbsolutePath();
    }

    public static String forImageId(String hash) {
        return maximisedPath(hash);
    }

    /**
     * Returns the maximal version name.
     *
     * @param hash the hash.
     * @return the maximal version name.
     */
    public static String maximisedName(String hash) {
        return MessageBuilder.concat(hash, "_", "MAXIMISED");
    }

    /**
     * Returns the maximal version path.
     *
     * @param hash the hash.
     * @return the maximal version path.
     */
    public static String maximisedPath(String hash) {
        return new File(GoApplication.getInstance().getFilesDir(), maximisedName(hash)).getAbsolutePath();
    }

    /**
     * Returns the card version name.
     *
     * @param key the key.
     * @return the card version name.
     */
    public static String cardFileName(String key) {
        // Gives "ab_CARD_CARD" for "ab"; cardPath must use this helper to find the same file.
        return key + "_" + "CARD_CARD";
    }

    public static String cardPath(String key) {
        return new File(GoApplication.getInstance().getFilesDir(), cardFileName(key)).getAbsolutePath();
    }

    public static String maximisedBlurredPath(String key) {
        return new File(GoApplication.getInstance().getFilesDir(), key + "_MAXIMISED_CROPPED_SQUARE_BLURRED").getAbsolutePath();
    }

    public static String thumbnailBlurredPath(String key) {
        return new File(GoApplication.getInstance().getFilesDir(), key + "_THUMBNAIL_CROPPED_SQUARE_BLURRED").getAbsolutePath();
    }

    /**
     * Returns the key for the cropped square version of this image.
     *
     * @return the key.
     */
    public String croppedSquareKey() {
        // The key includes the full absolute maximised path, so the same hash in another files
        // directory gives a different key.
        return MessageBuilder.newBuilder("CROPPED_SQUARE_").append(maximisedPath(key)).toString();
    }
}
