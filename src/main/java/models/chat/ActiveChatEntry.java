package models.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.ContactItem;
import app.chat.entry.ChatEntry;
import app.core2.AppUtils2;
import app.core2.Jid;
import app.image.loader.ImageCache;

import contracts.MessageItem;

import im.twogo.gomatch.R;

import views.ImageLoaderView;

/**
 * A private chat in the chats list, shown with the contact's picture and name and a preview of
 * the newest item; contact is null for a chat with someone not in the roster.
 */
public class ActiveChatEntry extends ChatEntry {
    public ContactItem contact;

    public ActiveChatEntry(String jid, ContactItem contact, MessageItem lastMessage) {
        super(jid, lastMessage);
        this.contact = contact;
    }

    @Override
    public CharSequence getDisplayName() {
        return contact != null ? contact.displayNameOrJid() : new Jid(jid).getLocalPart();
    }

    @Override
    public ChatEntry copy() {
        return new ActiveChatEntry(jid, contact != null ? contact.copy() : null, lastMessage);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_entry_view, parent, false);
        }
        ImageLoaderView avatar = convertView.findViewById(R.id.contact_profile_image);
        String imageId = contact != null ? contact.imageId : null;
        if (AppUtils2.isNotEmpty(imageId)) {
            ImageCache.instance.loadFileImageIntoView(imageId, avatar, 2);
        } else {
            avatar.setImageResource(R.drawable.genderless_avatar_thumbnail);
        }
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(getDisplayName());
        ((TextView) convertView.findViewById(R.id.contact_matched_when)).setText(lastMessage != null ? lastMessage.getPreviewText() : "");
        return convertView;
    }
}
