package chat.unseen;

import contracts.MainTabController;

import models.navigation.MainTabHolder;

/**
 * Counts the conversations with news that the chats tab has not shown yet; every change refreshes
 * the tab's icon.
 */
public final class UnseenChatsTracker {
    public static final UnseenChatsTracker INSTANCE = new UnseenChatsTracker();

    public int unseenCount;

    public synchronized boolean getHasUnseen() {
        return unseenCount > 0;
    }

    public void addUnseen(int count) {
        synchronized (this) {
            unseenCount += count;
        }
        refreshTabIcon();
    }

    public void markAllItemsSeen() {
        synchronized (this) {
            unseenCount = 0;
        }
        refreshTabIcon();
    }

    private void refreshTabIcon() {
        MainTabController tabController = MainTabHolder.INSTANCE.tabController;
        if (tabController != null) {
            tabController.refreshChatsTabIcon();
        }
    }
}
