/*
 * Receives each tagged ContentHolder when observed content changes.
 */
package contracts;

public interface ContentObserver {
    public void onContentChanged(ContentHolder<?> contentHolder);
}
