package app.commands;

import app.chat.MessageRepository;

/**
 * Only the value 1 triggers delivery reports; any other number, or text, does nothing.
 */
public final class FeatureToggleCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            if (Integer.parseInt(strArr[0]) == 1) {
                MessageRepository.INSTANCE.sendMessageDeliveryReports();
            }
        } catch (NumberFormatException unused) {
        }
    }
}
