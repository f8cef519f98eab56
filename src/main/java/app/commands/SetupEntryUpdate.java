/*
 * Applies one fastlane entry update from the server. A "0" in args[1] deletes the entry; any other
 * value builds a FastlaneEntry from the positional arguments and inserts it. Bad numbers are
 * reported to Crashlytics and end the command. Bad colours are reported, but both colours fall
 * back to 0 and the entry is still inserted. The slot comes from the manager's pending key for the
 * entry, read under the manager lock; if that key is missing, a diagnostic dump is logged instead
 * of an insert.
 */
package app.commands;

import android.graphics.Color;

import app.connection.ConnectionManager;
import app.core2.ChatDatabase;
import app.fastlane.FastlaneEntry;
import app.fastlane.FastlaneManager;

import java.util.Arrays;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class SetupEntryUpdate implements CommandHandler {
    @Override
    public void execute(String... args) {
        long entryId;
        try {
            // If the id cannot be parsed, it is logged with all the arguments and recorded, and
            // the command stops.
            entryId = Long.parseLong(args[0]);
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().log(new StringBuilder("FLE: ").append(Arrays.toString(args)).append(";").toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // A delete removes the pending key under the lock before the stored entry is deleted.
        if (args[1].equals("0")) {
            FastlaneManager fastlaneManager = FastlaneManager.INSTANCE;
            synchronized (fastlaneManager.lock) {
                fastlaneManager.pendingKeys.remove(entryId);
            }
            ChatDatabase.deleteFastlaneEntry(entryId);
            return;
        }
        // Argument layout: 2 priority, 3 revision, 4 owner, 5 title, 6 subtitle, 7 and 8 colours
        // as hex without '#', 9 timeout, 10 image URL, 11 action URL.
        String owner = args[4];
        String title = args[5];
        String subtitle = args[6];
        String imageUrl = args[10];
        String actionUrl = args[11];
        int priority;
        int revision;
        int timeout;
        try {
            priority = Integer.parseInt(args[2]);
            revision = Integer.parseInt(args[3]);
            timeout = Integer.parseInt(args[9]);
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().log(new StringBuilder("FLE: ").append(Arrays.toString(args)).append(";").toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        int backgroundColor;
        int textColor;
        try {
            // A '#' is added in front, so a value such as FF0000 becomes #FF0000 and parses as
            // opaque red.
            backgroundColor = Color.parseColor("#" + args[7]);
            textColor = Color.parseColor("#" + args[8]);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().log(new StringBuilder("FLE: ").append(Arrays.toString(args)).append(";").toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            // Both colours fall back to 0 together even if only one failed, and processing goes on
            // to the insert.
            backgroundColor = 0;
            textColor = 0;
        }
        FastlaneManager fastlaneManager = FastlaneManager.INSTANCE;
        if (fastlaneManager == null) {
            throw null;
        }
        try {
            int slot;
            boolean isNewRevision;
            synchronized (fastlaneManager.lock) {
                FastlaneManager.ImageKey imageKey = fastlaneManager.pendingKeys.get(entryId);
                FastlaneEntry fastlaneEntry = fastlaneManager.entriesById.get(entryId);
                // With no pending key for this id, imageKey is null and this line throws a
                // NullPointerException, which is caught below.
                slot = imageKey.slot;
                // An entry counts as a new revision when none is stored yet or the incoming
                // revision is higher; for a stored 4, an incoming 5 gives true and an incoming 4
                // gives false.
                isNewRevision = fastlaneEntry == null || revision > fastlaneEntry.revisionCounter;
            }
            // The insert happens after the lock is released, using the slot and revision flag read
            // inside it.
            ChatDatabase.insertFastlaneEntry(new FastlaneEntry(slot, entryId, priority, revision, isNewRevision, title, subtitle, owner, timeout, actionUrl, imageUrl, backgroundColor, textColor));
        } catch (NullPointerException e) {
            // The dump records the connection and login state, plus the sizes and ids of pending
            // keys and stored entries, all read under the lock so they form one snapshot.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ConnectionManager.INSTANCE.getConnectionState().toString());
            stringBuilder.append("; ");
            stringBuilder.append(ConnectionManager.INSTANCE.getLoginState().toString());
            stringBuilder.append("; ");
            synchronized (fastlaneManager.lock) {
                stringBuilder.append(fastlaneManager.log.toString()).append("entryId failed on: ").append(entryId).append("; ");
                stringBuilder.append("setupMap size: ").append(fastlaneManager.pendingKeys.size()).append("; ");
                stringBuilder.append("fastlaneEntriesMap size: ").append(fastlaneManager.entriesById.size()).append("; ");
                stringBuilder.append("setupMap values: ");
                for (FastlaneManager.ImageKey imageKey : fastlaneManager.pendingKeys.values()) {
                    stringBuilder.append(imageKey.id).append(", ");
                }
                stringBuilder.append("; ");
                stringBuilder.append("fastlaneEntriesMap values: ");
                for (FastlaneEntry fastlaneEntry : fastlaneManager.entriesById.values()) {
                    stringBuilder.append(fastlaneEntry.entryId).append(", ");
                }
                stringBuilder.append("; ");
            }
            FirebaseCrashlytics.getInstance().log(stringBuilder.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
