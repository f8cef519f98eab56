package app.image.loader;

import android.graphics.Rect;

/**
 * Pairs an image name with its crop bounds; DecodeRegionTask stores one per bounds key.
 */
public class ImageNames {

    public final String name;
    public final Rect bounds;

    /**
     * Creates a new object with the given parameters.
     *
     * @param name   the name.
     * @param bounds the bounds.
     */
    public ImageNames(String name, Rect bounds) {
        this.name = name;
        this.bounds = bounds;
    }

    /**
     * Returns the maximal version name.
     *
     * @param hash the hash.
     * @return the maximal version name.
     */
    public static String maxName(String hash) {
        // IG2 names and IG legacy names differ only in the prefix, so a hash of "ab" gives
        // "IG2_ab_MAX" and "IG_ab_MAX".
        return "IG2_" + hash + "_MAX";
    }

    /**
     * Returns the legacy maximal version name.
     *
     * @param hash the hash.
     * @return the legacy maximal version name.
     */
    public static String legacyMaxName(String hash) {
        return "IG_" + hash + "_MAX";
    }

    /**
     * Returns the thumbnail version name.
     *
     * @param hash the hash.
     * @return the thumbnail version name.
     */
    public static String thumbName(String hash) {
        return "IG2_" + hash + "_THUMB";
    }

    /**
     * Returns the legacy thumbnail version name.
     *
     * @param hash the hash.
     * @return the legacy thumbnail version name.
     */
    public static String legacyThumbName(String hash) {
        return "IG_" + hash + "_THUMB";
    }

    /**
     * There is only an IG2 card name, with no legacy form.
     */
    public static String cardName(String hash) {
        return "IG2_" + hash + "_CARD";
    }
}
