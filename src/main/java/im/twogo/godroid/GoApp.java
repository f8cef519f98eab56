/*
 * Starts the application: after the base setup it initializes database migrations, then registers
 * the contacts holder to receive connection events.
 */
package im.twogo.godroid;

import lib.shared.platform.services.startup.DatabaseMigrations;

import app.chat.ContactsHolder;
import app.connection.ConnectionManager;
import app.core.GoApplication;

public final class GoApp extends GoApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseMigrations.initialize(this);
        ConnectionManager.getInstance().addListener(ContactsHolder.getInstance());
    }

}
