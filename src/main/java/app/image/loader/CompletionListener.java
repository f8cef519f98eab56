/*
 * Request listener whose only real work is on completion, where it tells the owning cache that the
 * image for this request's tag is ready; start and progress events are ignored.
 */
package app.image.loader;

public class CompletionListener extends ImageCache.TaggedRequest {
    //Instance fields
    public final ImageCache cache;

    //Constructor
    public CompletionListener(ImageCache cache, String cacheTag, String remotePath, String localPath, String thumbPath) {
        super(cacheTag, remotePath, localPath, thumbPath);
        this.cache = cache;
    }

    @Override
    public void onRecordFinished(String tag, String localPath, String thumbPath, String displayName) {
        // Uses the tag stored at construction, not the tag argument passed in.
        ImageCache.notifyImageReady(cache, this.tag);
    }

    @Override
    public void onRecordStarted(String remotePath, String cacheKey, int ignore) {
    }

    @Override
    public void onRecordProgress(String cacheKey, int ignore2, int ignore3) {
    }
}
