/*
 * Parses a send receipt and reports its result code and message reference to the message
 * repository for the originator's JID.
 */
package app.commands;

import app.core2.Jid;

import app.chat.MessageRepository;

public final class ReceiptHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        long msgRef;
        // NumberFormatException is an IllegalArgumentException, so a bad number or a short
        // argument array ends in the catch below.
        try {
            int calling = Integer.parseInt(args[0]);
            String originator = args[1];
            long receiptRef = Long.parseLong(args[2]);
            int resultStateCode = Integer.parseInt(args[3]);
            EventLogger.Mode.fromValue(calling);
            CommandProtocol.MessageResultCode recentState = CommandProtocol.MessageResultCode.fromCode(resultStateCode);
            // args[4] is read only on SUCCESS, and other results pass 0. A receipt that is not a
            // success can therefore carry just four arguments.
            if (recentState == CommandProtocol.MessageResultCode.SUCCESS) {
                msgRef = Long.parseLong(args[4]);
            } else {
                msgRef = 0;
            }
            MessageRepository.INSTANCE.onSendResult(Jid.fromUsername(originator), receiptRef, recentState, msgRef);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // malformed receipts are ignored
        }
    }
}
