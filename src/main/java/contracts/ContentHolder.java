/*
 * Wraps a payload with an ItemType tag that tells observers whether it is a contact, private
 * message, notification or typing event.
 */
package contracts;

public class ContentHolder<T> {
    public ItemType itemType;
    public T item;

    public enum ItemType {CONTACT, MESSAGE_PRIVATE, NOTIFICATION_PRIVATE,
            TYPING_STOP, TYPING_START}

    public ContentHolder(T item, ItemType itemType) {
        this.item = item;
        this.itemType = itemType;
    }
}
