package app.commands;

import app.chat.MessageRepository;
import app.core2.Jid;

/**
 * A NumberFormatException is an IllegalArgumentException, so bad numbers and missing fields both
 * drop the command.
 */
public final class TransferResultCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            EventLogger.Mode.fromValue(Integer.parseInt(strArr[0]));
            CommandProtocol.ContactResultCode fromCode = CommandProtocol.ContactResultCode.fromCode(Integer.parseInt(strArr[1]));
            long parseLong = Long.parseLong(strArr[2]);
            // A receipt is recorded only on success, and fields 3 to 6 are read only then.
            if (fromCode == CommandProtocol.ContactResultCode.SUCCESS) {
                MessageRepository.INSTANCE.onReceiptReceived(parseLong, fromCode, Jid.fromUsername(strArr[3]), Long.parseLong(strArr[4]), Long.parseLong(strArr[5]), Long.parseLong(strArr[6]));
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
        }
    }
}
