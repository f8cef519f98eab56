/*
 * Keeps the in-memory fastlane entries in a map keyed by entry id, rebuilt from ChatDatabase by
 * reload, together with an enabled flag persisted in AppPrefs and a listener that owns the
 * fastlane tab. lock guards entriesById, pendingKeys, the request log and reads of listener;
 * MarkSeenTask also updates entries under this same lock. refresh reloads first, then disables
 * fastlane when nothing was loaded. Otherwise, if fastlane is enabled, it re-enables it, forces a
 * load and recomputes the unseen state. Listener callbacks always run after the reference is
 * copied under the lock, never while it is held.
 */
package app.fastlane;

import android.annotation.SuppressLint;
import android.content.Context;

import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.ChatDatabase;
import app.loader.LoaderManager;

import im.twogo.godroid.activities.FastlaneWebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastlaneManager extends LoaderManager<List<FastlaneEntry>> {

    public static final FastlaneManager INSTANCE = new FastlaneManager();

    /**
     * The shared monitor for the maps, the log and the listener reference; code outside this class
     * synchronises on it too, so keep it final and public.
     */
    public final Object lock = new Object();

    @SuppressLint("UseSparseArrays")
    public Map<Long, FastlaneEntry> entriesById = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public Map<Long, ImageKey> pendingKeys = new HashMap<>();

    /**
     * volatile because setEnabled writes it and refresh reads it without the lock. Its start value
     * comes from prefs and defaults to false.
     */
    public volatile boolean fastlaneEnabled = AppPrefs.getBoolean("is_fastlane_enabled", false);

    public FastlaneListener listener;

    public StringBuilder log = new StringBuilder();

    /**
     * For ids [1, 2] this appends "request values: 1, 2, ; ". The log only grows until clearCache
     * replaces it.
     */
    public final void logRequest(List<Long> requestedIds) {
        synchronized (lock) {
            log.append("request values: ");
            for (Long id : requestedIds) {
                log.append(id).append(", ");
            }
            log.append("; ");
        }
    }

    public void clearCache() {
        synchronized (lock) {
            entriesById.clear();
            pendingKeys.clear();
            log = new StringBuilder();
        }
    }

    /**
     * reload must run before hasEntries so that the check sees fresh database rows. If fastlane is
     * disabled and entries exist, nothing else happens.
     */
    public void refresh() {
        reload(true);
        if (!hasEntries()) {
            setEnabled(false, true);
        } else if (fastlaneEnabled) {
            setEnabled(true, true);
            scheduleForceLoad(-1, 5);
            updateUnseenState(true);
        }
    }

    public final boolean hasEntries() {
        synchronized (lock) {
            if (entriesById.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void openEntry(FastlaneEntry entry) {
        // send the FLEAC command with the entry id
        long id = entry.entryId;
        // Sent with the response ignored at low priority, passing LOGGED_IN as the login state. It
        // goes out for every action type, before any activity is started.
        CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY, "FLEAC", String.valueOf(id));

        // action type 0 opens the entry in the web activity
        Context app = GoApplication.getInstance();
        // Only action type 0 opens anything; for any other type, the command above is the whole
        // effect.
        if (entry.actionType == 0) {
            FastlaneWebActivity.startActivity(app, entry.actionContent, entry.title, entry.imageId);
        }
    }

    public final int reload(boolean updateAllItems) {
        // The database read happens outside the lock, while the clear and refill happen inside it,
        // so readers never see a half-built map. On duplicate ids the later row wins, so the
        // returned row count can exceed the map size.
        List<FastlaneEntry> entries = ChatDatabase.getFastlaneEntries();
        synchronized (lock) {
            entriesById.clear();
            for (FastlaneEntry item : entries) {
                entriesById.put(item.entryId, item);
            }
        }
        if (updateAllItems) {
            scheduleForceLoad(-1, 5);
        }
        return entries.size();
    }

    public final void setEnabled(boolean enabled, boolean updateTabs) {
        // The pref is written on every call, even when the value is unchanged.
        fastlaneEnabled = enabled;
        AppPrefs.putBoolean("is_fastlane_enabled", enabled);
        if (updateTabs) {
            FastlaneListener tempListener;
            synchronized (lock) {
                // The listener is copied under the lock and called outside it, so the UI callback
                // never runs while the lock is held.
                tempListener = listener;
            }
            if (tempListener != null && !enabled) {
                tempListener.removeFastlaneTab();
            } else if (tempListener != null && enabled) {
                tempListener.addFastlaneTabIfNotExists();
            }
        }
    }

    public final void updateUnseenState(boolean updateTabs) {
        boolean unseenFound = false;
        if (hasEntries()) {
            synchronized (lock) {
                for (FastlaneEntry item : entriesById.values()) {
                    if (item.notifyFlag) {
                        unseenFound = true;
                        break;
                    }
                }
            }
        }
        if (updateTabs) {
            FastlaneListener tempListener;
            synchronized (lock) {
                tempListener = listener;
            }
            // The listener is told to refresh whenever updateTabs is set, whether or not any entry
            // still has its notify flag set.
            if (tempListener != null) {
                tempListener.someItemsUnseenStateChanged();
            }
        }
    }

    /**
     * An immutable triple. Its constructor takes slot first, then id, then revision, which is not
     * the order the fields are declared in.
     */
    public static class ImageKey {
        public final long id;
        public final int slot;
        public final int revision;

        /**
         * Creates a new key with the given parameters.
         *
         * @param slot     the slot.
         * @param id       the id.
         * @param revision the revision.
         */
        public ImageKey(int slot, long id, int revision) {
            this.slot = slot;
            this.id = id;
            this.revision = revision;
        }
    }

    public interface FastlaneListener {
        void someItemsUnseenStateChanged();

        void removeFastlaneTab();

        void addFastlaneTabIfNotExists();
    }
}
