package models.navigation;

import contracts.MainTabController;

/**
 * The controller of the main screen's tabs while that screen exists, for the fragments and
 * trackers that switch tabs or refresh a tab icon.
 */
public final class MainTabHolder {
    public static final MainTabHolder INSTANCE = new MainTabHolder();

    public volatile MainTabController tabController;
}
