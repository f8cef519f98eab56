/*
 * Records a profile picture update for args[0], with value args[1] and time args[2], in
 * MessageRepository. It also applies the update to ContactRepository when that JID is the current
 * user.
 */
package app.commands;

import app.chat.ChatUpdateItem;
import app.chat.ContactRepository;
import app.chat.MessageRepository;
import app.core2.AppUtils2;
import app.core2.Jid;

public final class ProfilePicUpdateHandler2 implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        Jid jid = new Jid(args[0]);
        // args[2] must parse as a long; a NumberFormatException is not caught here and leaves
        // execute.
        MessageRepository.INSTANCE.onIncomingUpdate(jid, "PROFILE_PIC", args[1], Long.parseLong(args[2]));

        if (jid.equals(AppUtils2.getCurrentUser()))
            ContactRepository.INSTANCE.applyUpdate(jid, ChatUpdateItem.UpdateType.PROFILE_PIC, args[1]);
    }
}
