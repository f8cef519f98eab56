package app.commands;

import app.chat.RetryScheduler;

public final class NetworkCommand implements CommandHandler {
    @Override
    public void execute(String... strArr) {
        try {
            // The switch is on the enum's position, so reordering RetrievalResultCode changes what
            // each code does.
            int ordinal = CommandProtocol.RetrievalResultCode.fromCode(Integer.parseInt(strArr[1])).ordinal();
            if (ordinal != 0) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        RetryScheduler.INSTANCE.setPaused(false);
                    }
                } else {
                    RetryScheduler.INSTANCE.setPaused(true);
                }
            } else {
                // Position 0 schedules a retry using fields 2 and 3, position 2 pauses the
                // scheduler, position 3 resumes it, and any other position is ignored.
                RetryScheduler.INSTANCE.scheduleRetry(Long.parseLong(strArr[2]), Long.parseLong(strArr[3]));
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException unused) {
        }
    }
}
