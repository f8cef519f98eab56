/*
 * Represents one contact row for list adapters. It holds a contact's jid, display name, image id
 * and gender, sorts by display name ignoring case, and draws itself into a recycled row through a
 * ViewHolder kept in the view's tag.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contracts.ViewRenderer;
import app.image.loader.ImageCache;

import app.core2.Jid;

import im.twogo.gomatch.R;

import views.ImageLoaderView;

public class ContactEntry implements ViewRenderer, Comparable {
    /**
     * getView draws only displayName and imageId; contact and gender are stored here but not
     * drawn.
     */
    public Jid contact;
    public String displayName;
    public String imageId;
    public ContactItem.Gender gender;

    public ContactEntry(Jid jid, String displayName, String imageId, ContactItem.Gender gender) {
        this.contact = jid;
        this.displayName = displayName;
        this.imageId = imageId;
        this.gender = gender;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int compareTo(Object other) {
        ContactEntry that = (ContactEntry) other;
        return this.displayName.compareToIgnoreCase(that.displayName);
    }

    @Override
    public View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
        ViewHolder row;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.contact_simple_entry_view, parent, false);
            row = new ViewHolder((ImageLoaderView) convertView.findViewById(R.id.contact_simple_profile_image), (TextView) convertView.findViewById(R.id.contact_simple_entry_name));
            convertView.setTag(row);
        } else {
            row = (ViewHolder) convertView.getTag();
        }
        row.bind(this.imageId, this.displayName);
        return convertView;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    public static class ViewHolder {
        public final ImageLoaderView image;
        public final TextView name;

        public ViewHolder(ImageLoaderView image, TextView textView) {
            this.image = image;
            this.name = textView;
        }

        void bind(String imageId, String displayName) {
            // With no image id, no image load is started: a recycled row drops its request and
            // shows the placeholder.
            if (imageId != null) {
                ImageCache.instance.loadFileImageIntoView(imageId, this.image, 0);
            } else {
                this.image.setImageResource(-1, true);
            }
            this.name.setText(displayName);
        }
    }
}
