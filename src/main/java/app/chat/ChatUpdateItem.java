/*
 * Is a chat-list item that reports a contact's profile change (status, picture, album,
 * relationship, looking-for, display name or plain notice) instead of a chat message. getBody
 * builds a short one-line text for each type, while getView inflates or reuses a row and fills in
 * a longer detail text, a per-type icon and an optional date separator. The type and the raw text
 * field decide both outputs. For most types the text is shown as given, but for a relationship it
 * is read as an index into a string array.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.GoApplication;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.Jid;

import im.twogo.gomatch.R;

import contracts.MessageItem;

import views.FormattingTextView;

public class ChatUpdateItem implements MessageItem {

    public String senderId;
    public boolean showDateSeparator = false;
    public String dateSeparator;
    public long time;
    public Jid sender;
    public UpdateType type;
    public String text;
    public MessageState listener;

    public ChatUpdateItem(String senderId, Jid sender, long dateTime, UpdateType type,
                          String text, MessageState listener) {
        this.senderId = senderId;
        this.sender = sender;
        this.type = type;
        this.text = text;
        this.listener = listener;
        // A zero time stands for "now", so an item created without a timestamp sorts and dates as
        // of creation.
        if (dateTime == 0) {
            dateTime = System.currentTimeMillis();
        }
        this.time = dateTime;
        // The separator label is fixed here; setTimestamp changes the time later but leaves this label
        // as it was.
        this.dateSeparator = AppUtils.formatDateForFile(dateTime);
    }

    public enum UpdateType {
        STATUS,
        RELATIONSHIP,
        LOOKING_FOR,
        PROFILE_PIC,
        SIMPLE_INFORMATIONAL,
        DISPLAY_NAME,
        PROFILE_ALBUM,
    }

    @Override
    public String getId() {
        return senderId;
    }

    @Override
    public MessageRepository.MessageType getMessageType() {
        return MessageRepository.MessageType.UPDATE;
    }

    @Override
    public MessageState getState() {
        return listener;
    }

    /**
     * Starts from the local part of the sender's id and uses the contact's display name instead
     * only when the sender is not the current user and is found in ContactRepository. An update
     * from the user themselves therefore shows the bare local part.
     */
    public final String getSenderName() {
        String name = sender.getLocalPart();
        if (!AppUtils2.getCurrentUser().equals(sender)) {
            ContactItem contact = ContactRepository.INSTANCE.getContact(sender);
            if (contact != null) {
                name = contact.displayNameOrJid();
            }
        }
        return name;
    }

    @Override
    public String getBody() {
        // Four types wrap the sender's name in a short resource string; the rest, and any type not
        // listed, return the raw text.
        switch (type) {
            case STATUS: {
                String name = getSenderName();
                return GoApplication.getInstance().getString(R.string.chat_update_short_new_status, name);
            }
            case PROFILE_PIC: {
                String name = getSenderName();
                return GoApplication.getInstance().getString(R.string.chat_update_short_new_profile_pic, name);
            }
            case PROFILE_ALBUM: {
                String name = getSenderName();
                return GoApplication.getInstance().getString(R.string.chat_update_short_new_profile_album_pic, name);
            }
            case RELATIONSHIP: {
                String name = getSenderName();
                return GoApplication.getInstance().getString(R.string.chat_update_short_new_rel_status, name);
            }
            case LOOKING_FOR:
            case DISPLAY_NAME:
            case SIMPLE_INFORMATIONAL:
                return text;
        }
        return text;
    }

    @Override
    public String getPreviewText() {
        return "";
    }

    @Override
    public void setShowDateHeader(boolean visible) {
        showDateSeparator = visible;
    }

    @Override
    public void setState(MessageState listener) {
        this.listener = listener;
    }

    @Override
    public void setTimestamp(long time) {
        this.time = time;
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    /**
     * getView relies on any convertView it receives carrying a ViewHolder tag set by this same
     * method, so only rows made here can be passed back in.
     */
    @Override
    public int getViewType() {
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is none to reuse, and the holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_update_view, null);

            viewHolder = new ViewHolder((RelativeLayout) convertView.findViewById(R.id.chat_update_layout),
                    (TextView) convertView.findViewById(R.id.chat_update_date_separator),
                    (ImageView) convertView.findViewById(R.id.chat_update_notice_icon),
                    (FormattingTextView) convertView.findViewById(R.id.chat_update_detail));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String detail;
        switch (type) {
            case STATUS: {
                String name = getSenderName();
                detail = GoApplication.getInstance().getString(R.string.chat_update_new_status, name, text);
                break;
            }
            case PROFILE_PIC: {
                String name = getSenderName();
                detail = GoApplication.getInstance().getString(R.string.chat_update_new_profile_pic, name);
                break;
            }
            case PROFILE_ALBUM: {
                String name = getSenderName();
                detail = GoApplication.getInstance().getString(R.string.chat_update_new_profile_album_pic, name);
                break;
            }
            case RELATIONSHIP: {
                String name = getSenderName();
                // Falls back to "None" when the value is not a valid index into the array
                String relationship = "None";
                try {
                    // The text must be a decimal index, for example "2" picks the third entry; a
                    // non-number or an index outside the array drops to the fallback.
                    relationship = GoApplication.getInstance().getResources()
                            .getStringArray(R.array.profile_relationship_array)[Integer.valueOf(text)];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    relationship = "None";
                }
                detail = GoApplication.getInstance().getString(R.string.chat_update_new_rel_status, name,
                        relationship);
                break;
            }
            case LOOKING_FOR:
            case DISPLAY_NAME:
            case SIMPLE_INFORMATIONAL:
                detail = text;
                break;
            default: {
                detail = text;
            }
        }

        // Zero means no icon: SIMPLE_INFORMATIONAL keeps it, so the icon is cleared and hidden and
        // the detail text is centred.
        int resId = 0;
        switch (type) {
            case STATUS:
                resId = R.drawable.chat_update_status_online;
                break;
            case SIMPLE_INFORMATIONAL:
                break;
            case LOOKING_FOR:
            case RELATIONSHIP:
                resId = R.drawable.chat_update_relationship_online;
                break;
            case PROFILE_PIC:
            case DISPLAY_NAME:
            case PROFILE_ALBUM:
                resId = R.drawable.chat_update_profile_online;
                break;
        }

        String date = dateSeparator;
        boolean showDate = showDateSeparator;
        viewHolder.dateSeparator.setText(date);
        viewHolder.dateSeparator.setVisibility(showDate ? View.VISIBLE : View.GONE);
        viewHolder.detail.setTextAndFormat(detail, true, false, true, true);
        viewHolder.noticeIcon.setImageResource(resId);

        if (resId != 0) {
            viewHolder.noticeIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noticeIcon.setVisibility(View.GONE);
            viewHolder.detail.setGravity(Gravity.CENTER);
        }

        // With resolveRefs false, a theme attribute that points to a drawable leaves its resource
        // id in data, which is then used directly as the background resource.
        viewHolder.layout.getContext().getTheme().resolveAttribute(R.attr.chatUpdateBackground, viewHolder.typedValue, false);
        viewHolder.layout.setBackgroundResource(viewHolder.typedValue.data);
        viewHolder.dateSeparator.setBackgroundResource(0);

        return convertView;
    }

    public static class ViewHolder {
        public final RelativeLayout layout;
        public final TextView dateSeparator;
        public final FormattingTextView detail;
        public final ImageView noticeIcon;
        public final TypedValue typedValue;

        public ViewHolder(RelativeLayout layout,
                          TextView dateSeparator, ImageView noticeIcon, FormattingTextView detail) {
            this.layout = layout;
            this.dateSeparator = dateSeparator;
            this.noticeIcon = noticeIcon;
            this.detail = detail;
            // Caps the detail text at half the screen width, for example 540 px on a 1080 px wide
            // screen.
            detail.setMaxWidth(AppUtils2.getScreenWidth() / 2);
            this.typedValue = new TypedValue();
        }
    }
}
