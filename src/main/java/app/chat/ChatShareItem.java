package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.Jid;

import contracts.MessageItem;

import im.twogo.gomatch.R;

import java.io.File;

/**
 * A file, photo, contact, credit or voice note shared in a chat. messageKey and chatJid both hold
 * the conversation id, subject and shareKey both hold the share id; callers read either name.
 */
public class ChatShareItem implements MessageItem {

    /**
     * The code of a share type is its ordinal as a string; the ordinals are the values the
     * notification and download switches use.
     */
    public enum ShareType {
        CONTACT, CREDIT, FILE, GROUPCHAT, IMAGE, AUDIO, VIDEO, VOICE_NOTE;

        public String getCode() {
            return String.valueOf(ordinal());
        }

        /**
         * A code that is not a number or not an ordinal throws IllegalArgumentException.
         */
        public static ShareType fromCode(String code) {
            try {
                return values()[Integer.parseInt(code)];
            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException(code + " is not a valid share type!");
            }
        }
    }

    /**
     * NEW_OFFER and DOWNLOAD_FAILED (ordinals 0 and 7) are the states in which a share can be
     * accepted.
     */
    public enum ShareState {
        NEW_OFFER, SENDING, DECLINED, DOWNLOADING, SENT, SEND_FAILED, DOWNLOADED, DOWNLOAD_FAILED
    }

    public long messageId;
    public final String messageKey;
    public final String chatJid;
    public final String subject;
    public final String shareKey;
    public Jid peerJid;
    public long timestamp;
    public String dateText;
    public String timeText;
    public ShareType type;
    public String payload;
    public String path;
    public String thumbPath;
    public ShareState state;
    public MessageItem.MessageState callback;
    public MessageRepository.MessageType direction;
    public int progress;
    public boolean showDate;
    public View.OnClickListener acceptListener;

    public ChatShareItem(String messageKey, String subject, Jid peerJid, long timestamp, ShareType type,
                         String payload, String path, String thumbPath, ShareState state,
                         MessageRepository.MessageType direction, MessageItem.MessageState callback) {
        this(-1, messageKey, subject, peerJid, timestamp, AppUtils.formatDate(timestamp),
                AppUtils.formatDateForFile(timestamp), type, payload, state, callback, direction, path,
                thumbPath, 0, false, 0);
    }

    /**
     * The form a stored row is read back in; status is not kept.
     */
    public ChatShareItem(long messageId, String messageKey, String subject, Jid peerJid, long timestamp,
                         String dateText, String timeText, ShareType type, String payload, ShareState state,
                         MessageItem.MessageState callback, MessageRepository.MessageType direction,
                         String path, String thumbPath, int progress, boolean showDate, int status) {
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.chatJid = messageKey;
        this.subject = subject;
        this.shareKey = subject;
        this.peerJid = peerJid;
        this.timestamp = timestamp;
        this.dateText = dateText;
        this.timeText = timeText;
        this.type = type;
        this.payload = payload;
        this.state = state;
        this.callback = callback;
        this.direction = direction;
        this.path = path;
        this.thumbPath = thumbPath;
        this.progress = progress;
        this.showDate = showDate;
    }

    /**
     * The file name once the share has a path, else the payload.
     */
    public String getDescription() {
        return AppUtils2.isNotEmpty(path) ? new File(path).getName() : payload;
    }

    /**
     * Accepts the offered file: the download runs through RecordingManager and reports back to
     * MessageRepository by the share key.
     */
    public void startDownload() {
        MessageRepository.INSTANCE.updateState(shareKey, ShareState.DOWNLOADING, 0);
        RecordingManager.INSTANCE.startRecording(new DownloadListener(MessageRepository.INSTANCE, shareKey, chatJid, false),
                1, Integer.parseInt(payload));
    }

    public long getMessageId() {
        return messageId;
    }

    @Override
    public String getId() {
        return messageKey;
    }

    @Override
    public String getPreviewText() {
        return getDescription();
    }

    @Override
    public String getBody() {
        return payload;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.dateText = AppUtils.formatDate(timestamp);
        this.timeText = AppUtils.formatDateForFile(timestamp);
    }

    @Override
    public MessageRepository.MessageType getMessageType() {
        return direction;
    }

    @Override
    public MessageItem.MessageState getState() {
        return callback;
    }

    @Override
    public void setState(MessageItem.MessageState state) {
        this.callback = state;
    }

    @Override
    public void setShowDateHeader(boolean showDate) {
        this.showDate = showDate;
    }

    @Override
    public int getViewType() {
        return direction.ordinal();
    }

    /**
     * A plain bubble with the description; tapping it runs acceptListener, which ShareListAdapter
     * sets while the share can be accepted.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(direction == MessageRepository.MessageType.SHARE_RECEIVED
                    ? R.layout.chat_message_private_left_view : R.layout.chat_message_private_right_view, parent, false);
        }
        // As in ChatMessageItem, the date separator shows timeText and the time view dateText.
        TextView dateView = convertView.findViewById(R.id.chat_private_message_date_separator);
        dateView.setText(timeText);
        dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.chat_private_message_time)).setText(dateText);
        TextView bodyView = convertView.findViewById(R.id.chat_private_message_message);
        bodyView.setText(getDescription());
        bodyView.setOnClickListener(acceptListener);
        return convertView;
    }
}
