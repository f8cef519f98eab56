/*
 * Abstract request that adds a settable key and path to the load methods it inherits.
 */
package app.image.loader;

public abstract class KeyedRequest extends ImageRequest {
    //Instance fields
    public String key;
    public String path;

    //Constructor
    public KeyedRequest(String key, String path) {
        this.key = key;
        this.path = path;
    }
}
