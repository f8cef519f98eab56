package app.commands;

import app.chat.MessageRepository;
import app.core.text.TextFormatter;
import app.core2.Jid;
import app.image.loader.ImageCache;

/**
 * Fields are jid, album index, two strings, and an update timestamp; a bad number drops the whole
 * command.
 */
public final class ProfileAlbumCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            Jid jid = new Jid(strArr[0]);
            int parseInt = TextFormatter.parseInt(strArr[1]);
            String str = strArr[2];
            String str2 = strArr[3];
            long parseLong = TextFormatter.parseLong(strArr[4]);
            ImageCache.instance.queueAlbumRefresh(jid, parseInt, str, str2);
            MessageRepository.INSTANCE.onIncomingUpdate(jid, "PROFILE_ALBUM", "", parseLong);
        } catch (TextFormatter.NumberParseException unused) {
        }
    }
}
