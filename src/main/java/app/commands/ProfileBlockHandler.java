/*
 * Turns the first argument into a Jid and removes that contact from the shared repository.
 */
package app.commands;

import app.chat.ContactRepository;
import app.core2.Jid;

public final class ProfileBlockHandler implements CommandHandler
{
    @Override
    public void execute(String... args)
    {
        // Calling with no arguments throws ArrayIndexOutOfBoundsException.
        Jid jid = new Jid(args[0]);
        ContactRepository.INSTANCE.removeContact(jid, true);
    }
}
