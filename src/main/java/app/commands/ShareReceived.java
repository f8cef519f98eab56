/*
 * Passes one numbered part of an incoming share to media storage, after parsing the part number
 * and the total part count from text.
 */
package app.commands;

import app.chat.MessageRepository;
import app.core2.MediaStorage;

public final class ShareReceived implements CommandHandler {
    @Override
    public void execute(String... args) {
        String shareId = args[0];
        String partId = args[1];
        String parts = args[2];
        // the formatted text is not used
        String.format("Received share part - shareId: %s, parts: %s, partId: %s", shareId, parts, partId);
        // A part value that is not a number throws NumberFormatException before anything is
        // queued.
        int partNumber = Integer.parseInt(partId);
        int partCount = Integer.parseInt(parts);
        MessageRepository messageRepository = MessageRepository.INSTANCE;
        String payload = args[3];
        if (messageRepository == null) {
            throw null;
        }
        // The count from args[2] comes before the part number from args[1] in this call.
        MediaStorage.queueChunk(shareId, partCount, partNumber, payload);
    }
}
