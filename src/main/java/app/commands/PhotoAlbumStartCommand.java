package app.commands;

import app.chat.MessageRepository;
import app.core.text.TextFormatter;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.image.loader.ImageCache;

/**
 * The contact's database entry is updated before the album refresh is queued and before the update
 * is announced.
 */
public final class PhotoAlbumStartCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            Jid jid = new Jid(strArr[0]);
            String str = strArr[1];
            String str2 = strArr[2];
            long parseLong = TextFormatter.parseLong(strArr[3]);
            ChatDatabase.addAlbumImageToContact(jid, str, str2);
            // An index of -1 is passed here, unlike the profile album command, which passes a
            // parsed index.
            ImageCache.instance.queueAlbumRefresh(jid, -1, str, str2);
            MessageRepository.INSTANCE.onIncomingUpdate(jid, "PROFILE_ALBUM", "", parseLong);
        } catch (TextFormatter.NumberParseException unused) {
        }
    }
}
