package app.commands;

import app.chat.MessageRepository;
import app.core.text.TextFormatter;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.image.loader.ImageCache;

/**
 * Same steps as the first album start handler: the database is updated, a refresh is queued with
 * index -1, and the update is announced.
 */
public final class PhotoAlbumStartCommand2 implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            // A bad timestamp skips all three steps, because parsing happens before any of them.
            Jid jid = new Jid(strArr[0]);
            String str = strArr[1];
            String str2 = strArr[2];
            long parseLong = TextFormatter.parseLong(strArr[3]);
            ChatDatabase.addAlbumImageToContact(jid, str, str2);
            ImageCache.instance.queueAlbumRefresh(jid, -1, str, str2);
            MessageRepository.INSTANCE.onIncomingUpdate(jid, "PROFILE_ALBUM", "", parseLong);
        } catch (TextFormatter.NumberParseException unused) {
        }
    }
}
