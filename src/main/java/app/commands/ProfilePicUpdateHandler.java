package app.commands;

import app.chat.ChatUpdateItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.core2.AppUtils2;
import app.core2.Jid;
import app.image.loader.ImageCache;

/**
 * Records a profile picture change; for the current user it also updates the cached image id.
 */
public final class ProfilePicUpdateHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        String imageId = args[1];
        Jid source = new Jid(args[0]);
        // args[2] must parse as a long, otherwise nothing is recorded.
        long timestamp = Long.parseLong(args[2]);
        // The update is recorded for every sender before the current user check.
        MessageRepository.INSTANCE.onIncomingUpdate(source, "PROFILE_PIC", imageId, timestamp);
        Jid user = AppUtils2.getCurrentUser();
        // Only when the sender is the current user are the contact entry and cached image id
        // updated too; a null current user never matches.
        if (source.equals(user)) {
            String key = imageId; // profilePicId
            ContactRepository.INSTANCE.applyUpdate(source, ChatUpdateItem.UpdateType.PROFILE_PIC, key);
            // Update the stored profile image id
            ImageCache.instance.setProfileImageId(key);
        }
    }
}
