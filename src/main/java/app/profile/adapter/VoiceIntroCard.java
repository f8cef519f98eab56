/*
 * Observable card model for a profile and its optional voice intro, whose getters and setters
 * notify data binding property ids. The constructor fixes the display values: subtitle, text
 * visibility, super-like icon and text background. voiceIntro starts as the profile's note. When
 * that note has no local file, RecordingManager.restoreRecording downloads it through a
 * WeakListenerForwarder, either ahead of time from syncVoiceIntro or on demand from onPlayClick.
 * The completion callback swaps in a new VoiceNote through updateVoiceIntro and starts playback if
 * playOnLoad was set. Both entry points decide whether to download while holding lock.
 */
package app.profile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import app.chat.BaseProfile;
import app.chat.FileSink;
import app.chat.MatchProfile;
import app.chat.MessageDispatcher;
import app.chat.ProfileData;
import app.chat.RecordingManager;
import app.chat.VoiceNoteManager;
import app.chat.WeakListenerForwarder;
import app.commands.CommandSender;
import app.connection.ConnectionManager;
import app.voice.LocalId;
import app.voice.VoiceNote;

import im.twogo.gomatch.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public class VoiceIntroCard extends BaseObservable {
    public final Context context;
    public final BaseProfile profile;
    public final String introText;
    public final FileSink audioSource;
    public final boolean allowSkip;
    public final ProfileSelectionListener callback;
    public final String subtitle;
    /**
     * Either 0 (View.VISIBLE) or 8 (View.GONE), fixed in the constructor.
     */
    public final int textVisibility;
    public final Drawable superLikeIcon;
    public final Drawable textBackground;

    /**
     * Held by syncVoiceIntro and onPlayClick while they check the note's state and start a
     * download.
     */
    public final Object lock;

    /**
     * Set by onPlayClick when the file still has to arrive; the download callbacks read it, clear
     * it and play the new note if it was set.
     */
    public boolean playOnLoad;
    /**
     * Written through setPlaybackPosition, which also notifies property 16.
     */
    public long playbackPosition;

    /**
     * Starts as profile.voiceNote and is replaced by updateVoiceIntro when a download completes.
     */
    public VoiceNote voiceIntro;
    /** The download's callback, held here: the forwarder that calls it holds it only weakly. */
    public Function3<String, String, String, Unit> syncCallback;

    public VoiceIntroCard(Context context,
                          BaseProfile profile,
                          String introText,
                          FileSink audioSource,
                          boolean allowSkip,
                          ProfileSelectionListener callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.context = context;
        this.profile = profile;
        this.introText = introText;
        this.audioSource = audioSource;
        this.allowSkip = allowSkip;
        this.callback = callback;

        // String concatenation: displayName X and age 30 give "X, 30".
        this.subtitle = this.profile.displayName + ", " + this.profile.age;

        String str = this.introText;
        // Null or whitespace-only text hides the text: "  " gives 8, while "hi" gives 0.
        boolean introNotEmpty = str != null && !StringsKt.isBlank(str);
        this.textVisibility = introNotEmpty ? 0 : 8;

        BaseProfile baseProfile = this.profile;
        MatchProfile matchProfile = baseProfile instanceof MatchProfile ? (MatchProfile) baseProfile : null;
        Boolean val = matchProfile != null ? matchProfile.superLiked : null;
        // Only a MatchProfile whose superLiked is exactly TRUE gets the icon; null, false or any
        // other profile type gets none.
        Drawable superLikeIcon = Intrinsics.areEqual(val, Boolean.TRUE) ? ContextCompat.getDrawable(context, R.drawable.ic_super_like_24) : null;
        this.superLikeIcon = superLikeIcon == null ? null : superLikeIcon;

        BaseProfile baseProfile2 = this.profile;
        MatchProfile matchProfile2 = baseProfile2 instanceof MatchProfile ? (MatchProfile) baseProfile2 : null;
        Drawable drawable = null;
        // Super-liked match profiles get the super-liked background; every other profile,
        // including non-match ones, falls through to the plain background on the next line.
        if (matchProfile2 != null)
            drawable = Intrinsics.areEqual(matchProfile2.superLiked, Boolean.TRUE) ? ContextCompat.getDrawable(context, R.drawable.profile_card_text_super_liked_background) : ContextCompat.getDrawable(context, R.drawable.profile_card_text_background);
        this.textBackground = drawable == null ? ContextCompat.getDrawable(context, R.drawable.profile_card_text_background) : drawable;

        this.lock = new Object();
        this.voiceIntro = this.profile.voiceNote;
    }

    /**
     * Starts a download only when the profile has a voice note whose file path is blank, whose
     * file id is not already pending in RecordingManager, and while logged in; otherwise it does
     * nothing. It reads profile.voiceNote, not voiceIntro.
     */
    public final void syncVoiceIntro() {
        Object monitor = this.lock;

        synchronized (monitor) {
            VoiceNote voiceNote = profile.voiceNote;

            if (voiceNote == null)
                return;

            String filePath = voiceNote.filePath;
            boolean needsDownload;
            if (filePath == null || StringsKt.isBlank(filePath)) {
                String fileId = voiceNote.fileId;
                // A note without a local file must have a file id; a null id throws here.
                Intrinsics.checkNotNull(fileId);
                needsDownload = !RecordingManager.INSTANCE.isPending(fileId)
                        && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN;
            } else {
                needsDownload = false;
            }

            if (needsDownload) {
                syncVoiceNote(voiceNote);
            }
        }
    }

    /**
     * Needs a non-null file id and hash. The callback it registers receives id, hash and path; it
     * replaces voiceIntro, plays if playOnLoad was set, then reports the profile and the new note
     * to the selection listener.
     */
    private void syncVoiceNote(VoiceNote voiceNote) {
        String fileId = voiceNote.fileId;
        Intrinsics.checkNotNull(fileId);
        String fileHash = voiceNote.hash;
        Intrinsics.checkNotNull(fileHash);
        FileSink sink = VoiceIntroCard.this.audioSource;

        class SyncCallback extends Lambda<Unit> implements Function3<String, String, String, Unit> {

            SyncCallback() {
                super(3);
            }

            @Override
            public Unit invoke(String a, String b, String c) {
                String fileId = (String) a;
                String fileHash = (String) b;
                String filePath = (String) c;
                // The flag is read and cleared before the update, so a later completion plays only
                // if another click sets it again.
                boolean playAtEnd = playOnLoad;

                playOnLoad = false;

                // The new note gets a fresh local id, the downloaded id, hash and path, and keeps
                // the old duration.
                updateVoiceIntro(VoiceIntroCard.this, new VoiceNote(LocalId.newLocalId(), fileId, fileHash, voiceNote.durationMillis, filePath, null));

                if (playAtEnd) {
                    VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
                    // Plays voiceIntro, which updateVoiceIntro has just replaced.
                    voiceNoteManager.play(voiceIntro);
                }

                ProfileSelectionListener profileSelectionListener = VoiceIntroCard.this.callback;
                if (profileSelectionListener != null) {
                    BaseProfile p = profile;
                    VoiceNote current = voiceIntro;
                    Intrinsics.checkNotNull(current);
                    profileSelectionListener.onProfileSelected(p, current);
                }

                return Unit.INSTANCE;
            }
        }

        SyncCallback callback = new SyncCallback();
        syncCallback = callback;

        WeakListenerForwarder forwarder = new WeakListenerForwarder(fileId, fileHash, sink, callback);
        // The download is tied to the profile's jid.
        RecordingManager.INSTANCE.restoreRecording(forwarder, profile.jid);
    }

    /**
     * Replaces the card's note, then notifies five binding property ids so the bound views read
     * the card again.
     */
    public static void updateVoiceIntro(VoiceIntroCard profileEditInfo, VoiceNote voiceIntroFinal) {
        String tag = "Intro Voice Note For " + profileEditInfo.profile.displayName + " updated: " + voiceIntroFinal.filePath;
        profileEditInfo.voiceIntro = voiceIntroFinal;
        profileEditInfo.notifyPropertyChanged(12);
        profileEditInfo.notifyPropertyChanged(3);
        profileEditInfo.notifyPropertyChanged(25);
        profileEditInfo.notifyPropertyChanged(4);
        profileEditInfo.notifyPropertyChanged(5);
    }

    public final void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
        notifyPropertyChanged(16);
    }

    /**
     * Returns durationMillis as an int, or 0 when there is no note or no duration; a 15000 ms note
     * gives 15000.
     */
    public final int getDuration() {
        VoiceNote voiceNote = voiceIntro;
        Long valueLong = voiceNote == null ? null : voiceNote.durationMillis;

        if (valueLong == null)
            return 0;

        return valueLong.intValue();
    }

    /**
     * Pause icon while VoiceNoteManager is playing this note, play icon otherwise, and null when
     * there is no note.
     */
    public final Drawable getPlayPauseIcon() {
        Drawable val = null;
        VoiceNote voiceNote = voiceIntro;
        if (voiceNote != null) {
            VoiceNoteManager manager = VoiceNoteManager.INSTANCE;
            boolean isPlaying = manager.isPlaying(voiceNote);
            int sRes = isPlaying ? R.drawable.ic_pause : R.drawable.ic_play;
            val = ContextCompat.getDrawable(context, sRes);
        }

        return val;
    }

    /**
     * fileAvailable is true with no note, or when the file id or hash is blank; then the result is
     * CENTER. Only a note with both values non-blank gets the fixed value 8388627.
     */
    public final int getTextGravity() {
        int gravity = Gravity.CENTER;
        VoiceNote voiceNote = voiceIntro;
        boolean fileAvailable = true;

        if (voiceNote != null) {
            String fileId = voiceNote.fileId;
            fileAvailable = (fileId == null || StringsKt.isBlank(fileId)) || (voiceNote.hash == null || StringsKt.isBlank(voiceNote.hash));
        }

        return fileAvailable ? gravity : 8388627;
    }

    /**
     * Requires voiceIntro to be non-null. With a local file, it toggles play and pause if playing
     * is allowed, or queues onboarding if not. Without one, it shows an alert when logged out;
     * otherwise it sets playOnLoad and starts a download unless one is pending.
     */
    public final void onPlayClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        Object monitor = lock;
        synchronized (monitor) {
            VoiceNote voiceNote = voiceIntro;
            Intrinsics.checkNotNull(voiceNote);

            final String filePath = voiceNote.filePath;
            boolean filePathEmpty = filePath == null || StringsKt.isBlank(filePath);

            if (!filePathEmpty) {
                // allowSkip or the user's own ProfileData always allow play. A MatchProfile plays
                // unless voiceIntroCanPlay is FALSE, and any other profile plays. Example:
                // allowSkip false with a MatchProfile whose flag is false queues onboarding.
                boolean canPlayVoiceNote = allowSkip || profile instanceof ProfileData;
                if (!canPlayVoiceNote) {
                    BaseProfile baseProfile = profile;
                    MatchProfile matchProfile = baseProfile instanceof MatchProfile ? (MatchProfile) baseProfile : null;

                    canPlayVoiceNote = true;
                    if (matchProfile != null) {
                        Boolean canPlayVal = matchProfile.voiceIntroCanPlay;
                        if (canPlayVal != null) {
                            canPlayVoiceNote = canPlayVal.booleanValue();
                        }
                    }
                }

                if (canPlayVoiceNote) {
                    VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;

                    if (voiceNoteManager.isPlaying(voiceNote)) {
                        voiceNoteManager.pausePlayback();
                        // Only the pause path notifies property 4 here.
                        notifyPropertyChanged(4);
                    } else {
                        voiceNoteManager.play(voiceNote);
                    }
                } else {
                    // Onboarding is queued with dismissing allowed.
                    MessageDispatcher.instance.enqueue(new VoiceIntroOnboardingAction(true), false);
                }
                return;
            }

            ConnectionManager conman = ConnectionManager.INSTANCE;
            ConnectionManager.LoginState loginState = conman.getLoginState();
            if (loginState != ConnectionManager.LoginState.LOGGED_IN) {
                conman.reportSocketFailure(CommandSender.ResponseMode.ALERT, true);
                return;
            }

            String fileId = voiceNote.fileId;
            Intrinsics.checkNotNull(fileId);
            RecordingManager manager = RecordingManager.INSTANCE;
            boolean isPending = manager.isPending(fileId);

            // A pending download only gets playOnLoad set; no second download starts for the same
            // file id.
            if (isPending) {
                playOnLoad = true;
            } else {
                playOnLoad = true;

                String fileHash = voiceNote.hash;
                Intrinsics.checkNotNull(fileHash);
                FileSink sink = audioSource;

                // The handler posts its update to the clicked view, so the card changes on the UI
                // thread.
                VoiceIntroUpdateHandler callback = new VoiceIntroUpdateHandler(view, VoiceIntroCard.this, voiceNote);

                WeakListenerForwarder forwarder = new WeakListenerForwarder(fileId, fileHash, sink, callback);

                manager.restoreRecording(forwarder, profile.jid);
            }

            // Both the pending and the new-download paths notify these two properties.
            notifyPropertyChanged(12);
            notifyPropertyChanged(3);
        }
    }
}
