/*
 * Builds a profile from one database cursor row. Each column is read with a fallback default, the
 * bio is formatted for text direction, and the display name falls back to the jid's local part. A
 * voice note is attached only when the row carries a usable one. The fifteen shared profile values
 * go to BaseProfile, and this subclass adds the album size cap.
 */
package app.chat;

import android.database.Cursor;

import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.LocalId;
import app.voice.VoiceNote;

import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class ProfileData extends BaseProfile {
    public final int albumSizeCap;

    /**
     * Passes the shared profile values to BaseProfile and keeps albumSizeCap on this instance.
     */
    public ProfileData(Jid jid, String pictureId, List<AlbumImage> albumImages, CharSequence bio, CharSequence displayName, CharSequence age, CharSequence gender, CharSequence jobTitle, CharSequence jobName, CharSequence education, CharSequence graduationYear, CharSequence location, CharSequence hometown, String lookingForStatus, VoiceNote voiceNote, String mobileNumber, int albumSizeCap, int creditsRemaining, boolean hasSubscription, boolean isHidden) {
        super(jid, pictureId, albumImages, bio, displayName, age, gender, jobTitle, jobName, education, graduationYear, location, hometown, lookingForStatus, voiceNote);
        this.albumSizeCap = albumSizeCap;
    }

    public static final ProfileData fromCursor(Cursor cursor) {
        String bioText = null;
        String jidValue = ChatDatabase.getStringOrDefault(cursor, "jid", null);
        // A row without a jid is rejected with a NullPointerException.
        Objects.requireNonNull(jidValue);
        Jid jid = new Jid(jidValue);
        String mobile = ChatDatabase.getStringOrDefault(cursor, "mobileNumber", "");

        String pictureId = ChatDatabase.getStringOrDefault(cursor, "imageId", "");
        int albumSizeCap = ChatDatabase.getIntOrDefault(cursor, "profileAlbumSizeCap", 0);
        List<AlbumImage> albumImageIds = AlbumImage.AlbumImageParser.parse(ChatDatabase.getStringOrDefault(cursor, "albumImageIds", null));
        String localPart = jid.getLocalPart();
        if (localPart == null) {
            localPart = "";
        }

        // Example: for a jid whose local part is "user1", a row with no display name shows
        // "user1"; a jid with no local part gives an empty name.
        String displayName = ChatDatabase.getStringOrDefault(cursor, "displayName", localPart);
        String strBioText = ChatDatabase.getStringOrDefault(cursor, "bio", "");
        // bio defaults to an empty string, so formatForDirection runs for every row.
        if (strBioText != null) {
            bioText = AppUtils2.formatForDirection(strBioText, false);
        }
        String gender = ChatDatabase.getStringOrDefault(cursor, "gender", "");
        String age = ChatDatabase.getStringOrDefault(cursor, "age", "");
        String jobTitle = ChatDatabase.getStringOrDefault(cursor, "jobTitle", "");
        String jobName = ChatDatabase.getStringOrDefault(cursor, "jobName", "");
        String education = ChatDatabase.getStringOrDefault(cursor, "education", "");
        String graduationYear = ChatDatabase.getStringOrDefault(cursor, "graduationYear", "");
        String location = ChatDatabase.getStringOrDefault(cursor, "location", "");
        String city = ChatDatabase.getStringOrDefault(cursor, "hometown", "");
        String lookingForStatus = ChatDatabase.getStringOrDefault(cursor, "lookingForStatus", "");
        int creditsRemaining = ChatDatabase.getIntOrDefault(cursor, "creditsRemaining", 0);
        boolean hasSubscription = ChatDatabase.getBooleanOrDefault(cursor, "hasSubscription", false);
        boolean isHidden = ChatDatabase.getBooleanOrDefault(cursor, "isHidden", false);
        String strVoiceId = ChatDatabase.getStringOrDefault(cursor, "fileId", null);
        String strVoiceHash = ChatDatabase.getStringOrDefault(cursor, "hash", null);
        // -1 marks an unknown duration, and it is still boxed into the voice note as its length.
        long voiceDuration = ChatDatabase.getLongOrDefault(cursor, "length", -1L);
        String voiceFilePath = ChatDatabase.getStringOrDefault(cursor, "filePath", null);

        // A voice note is only built when both its file id and hash are present.
        VoiceNote voiceNoteTemp = null;
        // isBlank also treats whitespace-only values as absent, so fileId "f1" with hash "  "
        // gives no voice note. A new local id is requested for every note that is built.
        if (strVoiceId != null && !StringsKt.isBlank(strVoiceId)
                && strVoiceHash != null && !StringsKt.isBlank(strVoiceHash)) {
            Long valueOf = Long.valueOf(voiceDuration);
            voiceNoteTemp = new VoiceNote(LocalId.newLocalId(), strVoiceId, strVoiceHash, valueOf, voiceFilePath, null);
        }
        return new ProfileData(jid, pictureId, albumImageIds, (CharSequence) bioText, (CharSequence) displayName, (CharSequence) age, (CharSequence) gender, (CharSequence) jobTitle, (CharSequence) jobName, (CharSequence) education, (CharSequence) graduationYear, (CharSequence) location, (CharSequence) city, lookingForStatus, voiceNoteTemp, mobile, albumSizeCap, creditsRemaining, hasSubscription, isHidden);
    }
}
