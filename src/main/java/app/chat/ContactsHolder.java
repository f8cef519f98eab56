/*
 * Eagerly created singleton BannerAdController, returned by getInstance.
 */
package app.chat;

public final class ContactsHolder extends BannerAdController {
    public static final ContactsHolder INSTANCE = new ContactsHolder();

    public static ContactsHolder getInstance() {
        return INSTANCE;
    }
}
