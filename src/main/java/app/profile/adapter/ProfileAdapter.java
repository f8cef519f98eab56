/*
 * RecyclerView adapter that shows a profile as a list of binders built once in the constructor.
 * The list holds a card when the image id is non-blank, one header card per album image, and an
 * about section when any descriptive field is set. It also listens for voice note playback and
 * connection changes. Each playback callback acts only when the note equals the profile's own
 * voice note, updating the first binder's state when that state is a VoiceIntroCard. View types 1
 * to 3 choose which layout binding is inflated.
 */
package app.profile.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.AlbumImage;
import app.chat.BaseProfile;
import app.chat.FileSink;
import app.chat.VoiceNoteManager;
import app.connection.ConnectionManager;
import app.fragment.StatefulViewHolder;
import app.ui.databinding.ItemMatchAlbumImageBinding;
import app.ui.databinding.ProfileBioBindingBase;
import app.ui.databinding.ProfileImageBindingBase;
import app.voice.VoiceNote;

import androidx.databinding.BaseObservable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class ProfileAdapter<T extends BaseProfile> extends RecyclerView.Adapter<StatefulViewHolder> implements VoiceNoteManager.PlaybackListener, ConnectionManager.ConnectionListener {
    public final T profile;
    public final CharSequence title;
    public final ProfileEventListener listener;
    public final FileSink player;
    public final boolean expanded;
    public final ProfileSelectionListener moreListener;
    public final List<ItemBinder<T, ?>> items;
    /**
     * Mask bits 4, 8, 16 and 32 replace the listener, voice note callback, expand flag and
     * selection listener with null or false. For example, mask 12 drops the listener and the
     * callback but keeps the other two.
     */
    public ProfileAdapter(T profile, CharSequence profileName, ProfileEventListener profileEventListener, FileSink voiceNoteCallback, boolean expandAboutSection, ProfileSelectionListener profileSelectionListener, int mask) {
        super();
        Intrinsics.checkNotNullParameter(profile, "profile");
        profileEventListener = (mask & 4) != 0 ? null : profileEventListener;
        voiceNoteCallback = (mask & 8) != 0 ? null : voiceNoteCallback;
        expandAboutSection = (mask & 16) != 0 ? false : expandAboutSection;
        profileSelectionListener = (mask & 32) != 0 ? null : profileSelectionListener;
        this.profile = profile;
        this.title = profileName;
        this.listener = profileEventListener;
        this.player = voiceNoteCallback;
        this.expanded = expandAboutSection;
        this.moreListener = profileSelectionListener;
        List<ItemBinder<T, ?>> itemsList = new ArrayList<>();
        String imageId = profile.imageId;
        // Whitespace-only ids count as absent, so no card is added for them.
        if (imageId != null && !StringsKt.isBlank(imageId)) {
            itemsList.add(new ProfileCardBinder(this));
        }
        if (profile.albumImages != null && !profile.albumImages.isEmpty()) {
            // The index serves only the overflow guard; each album image gets its own header card,
            // in list order.
            int index = 0;
            for (AlbumImage item : profile.albumImages) {
                final int current = index;
                index++;
                if (current < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                itemsList.add(new ProfileHeaderCardBinder(item, this));
            }
        }
        // && binds tighter than ||, so the "0" test applies only to lookingForStatus. For example,
        // a profile whose only set field is lookingForStatus = "0" gets no about section, while
        // any other non-empty field adds one.
        if (!TextUtils.isEmpty(profile.bio) || !TextUtils.isEmpty(profile.jobTitle) || !TextUtils.isEmpty(profile.jobName) || !TextUtils.isEmpty(profile.education) || !TextUtils.isEmpty(profile.graduationYear) || !TextUtils.isEmpty(profile.location) || !TextUtils.isEmpty(profile.hometown) || !TextUtils.isEmpty(profile.lookingForStatus) && !Intrinsics.areEqual("0", profile.lookingForStatus)) {
            itemsList.add(new ProfileAboutBinder());
        }
        // Positions are fixed from here on, because no method of this adapter changes the list.
        items = CollectionsKt.toList(itemsList);
    }

    @Override
    public void onPlaybackStarted(VoiceNote voiceNote) {
        Intrinsics.checkNotNullParameter(voiceNote, "voiceNote");
        VoiceNote profileVoiceNote = profile.voiceNote;
        if (profileVoiceNote == null || !Intrinsics.areEqual(profileVoiceNote, voiceNote)) {
            return;
        }

        VoiceIntroCard voiceCard;

        // Only the first binder is consulted, and it is used only when its state is a
        // VoiceIntroCard.
        ItemBinder<T, ?> binder = items.get(0);
        BaseObservable state;
        state = binder.getState();
        if (state instanceof VoiceIntroCard) {
            voiceCard = (VoiceIntroCard) state;
        } else {
            voiceCard = null;
        }
        if (voiceCard != null) {
            Long duration = voiceNote.durationMillis;
            Intrinsics.checkNotNull(duration);
            // On start, the card briefly shows the full duration; 300 ms later, on the main
            // thread, it is reset to 0 and property 4 is refreshed.
            voiceCard.setPlaybackPosition(duration);
            VoiceIntroCard finalVoiceCard = voiceCard;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                finalVoiceCard.setPlaybackPosition(0L);
                finalVoiceCard.notifyPropertyChanged(4);
            }, 300L);
        }
    }
    @Override
    public void onPlaybackCompleted(VoiceNote voiceNote) { VoiceIntroCard voiceIntroCard;
        ItemBinder<T, ?> binder;
        BaseObservable state;
        Intrinsics.checkNotNullParameter(voiceNote, "voiceNote");
        VoiceNote profileVoiceNote = profile.voiceNote;
        if (profileVoiceNote == null || !Intrinsics.areEqual(profileVoiceNote, voiceNote)) {
            return;
        }
        // Completion refreshes property 4 of the card (stopPlayback has already reported position
        // 0) and reports the end.
        binder = items.get(0);

        state = binder.getState();
        if (state instanceof VoiceIntroCard) {
            voiceIntroCard = (VoiceIntroCard) state;
        } else {
            voiceIntroCard = null;
        }
        if (voiceIntroCard != null) {
            voiceIntroCard.notifyPropertyChanged(4);
        }
        // The listener receives the full duration as the position, with the finished flag true.
        ProfileEventListener profileEventListener = listener;
        if (profileEventListener != null) {
            Long duration = voiceNote.durationMillis;
            Intrinsics.checkNotNull(duration);
            profileEventListener.onProfileEvent(profile, voiceNote, duration, true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }
    @Override
    public void onPlaybackProgress(VoiceNote voiceNote, long progressMs) {
        ItemBinder<T, ?> binder;
        BaseObservable state;
        VoiceIntroCard intro;
        Intrinsics.checkNotNullParameter(voiceNote, "voiceNote");
        VoiceNote profileVoiceNote = profile.voiceNote;
        if (profileVoiceNote == null || !Intrinsics.areEqual(profileVoiceNote, voiceNote)) {
            return;
        }
        binder = items.get(0);

        state = binder.getState();
        if (state instanceof VoiceIntroCard) {
            intro = (VoiceIntroCard) state;
        } else {
            intro = null;
        }
        if (intro != null) {
            // Progress writes the field directly and refreshes property 16, whereas start goes
            // through setPlaybackPosition.
            intro.playbackPosition = progressMs;
            intro.notifyPropertyChanged(16);
        }
        ProfileEventListener profileEventListener = listener;

        if (profileEventListener != null) {
            Long duration = voiceNote.durationMillis;
            Intrinsics.checkNotNull(duration);
            // The finished flag is true only when progress equals the duration exactly; for
            // example, 4999 of 5000 ms reports false.
            profileEventListener.onProfileEvent(profile, voiceNote, progressMs, progressMs == duration.longValue());
        }
    }

    /**
     * Left empty; of the connection callbacks, only onApplicationStateChange reacts.
     */
    @Override
    public void onSocketSendFailed() {
    }
    @Override
    public void onBindViewHolder(StatefulViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        items.get(position).bindViewHolder(holder, position, profile);
    }
    /**
     * Unlike the playback callbacks, this tests the binder itself rather than its state against
     * VoiceIntroCard, and it returns early on an empty list.
     */
    @Override
    public void onApplicationStateChange(ConnectionManager.ConnectionState applicationState, ConnectionManager.LoginState loginState) {
        Object binder;
        VoiceIntroCard stateIntro;
        if (items.isEmpty()) {
            return;
        }
        binder = items.get(0);

        if (binder instanceof VoiceIntroCard) {
            stateIntro = (VoiceIntroCard) binder;
        } else {
            stateIntro = null;
        }
        if (stateIntro != null) {
            stateIntro.syncVoiceIntro();
        }
    }
    @Override
    public StatefulViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding viewDataBinding = null;
        // Type 1 inflates the image layout, 2 the bio layout and 3 the album image layout. Any
        // other type leaves the binding null, so the following check throws.
        switch (viewType) {
            case 1:
                viewDataBinding = ProfileImageBindingBase.inflate(inflater, parent, false);
                break;
            case 2:
                viewDataBinding = ProfileBioBindingBase.inflate(inflater, parent, false);
                break;
            case 3:
                viewDataBinding = ItemMatchAlbumImageBinding.inflate(inflater, parent, false);
        }
        Intrinsics.checkNotNull(viewDataBinding);
        return new StatefulViewHolder(viewDataBinding);
    }
    @Override
    public void onPlaybackPaused(VoiceNote voiceNote) {
        ItemBinder<T, ?> binder;
        BaseObservable state;
        VoiceIntroCard intro;
        Intrinsics.checkNotNullParameter(voiceNote, "voiceNote");
        VoiceNote profileVoiceNote = profile.voiceNote;
        if (profileVoiceNote == null || !Intrinsics.areEqual(profileVoiceNote, voiceNote)) {
            return;
        }
        binder = items.get(0);
        state = binder.getState();
        if (state instanceof VoiceIntroCard) {
            intro = (VoiceIntroCard) state;
        } else {
            intro = null;
        }

        if (intro != null) {
            intro.notifyPropertyChanged(4);
        }
    }

    @Override
    public void onConnectionStateChange(ConnectionManager.ConnectionState socketState, ConnectionManager.LoginState state) {
    }


}
