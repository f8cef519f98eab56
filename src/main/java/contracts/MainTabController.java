/*
 * Switches the main pager's tab and refreshes the chats tab icon.
 */
package contracts;

public interface MainTabController {
	void requestViewPagerTabToChats();
	void requestViewPagerTabToMatching();
	void refreshChatsTabIcon();
}
