package app.core2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Back up databases helper.
 */
public class BackupDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The database connection to the backup database.
     */
    public static SQLiteDatabase database;

    /**
     * Callback for database events.
     */
    public static ChatDatabase.DatabaseCallback listener;

    /**
     * Constructor with name = "backup.db".
     * @param context The application context.
     * @param version The database version.
     */
    public BackupDatabaseHelper(final Context context, final int version) {
        // Every instance opens the same "backup.db" file; only the version varies.
        super(context, "backup.db", null, version);
    }

    /**
     * Called only for downgrades.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called only for upgrades.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The helper creates no schema; the tables queried below must already exist in the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Called when the database is opened.
     * @param db The new database.
     */
    @Override
    public void onOpen(final SQLiteDatabase db) {
        // The listener is a static field, so it is shared by all instances and fires on every
        // open.
        if (BackupDatabaseHelper.listener != null) {
            BackupDatabaseHelper.listener.onReady();
        }
    }

    /**
     * Get the full contact table.
     * @return The Cursor with the query results.
     */
    public static Cursor queryContacts() {
        // The static database field must have been set before this is called, or a
        // NullPointerException is thrown. The caller must close the returned cursor.
        return BackupDatabaseHelper.database
                .query("Contact",
                        null, null, null, null, null, null);
    }

    /**
     * Get full messages table.
     * @return The Cursor with the query results.
     */
    public static Cursor queryMessages() {
        return BackupDatabaseHelper.database
                .query("Message",
                        null, null, null, null, null, null);
    }

    /**
     * Get full shares table.
     * @return The Cursor with the query results.
     */
    public static Cursor queryShares() {
        return BackupDatabaseHelper.database
                .query("Share",
                        null, null, null, null, null, null);
    }
}
