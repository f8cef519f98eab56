package app.commands;

import android.content.ContentValues;

import app.chat.AlbumImage;
import app.chat.ContactItem;
import app.core2.AppUtils2;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.VoiceNote;
import app.voice.LocalId;

import java.util.List;

/**
 * Stores a contact's full profile for the current user.
 */
public final class ContactProfileUpdateHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        String from = args[1];
        String pic = args[2];
        int profileAlbumSizeCap = Integer.parseInt(args[3]);
        List<AlbumImage> albumImages = AlbumImage.parseList(args[4]);
        String name = args[5];
        String distance = args[6];
        String bio = args[7];
        String age = args[8];
        String gender = args[9];
        String[] professionalDetails = args[10].split(String.valueOf('\u0002'), -1);
        String jobTitle = professionalDetails.length > 0 ? professionalDetails[0] : null;
        String jobName = professionalDetails.length > 1 ? professionalDetails[1] : null;
        String[] educationDetails = args[11].split(String.valueOf('\u0002'), -1);
        String education = educationDetails.length > 0 ? educationDetails[0] : null;
        String graduationYear = educationDetails.length > 1 ? educationDetails[1] : null;
        String location = args[12];
        String hometown = args[13];
        String lookingFor = args[14];
        boolean superLiked = args[15].equals("1");

        // the voice note is only present when it is the last argument
        VoiceNote voiceNote;
        int voiceNoteArgIndex = 16;
        if (voiceNoteArgIndex == args.length - 1) {
            String[] parts = args[voiceNoteArgIndex].split(String.valueOf('\u0002'), -1);
            if (parts.length == 3) {
                String voiceId = parts[0];
                String voiceUrl = parts[1];
                String voiceDuration = parts[2];
                if (!voiceId.isEmpty() && !voiceUrl.isEmpty() && !voiceDuration.isEmpty()) {
                    voiceNote = new VoiceNote(LocalId.newLocalId(), voiceId, voiceUrl, Long.parseLong(voiceDuration), null, null);
                } else {
                    voiceNote = null;
                }
            } else {
                voiceNote = null;
            }
        } else {
            voiceNote = null;
        }

        Jid jid = Jid.fromUsername(from);
        ChatDatabase.updateContactDetails(jid, pic, name, null, ContactItem.ContactType.FULL, null);
        int ageValue = Integer.parseInt(age);
        boolean isSaved;
        boolean isVoiceSaved;
        Jid localUser = AppUtils2.getCurrentUser();
        if (localUser != null) {
            ContentValues values = new ContentValues();
            values.put("localUserId", localUser.jid);
            values.put("jid", jid.jid);
            values.put("imageId", pic);
            values.put("profileAlbumSizeCap", profileAlbumSizeCap);
            values.put("albumImageIds", EventLogger.joinAlbumIds(albumImages));
            values.put("bio", bio);
            values.put("displayName", name);
            values.put("distance", distance);
            values.put("age", ageValue);
            values.put("gender", gender);
            values.put("jobTitle", jobTitle);
            values.put("jobName", jobName);
            values.put("education", education);
            values.put("graduationYear", graduationYear);
            values.put("location", location);
            values.put("hometown", hometown);
            values.put("lookingForStatus", lookingFor);
            values.put("superLiked", superLiked);
            isSaved = ChatDatabase.updateOrInsert("ContactProfile", values, "jid =? AND localUserId =?", new String[]{jid.jid, localUser.jid});
            isVoiceSaved = ChatDatabase.saveVoiceIntro(jid, voiceNote);
        } else {
            isSaved = isVoiceSaved = false;
        }
        if (isSaved & isVoiceSaved) {
            ChatDatabase.notifyProfileChanged(jid);
        }
    }
}
