/*
 * Singleton loader for the conversation list that forces a reload whenever an observed content
 * holder of the first-declared item type changes.
 */
package app.chat;

import contracts.ContentHolder;
import contracts.ContentObserver;
import contracts.ConversationInfo;
import app.loader.LoaderManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public final class ContactListLoader extends LoaderManager<ArrayList<ConversationInfo>> implements ContentObserver {
    public static final ContactListLoader INSTANCE = new ContactListLoader();
    /**
     * Compares search texts lowercased in the device's default locale, so differences in case
     * never change the order.
     */
    public static final Comparator<ConversationInfo> contactComparator = (first, second) ->
            first.getSearchText().toLowerCase(Locale.getDefault())
                    .compareTo(second.getSearchText().toLowerCase(Locale.getDefault()));

    @Override
    public void onContentChanged(ContentHolder<?> contentHolder) {
        if (contentHolder.itemType.ordinal() == 0) {
            scheduleForceLoad(-2, 6);
        }
    }
}
