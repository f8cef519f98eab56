package models.chat;

import app.chat.entry.ChatEntry;
import app.chat.entry.ChatEntryStore;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.loader.LoaderManager;

import java.util.List;

/**
 * The loader manager of the active chats list (loader id -1); closing a chat takes it off the
 * list and out of the ActiveChat table.
 */
public final class ContentEvent extends LoaderManager<List<ChatEntry>> {
    public static final ContentEvent INSTANCE = new ContentEvent();

    public void closeChat(String jid) {
        ChatEntryStore store = ChatEntryStore.INSTANCE;
        synchronized (store.lock) {
            store.entries.remove(jid);
        }
        Jid user = AppUtils2.getCurrentUser();
        if (user != null) {
            ChatDatabase.db.delete("ActiveChat", "localUserId = ? AND chatId = ?", new String[]{user.jid, jid});
        }
        scheduleForceLoad(-1, 0);
    }
}
