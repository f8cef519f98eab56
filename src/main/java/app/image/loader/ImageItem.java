/*
 * Base image request that carries a mutable string key, set at construction.
 */
package app.image.loader;

public abstract class ImageItem extends ImageRequest {

    public String key;

    public ImageItem(String key) {
        this.key = key;
    }
}
