/*
 * When run, marks the share identified by the item's shareKey as DECLINED in MessageRepository,
 * passing 0 as the last argument.
 */
package app.chat;

public class DeclineProfileTask implements Runnable {
    public final ChatShareItem item;

    public DeclineProfileTask(ChatShareItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        MessageRepository.INSTANCE.setShareState(this.item.shareKey, ChatShareItem.ShareState.DECLINED, 0);
    }
}
