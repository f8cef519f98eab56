/*
 * Tells message listeners that the contact with the given jid started typing, passing the jid in
 * lower case.
 */
package app.commands;

import app.chat.MessageRepository;
import app.core2.AppUtils2;
import contracts.ContentHolder;

import java.util.Locale;

public final class StartTyping implements CommandHandler {
    @Override
    public void execute(String... args) {
        String jid = args[0];
        // A blank or whitespace-only jid throws IllegalArgumentException instead of notifying
        // anyone; Locale.US keeps the lower-casing the same on every device locale.
        if (AppUtils2.isNotEmpty(jid.trim())) {
            String normalizedJid = jid.toLowerCase(Locale.US);
            MessageRepository messageRepository = MessageRepository.INSTANCE;
            ContentHolder.ItemType type = ContentHolder.ItemType.TYPING_START;
            messageRepository.notifyListeners(new ContentHolder<String>(normalizedJid, type));
            return;
        }
        throw new IllegalArgumentException("Invalid Jid: " + jid);
    }
}
