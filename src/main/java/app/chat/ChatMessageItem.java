/*
 * Holds one private chat message and renders it as a list row. The constructors derive display
 * texts from the timestamp, and the setters update delivery state, date-header visibility and
 * timing. getView turns the current fields into a bubble: it inflates a left or right layout by
 * direction, tints the bubble, and installs a touch handler that forwards taps to links in the
 * text. It then fills the date, time, status icon and body on every call. getViewType exposes the
 * direction so recycled rows match the side they were built for.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import im.twogo.gomatch.R;

import contracts.ChatSession;
import contracts.MessageItem;

import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.Jid;

import views.FormattingTextView;

public class ChatMessageItem implements ChatSession {

    /**
     * Caches the three child views of an inflated row in the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public static class ChatMessageViewHolder {
        public final TextView dateView;
        public final FormattingTextView bodyView;
        public final TextView timeView;

        private ChatMessageViewHolder(TextView dateView, FormattingTextView bodyView,
                                      TextView timeView) {
            this.dateView = dateView;
            this.bodyView = bodyView;
            this.timeView = timeView;
        }
    }

    /**
     * messageKey is the id reported by getId and, together with timestamp and body, the basis of
     * equals.
     */
    public String messageKey;
    public Jid jid;
    public long timestamp;
    /**
     * dateText and timeText are derived from timestamp by the first constructor and by
     * setTimestamp; the full constructor takes them as given, so there they can differ from
     * timestamp.
     */
    public String dateText;
    public String timeText;
    public String body;
    public MessageItem.MessageState deliveryStatus;
    public MessageRepository.MessageType direction;
    /**
     * text stays null unless the full constructor supplies it; getView renders body, not text.
     */
    public CharSequence text = null;
    public boolean dateVisible;
    public long messageId;
    /**
     * readAt is what getTimeMillis returns and setTimeMillis writes; it starts at 0 unless a
     * constructor receives it.
     */
    public long readAt;

    /**
     * Builds a fresh message: messageId stays 0, text null, the date header hidden and readAt 0,
     * while both display strings are formatted from timestamp.
     */
    public ChatMessageItem(String messageKey, Jid jid, String body, long timestamp,
                           MessageRepository.MessageType direction, MessageItem.MessageState deliveryStatus) {
        this.messageKey = messageKey;
        this.jid = jid;
        this.timestamp = timestamp;
        this.body = body;
        this.direction = direction;
        this.deliveryStatus = deliveryStatus;
        this.dateText = AppUtils.formatDate(timestamp);
        this.timeText = AppUtils.formatDateForFile(timestamp);
        this.dateVisible = false;
        this.readAt = 0L;
    }

    /**
     * Restores every field verbatim, including the precomputed display texts, without reformatting
     * anything.
     */
    public ChatMessageItem(long messageId, String messageKey, Jid jid, long timestamp,
                           String dateText, String timeText, String body,
                           MessageItem.MessageState deliveryStatus, MessageRepository.MessageType direction,
                           CharSequence text, boolean dateVisible, long readAt) {
        this.messageId = messageId;
        this.messageKey = messageKey;
        this.jid = jid;
        this.timestamp = timestamp;
        this.dateText = dateText;
        this.timeText = timeText;
        this.body = body;
        this.deliveryStatus = deliveryStatus;
        this.direction = direction;
        this.text = text;
        this.dateVisible = dateVisible;
        this.readAt = readAt;
    }

    /**
     * Delegates so the display strings are formatted, then fills in the stored id and read time
     * that the shorter constructor leaves at 0.
     */
    public ChatMessageItem(long messageId, String messageKey, Jid jid, String body, long timestamp,
                           MessageRepository.MessageType direction, MessageItem.MessageState deliveryStatus, long readAt) {
        this(messageKey, jid, body, timestamp, direction, deliveryStatus);
        this.messageId = messageId;
        this.readAt = readAt;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public String getPreviewText() {
        return this.body;
    }

    @Override
    public String getId() {
        return this.messageKey;
    }

    /**
     * Stores the value as readAt, not timestamp, so dateText and timeText are left unchanged.
     */
    @Override
    public void setTimeMillis(long remoteTimestamp) {
        this.readAt = remoteTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatMessageItem) {
            ChatMessageItem other = (ChatMessageItem) obj;
            // Equality needs this item to have a non-empty key, a non-zero timestamp and a
            // non-empty body; without them the item equals nothing, not even itself. Example: two
            // items with key k, timestamp 5 and body hi are equal, while a null key on this side
            // returns false before any field is dereferenced.
            if (!(AppUtils2.isNotEmpty(messageKey) && (timestamp != 0) && AppUtils2.isNotEmpty(body)))
                return false;
            return messageKey.equals(other.messageKey) && (timestamp == other.timestamp) && body.equals(
                other.body);
        }
        return false;
    }

    @Override
    public MessageRepository.MessageType getMessageType() {
        return this.direction;
    }

    @Override
    public MessageItem.MessageState getState() {
        return this.deliveryStatus;
    }

    @SuppressWarnings("DuplicateBranchesInSwitch")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        ChatMessageItem item;
        ChatMessageViewHolder holder;

        // Layout and bubble tint are chosen only when inflating; a recycled row keeps the side it
        // was built for, which getViewType reflects by returning the direction.
        if (convertView == null) {
            int layoutResId;
            int colorResId;
            // Any direction other than CHAT_RECEIVED, null included, gets the right-hand sent
            // layout and colour.
            if (this.direction == MessageRepository.MessageType.CHAT_RECEIVED) {
                layoutResId = R.layout.chat_message_private_left_view;
                colorResId = R.color.chat_bubble_received;
            } else {
                layoutResId = R.layout.chat_message_private_right_view;
                colorResId = R.color.chat_bubble_sent;
            }
            convertView = inflater.inflate(layoutResId, parent, false);
            FormattingTextView bodyView = convertView.findViewById(R.id.chat_private_message_message);
            // mutate gives this row its own drawable state, so tinting it does not recolour other
            // bubbles sharing the same background resource.
            Drawable background = bodyView.getBackground().mutate();
            Drawable tintedD = DrawableCompat.wrap(background);
            DrawableCompat.setTint(tintedD, ContextCompat.getColor(parent.getContext(), colorResId));
            bodyView.setBackground(background);

            // Handles link taps itself: it maps the touch point to a character offset and, if a
            // ClickableSpan sits there, claims the gesture on ACTION_DOWN and fires the span on
            // ACTION_UP; touches elsewhere return false so normal handling continues.
            bodyView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        FormattingTextView widget = (FormattingTextView) v;
                        CharSequence text = widget.getText();

                        if (!AppUtils2.isNotEmpty(text))
                            return false;

                        // Wrapping the text in a Spannable lets getSpans run even when the view
                        // holds a plain CharSequence.
                        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

                        int action = event.getAction();

                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            // Converts view coordinates into layout coordinates by removing
                            // padding and adding scroll, the form getLineForVertical and
                            // getOffsetForHorizontal expect. Example: a touch at y 40 with top
                            // padding 12 and scroll 0 queries layout y 28.
                            x -= widget.getTotalPaddingLeft();
                            y -= widget.getTotalPaddingTop();

                            x += widget.getScrollX();
                            y += widget.getScrollY();

                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);

                            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                            if (link.length != 0) {
                                if (action == MotionEvent.ACTION_UP) {
                                    link[0].onClick(v);
                                }
                                return true;
                            }
                        }
                    } catch (NullPointerException e) {
                        // Reached when the view has no layout yet or another reference is null;
                        // the touch is passed on unhandled.
                        return false;
                    }
                    return false;
                }
            });

            holder = new ChatMessageViewHolder(convertView.findViewById(R.id.chat_private_message_date_separator),
                bodyView, convertView.findViewById(R.id.chat_private_message_time));
            convertView.setTag(holder);
        } else
            holder = (ChatMessageViewHolder) convertView.getTag();

        // The binding below runs on every call, for new and recycled rows alike.
        item = this;
        String body = item.body;
        String dateText = item.dateText;
        boolean dateVisible = item.dateVisible;
        String timeText = item.timeText;
        boolean isMe = item.direction == MessageRepository.MessageType.CHAT_SENT;
        MessageItem.MessageState deliveryStatus = item.deliveryStatus;

        Context context = holder.dateView.getContext();

        holder.dateView.setText(timeText);
        // The date header shows only after setShowDateHeader(true) has been called for this item.
        holder.dateView.setVisibility(dateVisible ? View.VISIBLE : View.GONE);
        holder.timeView.setText(dateText);

        // Only sent messages get a delivery icon to the right of the time, chosen by
        // deliveryStatus. INCOMING and LEGACY states on a sent row just clear the body margins,
        // and OUTGOING_ERROR also blanks the time text so only the failure icon remains.
        if (isMe) {
            switch (deliveryStatus) {
                case LEGACY_READ:
                case LEGACY_UNREAD:
                case LEGACY_SENT:
                case INCOMING_UNREAD:
                case INCOMING_READ:
                case INCOMING_READ_CONFIRMED:
                case INCOMING_ERROR:
                case INCOMING_VN_UNSEEN:
                case INCOMING_VN_SEEN:
                    AppUtils2.setMargins2(holder.bodyView, 0, 0, 0, 0);
                    break;
                case OUTGOING_SENT:
                    AppUtils2.setMargins2(holder.timeView, 0, 0, AppUtils2.dpToPx(1.0), 0);
                    holder.timeView.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent,
                            0);
                    break;
                case OUTGOING_DELIVERED:
                    AppUtils2.setMargins2(holder.timeView, 0, 0, AppUtils2.dpToPx(1.0), 0);
                    holder.timeView.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.delivered, 0);
                    break;
                case OUTGOING_READ:
                    AppUtils2.setMargins2(holder.timeView, 0, 0, AppUtils2.dpToPx(1.0), 0);
                    holder.timeView.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read,
                            0);
                    break;
                // Unsent rows keep the existing time margins and only swap in the sending icon.
                case OUTGOING_UNSENT:
                    holder.timeView.setCompoundDrawablePadding(AppUtils2.dpToPx(8.0));
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.sending, 0);
                    break;
                case OUTGOING_ERROR:
                    holder.timeView.setCompoundDrawablePadding(0);
                    holder.timeView.setText(null);
                    holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.failed,
                            0);
                    break;
                default:
                    break;
            }
        } else {
            // Received rows force the time visible and zero the body margins.
            holder.timeView.setVisibility(View.VISIBLE);
            AppUtils2.setMargins2(holder.bodyView, 0, 0, 0, 0);
        }

        holder.timeView.setBackgroundResource(0);
        holder.dateView.setBackgroundResource(0);
        // The body is capped at max_message_width so long messages wrap inside the bubble.
        holder.bodyView.setMaxWidth(context.getResources().getDimensionPixelSize(
            R.dimen.max_message_width));
        holder.bodyView.setTextAndFormat(body, true, false, true, false);
        holder.timeView.setMaxLines(1);
        return convertView;
    }

    @Override
    public int getViewType() {
        // Uses the direction ordinal, so each MessageType value maps to its own view type.
        return this.direction.ordinal();
    }

    @Override
    public void setShowDateHeader(boolean visible) {
        this.dateVisible = visible;
    }

    @Override
    public void setState(MessageItem.MessageState deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    @Override
    public void setTimestamp(long timestamp) {
        // Keeps both display strings in step with the new timestamp, which setTimeMillis does not
        // do.
        this.timestamp = timestamp;
        this.dateText = AppUtils.formatDate(timestamp);
        this.timeText = AppUtils.formatDateForFile(timestamp);
    }

    @Override
    public long getTimeMillis() {
        return this.readAt;
    }

    @Override
    public Jid getPeerJid() {
        return this.jid;
    }

    public String getDateText() {
        return this.dateText;
    }

    public long getMessageId() {
        return this.messageId;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
