package lib.shared.platform.services.startup;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core2.AppUtils2;
import app.core2.BackupDatabaseHelper;
import app.core2.ChatDatabase;
import app.core2.InvalidUsernameException;
import app.core2.LegacyDbMigration;

/**
 * Brings the rows of a database of an older schema over. ChatDatabase.recreateDatabase leaves the
 * old rows in backup.db and opens it in BackupDatabaseHelper.database; initialize copies them into
 * the new tables and deletes the backup.
 */
public final class DatabaseMigrations {

    private static volatile boolean ready;

    public static void initialize(Context context) {
        SQLiteDatabase backup = BackupDatabaseHelper.database;
        if (backup != null) {
            SQLiteDatabase db = ChatDatabase.db;
            LegacyDbMigration.copyContacts(db);
            LegacyDbMigration.copyContactProfiles(db);
            LegacyDbMigration.copyUserProfiles(db);
            LegacyDbMigration.copyActiveChats(db);
            LegacyDbMigration.copyMessageIdRanges(db);
            // Shares of a schema without voice note ids get new ones.
            if (DatabaseUtils.queryNumEntries(backup, "sqlite_master", "name = ? AND sql LIKE ?", new String[]{"Share", "%voiceNoteLocalId%"}) > 0) {
                LegacyDbMigration.copyMessagesAndShares(db);
            } else {
                LegacyDbMigration.copyMessagesAndSharesWithVoiceNoteIds(db);
            }
            backup.close();
            BackupDatabaseHelper.database = null;
            context.deleteDatabase("backup.db");
        }
        ready = true;
    }

    /**
     * True once the migrations have run. The rows are kept per signed-in user, so there is nothing
     * to be ready for without one.
     */
    public static boolean isReady() throws InvalidUsernameException {
        if (AppUtils2.getCurrentUser() == null) {
            throw new InvalidUsernameException("No signed-in user");
        }
        return ready;
    }

    public static void handleError(InvalidUsernameException e) {
        AppUtils2.handleInvalidUsername(e);
    }
}
