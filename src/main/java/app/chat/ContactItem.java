/*
 * Represents one contact, built from a database row, rendered as a list row with avatar, name and
 * how long ago the match happened, and exposed to search. fromCursor reads each column with a
 * default, skips rows whose jid fails to parse, and builds the item as offline and unverified.
 * Identity and hashing use only the jid, while compareTo orders by orderingKey alone. getView
 * converts the match time into a today, days, weeks, months or years phrase.
 */
package app.chat;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.twogo.gomatch.R;

import contracts.ConversationInfo;
import contracts.ViewRenderer;

import java.util.LinkedList;
import java.util.List;

import app.image.loader.ImageCache;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;

import views.ImageLoaderView;

public class ContactItem implements ConversationInfo, ViewRenderer, Comparable<ContactItem> {

    public enum ContactType {
        FULL, ROBOT, INVITE
    }

    /**
     * Each presence maps to a single-letter code; fromCode matches it case-insensitively and
     * throws IllegalArgumentException for null or unknown codes.
     */
    public enum Presence {
        DENIED("D"),
        OFFLINE("U"),
        INVISIBLE("X"),
        REACHABLE("R"),
        AUTO_AWAY("C"),
        AWAY("B"),
        INACTIVE("I"),
        ONLINE("A");

        public String code;

        Presence(String code) {
            this.code = code;
        }

        public static Presence fromCode(String code) {
            if (code == null)
                throw new IllegalArgumentException();
            for (Presence p : Presence.values())
                if (code.equalsIgnoreCase(p.code)) {
                    return p;
                }
            throw new IllegalArgumentException(code + " is not a valid presence!");
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /**
     * Caches the row's child views in its tag so recycled rows skip the lookups.
     */
    public static class ContactViewHolder {
        public final ImageLoaderView avatar;
        public final TextView nameView;
        public final TextView matchedWhenView;

        private ContactViewHolder(ImageLoaderView avatar, TextView nameView,
                                  TextView matchedWhenView) {
            this.avatar = avatar;
            this.nameView = nameView;
            this.matchedWhenView = matchedWhenView;
        }
    }

    /**
     * needsRefresh is cleared by fromCursor and carried over by copy.
     */
    public boolean needsRefresh;
    public final Jid jid;
    public String imageId;
    public String displayName;
    /**
     * unreadState starts as an all-false state with no update type and is replaced only through
     * updateUnreadState.
     */
    public UnreadState unreadState;
    public String statusMessage;
    public ContactType contactType;
    public Presence presence;
    public String groupName;
    public long lastUpdate;
    public boolean verified;
    public String alias;
    public boolean hidden;
    public int starLevel;
    /**
     * orderingKey alone decides compareTo; fromCursor falls back to -1 when the column gives
     * nothing.
     */
    public long orderingKey;
    public boolean onlyVisibleInChats;
    /**
     * matchedEpochTime is in milliseconds; getView shows no match phrase unless it is above 0.
     */
    public long matchedEpochTime;
    public Gender gender;

    /**
     * Takes presence and verified from the arguments but fixes alias to null, onlyVisibleInChats
     * to false and the unread flags to false; needsRefresh, hidden and lastUpdate keep Java
     * defaults.
     */
    public ContactItem(Jid jid, String imageId, String displayName, String groupName,
                       String statusMessage, ContactType contactType, Presence presence,
                       boolean verified, int starLevel, long orderingKey, long matchedEpochTime,
                       Gender gender) {

        this.jid = jid;
        this.imageId = imageId;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
        this.groupName = groupName;
        this.contactType = contactType;
        this.presence = presence;
        this.unreadState = new UnreadState(false, false, false, null);
        this.verified = verified;
        this.alias = null;
        this.starLevel = starLevel;
        this.orderingKey = orderingKey;
        this.onlyVisibleInChats = false;
        this.matchedEpochTime = matchedEpochTime;
        this.gender = gender;
    }

    public static ContactItem fromCursor(Cursor cursor) {
        // Absent columns fall back to the given defaults: contact type FULL, star level and
        // ordering key -1, match time 0 and gender -1.
        String jidString = ChatDatabase.getStringOrDefault(cursor, "jid", null);
        String displayName = ChatDatabase.getStringOrDefault(cursor, "displayName", null);
        String imageId = ChatDatabase.getStringOrDefault(cursor, "imageId", null);
        String statusMessage = ChatDatabase.getStringOrDefault(cursor, "statusMessage", null);
        String contactType = ChatDatabase.getStringOrDefault(cursor, "contactType",
                ContactItem.ContactType.FULL.toString());
        boolean hasUnreadMessage = ChatDatabase.getBooleanOrDefault(cursor, "hasUnreadMsg",
                false);
        boolean hasOutstandingShare = ChatDatabase.getBooleanOrDefault(cursor,
                "hasOutstandingShare", false);
        boolean hasUnseenUpdate = ChatDatabase.getBooleanOrDefault(cursor, "hasUnseenUpdate",
                false);
        String updateType = ChatDatabase.getStringOrDefault(cursor, "updateType", null);
        boolean isHidden = ChatDatabase.getBooleanOrDefault(cursor, "isHidden", false);
        String groupName = ChatDatabase.getStringOrDefault(cursor, "groupName", null);
        int starLevel = ChatDatabase.getIntOrDefault(cursor, "starLevel", -1);
        long orderingKey = ChatDatabase.getLongOrDefault(cursor, "contactOrderingKey", -1L);
        boolean onlyVisibleInChats = ChatDatabase.getBooleanOrDefault(cursor,
                "onlyVisibleInChats", false);
        long matchedEpochTime = ChatDatabase.getLongOrDefault(cursor, "matchedEpochTime", 0L);
        int genderCode = ChatDatabase.getIntOrDefault(cursor, "gender", -1);

        // A jid that Jid rejects is reported through FirebaseCrashlytics and the row is skipped by
        // returning null rather than throwing.
        Jid jid;
        try {
            jid = new Jid(jidString);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        // A non-empty updateType that names no constant makes valueOf throw
        // IllegalArgumentException, which is not caught here; the same holds for contactType
        // below.
        ChatUpdateItem.UpdateType lastUpdateType = null;
        if (AppUtils2.isNotEmpty(updateType)) {
            lastUpdateType = ChatUpdateItem.UpdateType.valueOf(updateType);
        }

        UnreadState unreadState = new UnreadState(hasUnreadMessage, hasOutstandingShare,
                hasUnseenUpdate, lastUpdateType);
        ContactItem.ContactType type = ContactItem.ContactType.valueOf(contactType);
        // Gender stays null for the default -1 or any code other than 0 or 1, because fromCode
        // throws and the exception is swallowed.
        Gender gender = null;
        try {
            gender = Gender.fromCode((short) genderCode);
        } catch (IllegalArgumentException ignored) {
        }
        // Presence is always OFFLINE and verified false for loaded rows; the unread state then
        // replaces the constructor's default only if it differs.
        ContactItem contact = new ContactItem(jid, imageId, displayName, groupName, statusMessage,
            type, Presence.OFFLINE, false, starLevel, orderingKey, matchedEpochTime, gender);

        contact.updateUnreadState(unreadState);
        contact.needsRefresh = false;
        contact.hidden = isHidden;
        contact.onlyVisibleInChats = onlyVisibleInChats;

        return contact;
    }

    @Override
    public String getSearchText() {
        return this.displayName;
    }

    /**
     * Rank: ROBOT 2, INVITE 1, FULL 0.
     */
    public int getContactRank() {
        switch (contactType) {
            case ROBOT:
                return 2;
            case INVITE:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int compareTo(ContactItem other) {
        long aKey = this.orderingKey;
        long bKey = other.orderingKey;
        // Explicit comparisons instead of subtracting the keys avoid long overflow when the keys
        // are far apart.
        return (aKey < bKey) ? -1 : ((aKey > bKey) ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ContactItem))
            return false;
        // Equality and hashCode both rely only on jid, so items with the same jid collapse in
        // hash-based collections whatever their other fields hold.
        return ((ContactItem) o).jid.equals(jid);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_entry_view, parent, false);
            holder = new ContactViewHolder((ImageLoaderView) convertView.findViewById(R.id.contact_profile_image),
                (TextView) convertView.findViewById(R.id.contact_name),
                (TextView) convertView.findViewById(R.id.contact_matched_when));
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        String imageId = this.imageId;
        String displayName = this.displayNameOrJid();
        long matchedEpochTime = this.matchedEpochTime;

        // Without an image id the avatar falls back to the genderless thumbnail whatever the
        // gender.
        if (AppUtils2.isNotEmpty(imageId)) {
            ImageCache.instance.loadFileImageIntoView(
                imageId, holder.avatar, 2);
        } else {
            holder.avatar.setImageResource(R.drawable.genderless_avatar_thumbnail);
        }

        holder.nameView.setText(displayName);

        // Joda periods from now back to a past match are negative, hence Math.abs. Example: a
        // match 10 days ago gives 240 hours, so it is not today; 10 days falls in the 7 to 29 day
        // band, and Weeks gives 1, which selects the one-week plural.
        if (matchedEpochTime > 0) {
            String matchedWhen;
            TextView matchedWhenView = holder.matchedWhenView;
            Resources resources = matchedWhenView.getResources();
            long currentEpochTime = System.currentTimeMillis();
            DateTime i = new DateTime(currentEpochTime);
            DateTime j = new DateTime(matchedEpochTime);
            long hoursDiff = Math.abs(Hours.hoursBetween(i, j).getHours());
            if (hoursDiff < 24) { // today
                matchedWhen = resources.getString(R.string.contact_matched_today);
            } else {
                int daysDiff = Math.abs(Days.daysBetween(i, j).getDays());
                if (daysDiff < 7) { // within the last week
                    matchedWhen = resources.getQuantityString(
                        R.plurals.contact_matched_n_days_ago, daysDiff,
                        daysDiff
                    );
                } else if (daysDiff < 30) { // within the last month
                    int weeksDiff = Math.abs(Weeks.weeksBetween(i, j).getWeeks());
                    matchedWhen = resources.getQuantityString(
                        R.plurals.contact_matched_n_weeks_ago, weeksDiff,
                        weeksDiff
                    );
                } else { // more than a month in the past
                    // Reached at 30 days or more; the raw millisecond gap picks months below 364
                    // days and years otherwise. Example: 45 days ago yields a month count of 1,
                    // and 400 days ago a year count of 1. A match far in the future gives a
                    // negative gap and lands in the months branch.
                    long millisDiff = (currentEpochTime - matchedEpochTime);
                    // 364 days in milliseconds
                    if (millisDiff < 31449600000L) {
                        int monthsDiff = Math.abs(Months.monthsBetween(i, j).getMonths());
                        matchedWhen = resources.getQuantityString(
                            R.plurals.contact_matched_n_months_ago, monthsDiff,
                            monthsDiff
                        );
                    } else {
                        int yearsDiff = Math.abs(Years.yearsBetween(i, j).getYears());
                        matchedWhen = resources.getQuantityString(
                            R.plurals.contact_matched_n_years_ago, yearsDiff,
                            yearsDiff
                        );
                    }
                }
            }
            matchedWhenView.setText(matchedWhen);
        } else {
            // Clears the text so a recycled row does not keep the previous contact's match phrase.
            holder.matchedWhenView.setText("");
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        // The view type follows contactType, one per enum constant.
        return this.contactType.ordinal();
    }

    @Override
    public int hashCode() {
        return this.jid.hashCode();
    }

    @Override
    public List<String> getAlternativeSearchTerms() {
        List<String> l = new LinkedList<>();
        // The jid's local part is offered as an extra search term, so a contact can be found by id
        // as well as by display name.
        l.add(this.jid.getLocalPart());
        return l;
    }

    @Override
    public CharSequence getTitle() {
        return this.displayName;
    }

    /**
     * On top of the constructor fields, carries over lastUpdate, a copy of the unread state,
     * alias, needsRefresh and onlyVisibleInChats.
     */
    public ContactItem copy() {
        ContactItem copy = new ContactItem(this.jid, this.imageId, this.displayName,
                this.groupName, this.statusMessage, this.contactType,
                this.presence, this.verified, this.starLevel, this.orderingKey,
                this.matchedEpochTime, this.gender);
        copy.lastUpdate = this.lastUpdate;
        copy.updateUnreadState(this.unreadState.copy());
        copy.alias = this.alias;
        copy.needsRefresh = this.needsRefresh;
        copy.onlyVisibleInChats = this.onlyVisibleInChats;
        return copy;

    }

    @Override
    public String toString() {
        return this.displayNameOrJid();
    }

    /**
     * Writes the jid's local part into displayName when it is null or empty, so later getTitle and
     * getSearchText calls see it too; returns an empty string if the local part is also null.
     */
    public String displayNameOrJid() {
        if (!AppUtils2.isNotEmpty(this.displayName)) {
            this.displayName = this.jid.getLocalPart();
        }
        return (displayName == null) ? "" : displayName;
    }

    public boolean updateUnreadState(UnreadState newUnreadState) {
        // Returns true only when a non-null state that differs by equals replaces the current one;
        // null leaves the state unchanged and returns false.
        if (newUnreadState != null && !this.unreadState.equals(newUnreadState)) {
            this.unreadState = newUnreadState;
            return true;
        }
        return false;
    }

    public enum Gender {
        MALE((short) 0), FEMALE((short) 1);

        public short code;

        Gender(short code) {
            this.code = code;
        }

        /**
         * Codes other than 0 and 1 throw IllegalArgumentException.
         */
        public static Gender fromCode(short code) {
            for (Gender g : Gender.values())
                if (code == g.code)
                    return g;
            throw new IllegalArgumentException(code + " is not a valid gender!");
        }
    }

    @Override
    public boolean isPrefixSearch() {
        return true;
    }
}
