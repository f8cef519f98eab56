package app.commands;

import app.chat.AlbumImage;
import app.core2.AppPrefs;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.VoiceNote;
import app.voice.LocalId;

import java.util.ArrayList;

/**
 * Stores the current user's own profile and caches its display fields.
 */
public final class ProfileUpdateHandler implements CommandHandler {

    @Override
    public void execute(String... args) {
        String from = args[1];
        String profilePic = args[2];
        String profileImageId = args[3];
        int profileAlbumSizeCap = Integer.parseInt(args[4]);
        ArrayList<AlbumImage> albumImages = new ArrayList<>();
        String[] albums = args[5].split(String.valueOf('\u0002'), -1);
        for (String s : albums) {
            String[] album = s.split(String.valueOf('\u0003'), -1);
            if (album.length > 1) {
                String albumImageId = album[0];
                String albumImageHash = album[1];
                albumImages.add(new AlbumImage(albumImageId, albumImageHash));
            }
        }
        String name = args[6];
        String bio = args[7];
        String ageValue = args[8];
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
        String priority = args[15];
        boolean superLiked = args[16].equals("1");
        int verificationFlags = Integer.parseInt(args[17]);

        VoiceNote voiceNote = null;
        if(18 != args.length){
            String[] parts = args[18].split(String.valueOf('\u0002'), -1);
            if (parts.length == 3) {
                String voiceId = parts[0];
                String voiceUrl = parts[1];
                String voiceDuration = parts[2];
                if (!voiceId.isEmpty() && !voiceUrl.isEmpty() && !voiceDuration.isEmpty()) {
                    voiceNote = new VoiceNote(LocalId.newLocalId(), voiceId, voiceUrl, Long.parseLong(voiceDuration), null, null);
                }
            }
        }
        AppPrefs.putString("displayName", name);
        AppPrefs.putString("locationDisplayName", location);
        AppPrefs.putString("profileImageId", profileImageId);
        ChatDatabase.saveUserProfile(
                Jid.fromUsername(from),
                profilePic,
                profileImageId,
                profileAlbumSizeCap,
                albumImages,
                name,
                bio,
                Integer.parseInt(ageValue),
                gender,
                jobTitle,
                jobName,
                education,
                graduationYear,
                location, hometown,
                lookingFor,
                Integer.parseInt(priority),
                superLiked,
                verificationFlags,
                voiceNote
        );
    }
}
