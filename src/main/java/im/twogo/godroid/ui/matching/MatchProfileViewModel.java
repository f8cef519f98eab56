package im.twogo.godroid.ui.matching;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.MatchProfile;
import app.chat.PairListener;
import app.facebook.albums.FileTransfer;
import app.fragment.PositionListener;
import app.matching.ui.MatchTabType;
import app.profile.adapter.ItemBinder;
import app.profile.adapter.ProfileActionListener;
import app.profile.adapter.ProfileAdapter;
import app.profile.adapter.ProfileCardBinder;
import app.profile.adapter.ProfileEventListener;
import app.profile.adapter.ProfileHeaderCardBinder;
import app.profile.adapter.ProfileSelectionListener;
import app.voice.VoiceNote;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Model of one card of the swipe stack: the profile's pages (cover image, album images, about
 * section) in the card's vertical pager, the page shown, and the share of the profile. The top
 * card is active: it hints once that there are more pages below.
 */
public final class MatchProfileViewModel extends BaseObservable implements LifecycleObserver, PairListener, PositionListener {
    public final MatchProfile profile;
    public final Context context;
    public final ProfileActionListener actionListener;
    public final ProfileAdapter<MatchProfile> adapter;
    public final ViewPager2.OnPageChangeCallback pageCallback;
    /**
     * The card's pager, set by the card adapter when the card is bound.
     */
    public ViewPager2 viewPager;
    public ValueAnimator animator;
    /**
     * Bound as field 9: the binding moves the pager to this page.
     */
    public int currentPage;
    /**
     * Bound as fields 18 and 19: true from the share request until its link arrives, while the
     * share button is hidden and the progress shows.
     */
    public boolean shareReady;
    public boolean active;

    public MatchProfileViewModel(MatchProfile profile, Context context, final ViewPager2.OnPageChangeCallback pageChangeCallback, ProfileActionListener actionListener, ProfileEventListener eventListener, ProfileSelectionListener selectionListener) {
        this.profile = profile;
        this.context = context;
        this.actionListener = actionListener;
        // As on the profile screen, a voice intro without a local file gets a transfer that
        // downloads it.
        VoiceNote voiceNote = profile.voiceNote;
        FileTransfer fileTransfer = null;
        if (voiceNote != null && (voiceNote.filePath == null || StringsKt.isBlank(voiceNote.filePath))
                && voiceNote.fileId != null && !StringsKt.isBlank(voiceNote.fileId)
                && voiceNote.hash != null && !StringsKt.isBlank(voiceNote.hash)) {
            fileTransfer = new FileTransfer(profile.jid, voiceNote.fileId, voiceNote.hash);
        }
        this.adapter = new ProfileAdapter<>(profile, profile.distance, eventListener, fileTransfer, false, selectionListener, 0);
        this.pageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                reportPage(position);
                pageChangeCallback.onPageSelected(position);
            }
        };
    }

    /**
     * Tells the action listener which image the card shows, so a swipe reports the tab and image
     * it was made on. The about page shows no image and reports nothing.
     */
    public final void reportPage(int position) {
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        ItemBinder<MatchProfile, ?> item = adapter.items.get(position);
        if (item instanceof ProfileCardBinder) {
            actionListener.onProfileAction(profile, MatchTabType.PROFILE, profile.imageId);
        } else if (item instanceof ProfileHeaderCardBinder) {
            actionListener.onProfileAction(profile, MatchTabType.ALBUM, ((ProfileHeaderCardBinder) item).dataSource.imageId);
        }
    }

    public final void selectPage(int page) {
        currentPage = page;
        notifyPropertyChanged(9);
    }

    /**
     * The card on top is active; a card that leaves the top stops its hint.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (active) {
            reportPage(currentPage);
        } else if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * On the first page of an active card with more pages, drags the pager a sixth of its height
     * toward the next page and back, without selecting it.
     */
    public final void startAutoScroll() {
        final ViewPager2 pager = viewPager;
        if (!active || pager == null || currentPage != 0 || adapter.getItemCount() < 2
                || animator != null && animator.isRunning()) {
            return;
        }
        Intrinsics.stringPlus("startAutoScroll: ", profile.displayName);
        animator = ValueAnimator.ofInt(0, pager.getHeight() / 6, 0);
        animator.setStartDelay(1000L);
        animator.setDuration(800L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int dragged;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A drag the user already started wins over the hint.
                if (!pager.isFakeDragging() && !pager.beginFakeDrag()) {
                    return;
                }
                int value = (Integer) animation.getAnimatedValue();
                // Negative offsets move the content up, toward the next page.
                pager.fakeDragBy(dragged - value);
                dragged = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
            }
        });
        animator.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        setActive(false);
    }

    /**
     * Main tab changes: away from the matching tab (0) the card stops its hint.
     */
    @Override
    public void onPosition(int position) {
        if (position != 0) {
            setActive(false);
        }
    }

    /**
     * The share link of campaign "1". Every bound card listens, so only the card whose share is
     * under way takes it and offers it to the apps that share text.
     */
    @Override
    public void deliver(String key, String link) {
        if (!shareReady) {
            return;
        }
        setShareReady(false);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public final void setShareReady(boolean shareReady) {
        this.shareReady = shareReady;
        notifyPropertyChanged(19);
        notifyPropertyChanged(18);
    }

    /**
     * The share request was sent; the card waits for its link.
     */
    public static final void onShareSucceeded(MatchProfileViewModel viewModel, int requestId, Function0 callback) {
        viewModel.setShareReady(true);
    }

    /**
     * The share request could not be sent.
     */
    public static final void onShareFailed(Function0 callback) {
        callback.invoke();
    }
}
