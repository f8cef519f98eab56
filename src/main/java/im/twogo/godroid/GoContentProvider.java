/*
 * Serves read-only cursors from the chat database for four kinds of record, each addressed by a
 * content URI ending in a JID. The static helpers build those URIs, the static matcher maps them
 * to integer codes, and getType and query switch on the same codes. query validates and lowercases
 * the last path segment, then runs a SQL lookup; three kinds need a signed-in user, while
 * DiscoverySettings is read without one. Delete, insert and update always throw.
 */
package im.twogo.godroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.DatabaseQueries;
import app.core2.Jid;

import java.util.Locale;

public class GoContentProvider extends ContentProvider {
    /**
     * All four base URIs are built from this authority, so changing it moves every URI the helpers
     * produce.
     */
    public static final String AUTHORITY = "im.twogo.gomatch";
    public static final String CONTACTS_BASE_PATH = "contacts";
    public static final Uri CONTACTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACTS_BASE_PATH);
    public static final String CONTACT_ITEM_TYPE = "vnd.android.cursor.item/contacts";
    /**
     * Code for a single contact; the matcher and both switches use the literal 10 instead of this
     * constant, so the two must stay equal.
     */
    public static final int CONTACT_JID = 10;
    public static final String CONTACT_PROFILES_BASE_PATH = "contact_profiles";
    public static final Uri CONTACT_PROFILES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTACT_PROFILES_BASE_PATH);
    public static final int CONTACT_PROFILES = 70;
    public static final String CONTACT_PROFILE_TYPE = "vnd.android.cursor.item/contact_profiles";
    public static final String DISCOVERY_SETTINGS_BASE_PATH = "discovery_settings";
    public static final Uri DISCOVERY_SETTINGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DISCOVERY_SETTINGS_BASE_PATH);
    public static final int DISCOVERY_SETTINGS = 80;
    public static final String DISCOVERY_SETTINGS_TYPE = "vnd.android.cursor.item/discovery_settings";
    public static final String LOG_TAG = "ContactsContentProvider";
    public static final String USER_PROFILES_BASE_PATH = "user_profiles";
    public static final Uri USER_PROFILES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + USER_PROFILES_BASE_PATH);
    public static final int USER_PROFILES = 60;
    public static final String USER_PROFILE_TYPE = "vnd.android.cursor.item/user_profiles";
    /**
     * match() gives -1 for any URI not registered below, and both getType and query treat that as
     * unknown and throw.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        // Each "*" matches exactly one segment, so a bare base path or one with extra segments
        // does not match; that segment is the JID the helpers append.
        uriMatcher.addURI(AUTHORITY, "contacts/*", 10);
        uriMatcher.addURI(AUTHORITY, "user_profiles/*", USER_PROFILES);
        uriMatcher.addURI(AUTHORITY, "contact_profiles/*", CONTACT_PROFILES);
        uriMatcher.addURI(AUTHORITY, "discovery_settings/*", DISCOVERY_SETTINGS);
    }

    public static Uri getContactProfileUri(String jid) {
        // appendPath encodes the JID as a single segment, so a "/" in it does not split the path;
        // query reads it back decoded with getLastPathSegment.
        return CONTACT_PROFILES_CONTENT_URI.buildUpon().appendPath(jid).build();
    }

    public static Uri getContactUri(String jid) {
        return CONTACTS_CONTENT_URI.buildUpon().appendPath(jid).build();
    }

    public static Uri getDiscoverySettingsUri(String jid) {
        return DISCOVERY_SETTINGS_CONTENT_URI.buildUpon().appendPath(jid).build();
    }

    public static Uri getUserProfileUri(String jid) {
        return USER_PROFILES_CONTENT_URI.buildUpon().appendPath(jid).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot use DELETE with this content provider");
    }

    @Override
    public String getType(Uri uri) {
        // Every pattern addresses one record, so only item MIME types are returned.
        switch (uriMatcher.match(uri)) {
            case 10:
                return CONTACT_ITEM_TYPE;
            case USER_PROFILES /*60*/:
                return USER_PROFILE_TYPE;
            case CONTACT_PROFILES /*70*/:
                return CONTACT_PROFILE_TYPE;
            case DISCOVERY_SETTINGS /*80*/:
                return DISCOVERY_SETTINGS_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Cannot use INSERT with this content provider");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        uri.toString();
        String jid;
        Jid user;
        // Each case rejects a JID that is blank after trimming and lowercases it with Locale.US so
        // the lookup does not depend on the device locale; for example .../contacts/Abc is looked
        // up as "abc".
        switch (uriMatcher.match(uri)) {
            case 10:
                jid = uri.getLastPathSegment();
                if (!AppUtils2.isNotEmpty(jid.trim())) {
                    throw new IllegalArgumentException("Invalid Jid: " + jid);
                }
                jid = jid.toLowerCase(Locale.US);
                // Contact rows are scoped to the signed-in user, whose JID is the first argument;
                // with no user the cursor stays null and null is returned.
                user = AppUtils2.getCurrentUser();
                if (user != null) {
                    cursor = ChatDatabase.db.rawQuery(DatabaseQueries.SELECT_CONTACT_BY_USER_AND_JID, new String[]{user.jid, jid});
                    break;
                }
                break;
            case USER_PROFILES /*60*/:
                jid = uri.getLastPathSegment();
                if (!AppUtils2.isNotEmpty(jid.trim())) {
                    throw new IllegalArgumentException("Invalid Jid: " + jid);
                }
                jid = jid.toLowerCase(Locale.US);
                // This case only checks that someone is signed in; both query arguments are the
                // requested JID.
                if (AppUtils2.getCurrentUser() != null) {
                    // The left outer join keeps a profile row that has no voice intro, with the
                    // VoiceIntros columns null.
                    cursor = ChatDatabase.db.rawQuery("SELECT UserProfile.*, VoiceIntros.filePath, VoiceIntros.fileId, VoiceIntros.hash, VoiceIntros.length FROM UserProfile LEFT OUTER JOIN VoiceIntros ON UserProfile.jid = VoiceIntros.jid WHERE UserProfile.jid=? AND UserProfile.jid=?", new String[]{jid, jid});
                    break;
                }
                break;
            case CONTACT_PROFILES /*70*/:
                jid = uri.getLastPathSegment();
                if (!AppUtils2.isNotEmpty(jid.trim())) {
                    throw new IllegalArgumentException("Invalid Jid: " + jid);
                }
                jid = jid.toLowerCase(Locale.US);
                user = AppUtils2.getCurrentUser();
                if (user != null) {
                    // Same join as for user profiles, but limited to profiles stored for the
                    // signed-in user through localUserId.
                    cursor = ChatDatabase.db.rawQuery("SELECT ContactProfile.*, VoiceIntros.filePath, VoiceIntros.fileId, VoiceIntros.hash, VoiceIntros.length FROM ContactProfile LEFT OUTER JOIN VoiceIntros ON ContactProfile.jid = VoiceIntros.jid WHERE ContactProfile.localUserId=? AND ContactProfile.jid=?", new String[]{user.jid, jid});
                    break;
                }
                break;
            case DISCOVERY_SETTINGS /*80*/:
                jid = uri.getLastPathSegment();
                if (AppUtils2.isNotEmpty(jid.trim())) {
                    // Fetched by JID alone with all columns and no user check, so this case
                    // returns a cursor even when nobody is signed in.
                    cursor = ChatDatabase.db.query("DiscoverySettings", null, "jid =?", new String[]{jid.toLowerCase(Locale.US)}, null, null, null);
                    break;
                }
                throw new IllegalArgumentException("Invalid Jid: " + jid);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // No cursor when no user is signed in
        if (cursor != null) {
            // Resolvers observing this URI are then told to re-query when a change is notified on
            // it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot use UPDATE with this content provider");
    }
}
