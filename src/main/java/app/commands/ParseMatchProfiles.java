package app.commands;

import android.text.TextUtils;

import app.chat.AlbumImage;
import app.chat.LoadListener;
import app.chat.MatchProfile;
import app.chat.SwipeRepository;
import app.chat.UsernameProfile;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.voice.LocalId;
import app.voice.VoiceNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ParseMatchProfiles implements CommandHandler {
    @Override
    public void execute(String... args) {
        String action = args[1];
        if ("0".equals(action)) {
            ArrayList<MatchProfile> profiles = new ArrayList<MatchProfile>();
            String[] profileStrings = Arrays.copyOfRange(args, 2, args.length);
            for (String profileString : profileStrings) {
                String[] profileFields = profileString.split(String.valueOf('\u0002'), -1);
                String username = profileFields[0];
                if (username != null && !username.isEmpty()) {
                    if (username.equals("superlike2900")) {
                        profiles.add(new UsernameProfile(username));
                    } else {
                        String imageId = profileFields[1];
                        ArrayList<AlbumImage> albumImages = new ArrayList<AlbumImage>();
                        int fieldIndex = 2;
                        String albumImageField = profileFields[2];
                        while (albumImageField.split(String.valueOf('\u0003'), -1).length > 1) {
                            String[] albumImageParts = albumImageField.split(String.valueOf('\u0003'), -1);
                            if (albumImageParts.length == 2) {
                                String albumImageId = albumImageParts[0];
                                String albumImageHash = albumImageParts[1];
                                albumImages.add(new AlbumImage(albumImageId, albumImageHash));
                            }
                            albumImageField = profileFields[++fieldIndex];
                        }
                        if (!TextUtils.isEmpty(imageId) || !albumImages.isEmpty()) {
                            // the first field that is not an album image holds the nickname
                            String nickname = profileFields[fieldIndex++];
                            String distance = profileFields[fieldIndex++];
                            String description = profileFields[fieldIndex++];
                            String age = profileFields[fieldIndex++];
                            String gender = profileFields[fieldIndex++];
                            String professionalExperienceField = profileFields[fieldIndex++];
                            String[] professionalExperiences = professionalExperienceField.split(String.valueOf('\u0003'), -1);
                            String position = null;
                            String companyName = null;
                            if (professionalExperiences.length > 0) {
                                position = professionalExperiences[0];
                                if (professionalExperiences.length > 1) {
                                    companyName = professionalExperiences[1];
                                }
                            }
                            String educationExperienceField = profileFields[fieldIndex++];
                            String[] educationExperiences = educationExperienceField.split(String.valueOf('\u0003'), -1);
                            String schoolName = null;
                            String graduationYear = null;
                            if (educationExperiences.length > 0) {
                                schoolName = educationExperiences[0];
                                if (educationExperiences.length > 1) {
                                    graduationYear = educationExperiences[1];
                                }
                            }
                            String location = profileFields[fieldIndex++];
                            String lookingFor = profileFields[fieldIndex++];
                            String matchDescription = profileFields[fieldIndex++];
                            boolean canPlayVoiceNote = profileFields[fieldIndex++].equals("1");
                            boolean isUpdatedProfile = false;
                            VoiceNote voiceNote = null;
                            if (fieldIndex != profileFields.length) {
                                String url = profileFields[fieldIndex++];
                                String voiceNoteKey = profileFields[fieldIndex++];
                                String voiceNoteLength = profileFields[fieldIndex++];
                                if (url.isEmpty() || voiceNoteKey.isEmpty() || voiceNoteLength.isEmpty()) {
                                    voiceNote = null;
                                } else {
                                    long length = Long.parseLong(voiceNoteLength);
                                    voiceNote = new VoiceNote(LocalId.newLocalId(), url, voiceNoteKey, length, null, null);
                                }
                                if (!profileFields[fieldIndex].isEmpty()) {
                                    isUpdatedProfile = Integer.parseInt(profileFields[fieldIndex]) != 0;
                                }
                            }
                            profiles.add(new MatchProfile(Jid.fromUsername(username), imageId, albumImages, description, nickname, age, gender, position, companyName, schoolName, graduationYear, location, lookingFor, matchDescription, voiceNote, Boolean.valueOf(isUpdatedProfile), distance, Boolean.valueOf(canPlayVoiceNote)));
                        }
                    }
                }
            }
            ChatDatabase.saveSwipeProfiles(profiles);
            SwipeRepository swipeRepository = SwipeRepository.INSTANCE;
            if (swipeRepository == null) {
                throw null;
            }
            synchronized (swipeRepository.lock) {
                swipeRepository.loading = false;
                List<MatchProfile> currentProfiles = swipeRepository.profiles;
                if (currentProfiles != null) {
                    currentProfiles.addAll(profiles);
                } else {
                    swipeRepository.profiles = CollectionsKt.toMutableList(profiles);
                }
            }
            LoadListener loadListener = swipeRepository.loadCallback;
            if (loadListener != null) {
                loadListener.onLoadingFinished(swipeRepository.profiles);
            }
            swipeRepository.scheduleForceLoad(1, 1);
            if (swipeRepository.pollFuture != null) {
                swipeRepository.pollFuture.cancel(false);
            }
            swipeRepository.pollFuture = BackgroundExecutor.INSTANCE.schedule(swipeRepository.getPollRunnable(), 300000L);
        } else if ("1".equals(action) || "2".equals(action)) {
            SwipeRepository swipeRepository = SwipeRepository.INSTANCE;
            int seconds = Integer.parseInt(args[2]);
            synchronized (swipeRepository.lock) {
                swipeRepository.loading = false;
                swipeRepository.profiles = new ArrayList<MatchProfile>();
            }
            swipeRepository.scheduleForceLoad(1, 1);
            if (swipeRepository.pollFuture != null) {
                swipeRepository.pollFuture.cancel(false);
            }
            swipeRepository.pollFuture = BackgroundExecutor.INSTANCE.schedule(swipeRepository.getPollRunnable(), seconds * 1000L);
        } else if ("3".equals(action)) {
            ChatDatabase.setDiscoveryHidden(true);
            SwipeRepository.INSTANCE.setPollingEnabled(true);
        }
    }
}
