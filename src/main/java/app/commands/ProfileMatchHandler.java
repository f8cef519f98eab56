/*
 * Queues a robot message for the contact in args[0], built from args[1] to args[4]. Commands with
 * fewer than five arguments are ignored.
 */
package app.commands;

import app.chat.MessageQueue;
import app.core2.Jid;

public final class ProfileMatchHandler implements CommandHandler
{

    @Override
    public void execute(String... args)
    {
        if (args.length < 5)
        {
            return;
        }

        Jid jid = new Jid(args[0]);
        MessageQueue.queueRobotMessage(jid, args[1], args[2], args[3], args[4]);
    }
}
