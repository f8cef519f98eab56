/*
 * Value holder for a conversation's unread, share and update flags plus an update type, with
 * copying, field-wise equality and a readable string form.
 */
package app.chat;

public class UnreadState {
    public boolean hasShare;
    public boolean hasUnread;
    public boolean hasUpdate;
    public ChatUpdateItem.UpdateType updateType;

    public UnreadState(boolean hasUnread, boolean hasShare, boolean hasUpdate, ChatUpdateItem.UpdateType type) {
        this.hasUnread = hasUnread;
        this.hasShare = hasShare;
        this.hasUpdate = hasUpdate;
        this.updateType = type;
    }

    /**
     * Returns an independent instance; every field is a primitive or an enum, so changing the copy
     * never touches the original.
     */
    public UnreadState copy() {
        return new UnreadState(this.hasUnread, this.hasShare, this.hasUpdate, this.updateType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnreadState)) {
            return false;
        }
        // Equal only when all four fields match. updateType is compared by identity, which is
        // exact for enum constants, and two null types count as equal.
        UnreadState unreadState = (UnreadState) obj;
        return this.hasShare == unreadState.hasShare && this.hasUnread == unreadState.hasUnread && this.hasUpdate == unreadState.hasUpdate && this.updateType == unreadState.updateType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("hasUnread: ");
        sb.append(this.hasUnread);
        sb.append(", hasShare: ");
        sb.append(this.hasShare);
        sb.append(", hasUpdate: ");
        sb.append(this.hasUpdate);
        sb.append(", updateType: ");
        sb.append(this.updateType);
        return sb.toString();
    }
}
