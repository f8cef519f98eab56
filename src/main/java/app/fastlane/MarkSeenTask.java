package app.fastlane;

import app.core2.ChatDatabase;

import java.util.List;

/**
 * Clears the notify flag for each id, first in the database and then in the in-memory copy.
 */
public class MarkSeenTask implements Runnable {

    public final List<Long> ids;
    public final FastlaneManager manager;

    /**
     * Marks the given entries as seen if possible.
     *
     * @param manager the manager.
     * @param ids     the IDs of the entries to be marked.
     */
    public MarkSeenTask(FastlaneManager manager, List<Long> ids) {
        this.manager = manager;
        this.ids = ids;
    }

    @Override
    public void run() {
        for (long id : ids) {
            // The cached entry is only touched when the database update reports success, so memory
            // never runs ahead of storage.
            if (ChatDatabase.setFastlaneNotifyFlag(id, false)) {
                synchronized (manager.lock) {
                    FastlaneEntry item = manager.entriesById.get(id);
                    if (item != null) {
                        if (item.notifyFlag) {
                            item.notifyFlag = false;
                        }
                    }
                }
            }
        }
        // An empty id list triggers no reload and no listener callback.
        if (ids.size() > 0) {
            manager.scheduleForceLoad(-1, 3);
            manager.updateUnseenState(true);
        }
    }
}
