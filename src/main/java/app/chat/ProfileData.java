package app.chat;

import android.database.Cursor;

import app.core2.AppUtils2;
import app.core2.Jid;
import app.voice.VoiceNote;

import f.e.b.c.e.p.r.c_2;

import java.util.List;
import java.util.Objects;

import m.p.a;

/**
 * Profile built from a cursor row, adding an album size cap to the base profile fields.
 */
public final class ProfileData extends BaseProfile {
    public final int albumSizeCap;

    public ProfileData(Jid jid, String pictureId, List<AlbumImage> albumImages, CharSequence bio, CharSequence displayName, CharSequence age, CharSequence gender, CharSequence jobTitle, CharSequence jobName, CharSequence education, CharSequence graduationYear, CharSequence location, CharSequence hometown, String lookingForStatus, VoiceNote voiceNote, String mobileNumber, int albumSizeCap, int creditsRemaining, boolean hasSubscription, boolean isHidden) {
        super(jid, pictureId, albumImages, bio, displayName, age, gender, jobTitle, jobName, education, graduationYear, location, hometown, lookingForStatus, voiceNote);
        this.albumSizeCap = albumSizeCap;
    }

    /**
     * Builds a profile from one row. Only jid is required, and a missing jid throws
     * NullPointerException. Missing text columns become empty strings, and missing numeric columns
     * become 0 or false.
     */
    public static final ProfileData fromCursor(Cursor cursor) {
        String bioText = null;
        String jidValue = c_2.H(cursor, "jid", null);
        Objects.requireNonNull(jidValue);
        Jid jid = new Jid(jidValue);
        String mobile = c_2.H(cursor, "mobileNumber", "");

        String pictureId = c_2.H(cursor, "imageId", "");
        int albumSizeCap = c_2.F(cursor, "profileAlbumSizeCap", 0);
        List<AlbumImage> albumImageIds = AlbumImage.AlbumImageParser.parse(c_2.H(cursor, "albumImageIds", null));
        String localPart = jid.getLocalPart();
        if (localPart == null) {
            localPart = "";
        }

        // When the row has no display name, the jid's local part is used, or an empty string if
        // there is none.
        String displayName = c_2.H(cursor, "displayName", localPart);
        String strBioText = c_2.H(cursor, "bio", "");
        // bio defaults to an empty string, so getBidiText runs for every row.
        if (strBioText != null) {
            bioText = AppUtils2.getBidiText(strBioText, false);
        }
        String gender = c_2.H(cursor, "gender", "");
        String age = c_2.H(cursor, "age", "");
        String jobTitle = c_2.H(cursor, "jobTitle", "");
        String jobName = c_2.H(cursor, "jobName", "");
        String education = c_2.H(cursor, "education", "");
        String graduationYear = c_2.H(cursor, "graduationYear", "");
        String location = c_2.H(cursor, "location", "");
        String city = c_2.H(cursor, "hometown", "");
        String lookingForStatus = c_2.H(cursor, "lookingForStatus", "");
        int creditsRemaining = c_2.F(cursor, "creditsRemaining", 0);
        boolean hasSubscription = c_2.I(cursor, "hasSubscription", false);
        boolean isHidden = c_2.I(cursor, "isHidden", false);
        String strVoiceId = c_2.H(cursor, "fileId", null);
        String strVoiceHash = c_2.H(cursor, "hash", null);
        // Defaults to -1 when the duration column is absent. That value is stored in the voice
        // note as is.
        long voiceDuration = c_2.G(cursor, "length", -1L);
        String voiceFilePath = c_2.H(cursor, "filePath", null);

        // A voice note is only built when both its file id and hash are present.
        VoiceNote voiceNoteTemp = null;
        if (strVoiceId != null && !a.l(strVoiceId)
                && strVoiceHash != null && !a.l(strVoiceHash)) {
            Long valueOf = Long.valueOf(voiceDuration);
            voiceNoteTemp = new VoiceNote(null, strVoiceId, strVoiceHash, valueOf, voiceFilePath, null, 33);
        }
        return new ProfileData(jid, pictureId, albumImageIds, (CharSequence) bioText, (CharSequence) displayName, (CharSequence) age, (CharSequence) gender, (CharSequence) jobTitle, (CharSequence) jobName, (CharSequence) education, (CharSequence) graduationYear, (CharSequence) location, (CharSequence) city, lookingForStatus, voiceNoteTemp, mobile, albumSizeCap, creditsRemaining, hasSubscription, isHidden);
    }
}
