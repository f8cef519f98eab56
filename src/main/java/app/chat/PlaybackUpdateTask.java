package app.chat;

import app.connection.ConnectionManager;
import app.core2.ChatDatabase;

public class PlaybackUpdateTask implements Runnable {
    public final MessageRepository player;
    public final VoiceNoteMessage track;

    public PlaybackUpdateTask(final MessageRepository player, final VoiceNoteMessage track) {
        this.player = player;
        this.track = track;
    }

    /**
     * Stores the voice note message and shows it in the open conversation if it belongs there.
     */
    public void run() {
        long time = RetryScheduler.INSTANCE.computeNextId();
        long rowId;

        // The insert and the upload poll share messageLock so that the poll sees the new row.
        synchronized(player.messageLock) {
            rowId = ChatDatabase.insertVoiceNoteMessage(time, track, true);

            // Values of zero or below are not used. The track keeps its old time, and a rowId of
            // zero or below means it is not added to the thread. The upload poll needs both even
            // when the conversation is not on screen.
            if(time > 0) {
                track.timeMillis = time;
            }
            if(rowId > 0) {
                track.messageId = rowId;
            }

            ConnectionManager.LoginState state = ConnectionManager.INSTANCE.getLoginState();
            if(state == ConnectionManager.LoginState.LOGGED_IN) {
                player.pollShareUploads();
            }
        }

        ConversationCache thread = player.getActiveThread();
        if(thread != null) {
            if(thread.conversationId.equals(track.chatJid)) {
                if(rowId > 0) {
                    thread.addTransferItem(track);
                    player.notifyChange(1, 1);
                }
            }
        }
    }
}
