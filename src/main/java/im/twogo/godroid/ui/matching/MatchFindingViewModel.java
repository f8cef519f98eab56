/*
 * Drives a swipeable stack of match profile cards. It registers with the SwipeRepository singleton
 * as profile, match and loading listener, asks it to reload swipes, and gets finished lists
 * through onLoaderFinished, which stores copies in profiles and submits them to the card adapter.
 * Each swipe in cardListener turns the direction into a vote, adds any recorded tab, source and
 * intro playback details, sends it through the repository, and then either reloads when the stack
 * runs out or auto-plays the next card's voice intro. isHidden and isLoading decide whether cards
 * and tooltips show, and refreshCards pushes their changes to the binding, while initBinding
 * rebuilds the layout manager and adapter and restores the position that onShow saved.
 */
package im.twogo.godroid.ui.matching;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.Direction;

import app.matching.ui.MatchCardAdapter;
import app.matching.ui.MatchFoundFactory;
import app.matching.ui.MatchTabType;
import app.matching.ui.ProfileItemKey;

import im.twogo.godroid.ui.common.FragmentViewModel;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import app.loader.DefaultLoader;
import app.loader.Loader;
import app.loader.LoaderManager;

import app.chat.BaseProfile;
import app.chat.LoadingView;
import app.chat.MatchProfile;
import app.chat.ResultListener;
import app.chat.StatusListener;
import app.chat.SwipeRepository;
import app.chat.VoiceNoteManager;
import app.chat.VoteType;

import app.voice.VoiceNote;

import app.core2.AppPrefs;

public final class MatchFindingViewModel
        extends FragmentViewModel<Fragment>
        implements LoaderManager.LoaderCallbacks, StatusListener, ResultListener, LoadingView {
    /**
     * Guards swipe handling, load requests, getSwipeState, loader results and the voice note
     * callback; isHidden and isLoading are volatile because onStatusChanged reads and writes them
     * without holding it.
     */
    public final Object lock = new Object();
    public volatile boolean isHidden;
    public volatile boolean isLoading;
    /**
     * Set true only when a loader result of an accepted callback type arrives, and never reset
     * here.
     */
    public boolean profilesLoaded;

    public CardStackLayoutManager cardStackLayoutManager;
    public MatchCardAdapter cardAdapter;
    /**
     * Holds copy() results of the last accepted loader list and stays null until the first one; it
     * is indexed by the layout manager's top position.
     */
    public List<MatchProfile> profiles;
    /**
     * Filled by the adapter's tab callback and removed when that profile is swiped, so each
     * recorded tab type and call source goes out with at most one swipe.
     */
    public Map<BaseProfile, Pair<MatchTabType, String>> swipeDetails =
            new LinkedHashMap<>();
    /**
     * Maps a profile to the elapsed intro time and whether that time came from a voice note; the
     * entry is removed and consumed when the profile is swiped with a vote.
     */
    public Map<BaseProfile, Pair<Long, Boolean>> introStates =
            new LinkedHashMap<>();

    /**
     * Top position saved by onShow, reapplied by initBinding once a new layout manager exists.
     */
    public Integer savedPosition;
    /**
     * Recorded on every swipe, including Bottom or null swipes that send no vote.
     */
    public Direction lastSwipeDirection;

    public final CardStackListener cardListener = new CardStackListener() {
        @Override
        public void onCardAppeared(View view, int position) {
        }

        @Override
        public void onCardCanceled() {
        }

        @Override
        public void onCardSwiped(Direction direction) {
            synchronized (lock) {
                lastSwipeDirection = direction;

                if (cardStackLayoutManager == null) {
                    return;
                }
                // The top position already points at the next card, so the swiped card is read at
                // position - 1; swiping the first card gives top 1 and adapter index 0.
                int position = cardStackLayoutManager.getTopPosition();
                MatchProfile matchProfile = cardAdapter == null ? null
                        : cardAdapter.getMatchProfile(position - 1);
                if (matchProfile == null) {
                    return;
                }

                VoteType vote;
                if (direction == null) {
                    vote = null;
                } else {
                    // Left dislikes, Right likes, Top super likes and Bottom votes nothing; a left
                    // or right swipe made while its tooltip is visible also clears that tooltip's
                    // pref and refreshes the tooltip bindings.
                    switch (direction) {
                        case Left:
                            if (getSwipeLeftTooltipVisibility() == View.VISIBLE) {
                                AppPrefs.putBoolean("show_swipe_left_tooltip",
                                        false);
                                refreshTooltips();
                            }
                            vote = VoteType.DISLIKE;
                            break;
                        case Right:
                            if (getSwipeRightTooltipVisibility()
                                    == View.VISIBLE) {
                                AppPrefs.putBoolean("show_swipe_right_tooltip",
                                        false);
                                refreshTooltips();
                            }
                            vote = VoteType.LIKE;
                            break;
                        case Top:
                            vote = VoteType.SUPER_LIKE;
                            break;
                        case Bottom:
                            vote = null;
                            break;
                        default:
                            // Thrown for any direction not matched above.
                            throw new NoWhenBranchMatchedException();
                    }
                }
                // Bottom and null swipes stop here, so nothing is sent and the profile's intro and
                // tab entries stay in place.
                if (vote == null) {
                    return;
                }

                // A voice-note intro state reports the note's full durationMillis, anything else
                // the recorded elapsed value, and a missing state or null value gives 0; for
                // example (4200, false) sends 4200, while (4200, true) with a 15000 ms note sends
                // 15000.
                Pair<Long, Boolean> introState
                        = introStates.remove(matchProfile);
                long introDuration = 0;
                if (introState != null) {
                    Long value;

                    boolean isVoiceNote = introState.getSecond();
                    if (isVoiceNote) {
                        VoiceNote voiceNote = matchProfile.voiceNote;
                        value = voiceNote == null ? null
                                : voiceNote.durationMillis;
                    } else {
                        value = introState.getFirst();
                    }

                    if (value != null) {
                        introDuration = value;
                    }
                }
                Pair<MatchTabType, String> swipeDetail
                        = swipeDetails.remove(matchProfile);

                // Absent tab details or voice note fields are passed as null rather than skipping
                // the call.
                SwipeRepository.companion.getInstance().sendSwipe(matchProfile, vote,
                        swipeDetail == null ? null : swipeDetail.getFirst(),
                        swipeDetail == null ? null : swipeDetail.getSecond(),
                        matchProfile.voiceNote == null ? null
                                : matchProfile.voiceNote.fileId,
                        matchProfile.voiceNote == null ? null
                                : matchProfile.voiceNote.hash,
                        introDuration);

                MatchCardAdapter cardAdapter = MatchFindingViewModel.this.cardAdapter;
                Intrinsics.checkNotNull(cardAdapter);
                // The list is exhausted when the item count equals the new top position, e.g. 10
                // items and top position 10 after the last swipe; the adapter is then emptied and
                // a clearing load with a loading view is requested, unless one is already running.
                boolean isAtEndOfList
                        = cardAdapter.getItemCount() == cardStackLayoutManager.getTopPosition();
                if (isAtEndOfList && !isLoading) {
                    cardAdapter = MatchFindingViewModel.this.cardAdapter;
                    if (cardAdapter != null) {
                        cardAdapter.submitList(null);
                    }

                    loadProfiles(true, true);
                } else if (AppPrefs.getBoolean("auto_play_voice_intros", true)) {
                    // Fails if no loader result has ever been stored in profiles.
                    Intrinsics.checkNotNull(profiles);
                    if (position <= profiles.size() - 1) {
                        VoiceNote voiceNote = profiles.get(position).voiceNote;
                        if (voiceNote != null && voiceNote.filePath != null
                                && Intrinsics.areEqual(
                                        profiles.get(position).voiceIntroCanPlay,
                                        Boolean.TRUE)
                                && !VoiceNoteManager.INSTANCE
                                        .isPlaying(voiceNote)) {
                            VoiceNoteManager.INSTANCE.play(voiceNote);
                        }
                    }
                }

                // After every swipe each bound item re-checks whether it is now the top card.
                cardAdapter = MatchFindingViewModel.this.cardAdapter;
                if (cardAdapter != null) {
                    for (ProfileItemKey profileItemKey
                            : cardAdapter.boundItems) {
                        profileItemKey.checkOnTop();
                    }
                }
            }
        }

        @Override
        public void onCardDragging(Direction direction, float ratio) {
        }

        @Override
        public void onCardDisappeared(View view, int position) {
        }

        @Override
        public void onCardRewound() {
        }
    };

    /**
     * Registers as the repository's match, profile and loading listener, then applies its current
     * blocked state: isHidden starts false, so a blocked repository at once hides the cards, ends
     * loading and requests a load, while an unblocked one changes nothing.
     */
    public MatchFindingViewModel(Fragment fragment) {
        super(fragment);

        SwipeRepository.companion.getInstance().matchListener = this;
        SwipeRepository.Companion companion2 = SwipeRepository.companion;
        SwipeRepository swipeRepository = companion2.getInstance();
        onStatusChanged(swipeRepository.isSwipeBlocked());
        swipeRepository.profileListener = this;
        companion2.getInstance().loadingView = this;

        fragment.getLifecycle().addObserver(this);
    }

    /**
     * A clearing request is always forwarded to reloadSwipes; a non-clearing one is dropped while
     * a load is in progress, and both flags pass through unchanged.
     */
    public final void loadProfiles(boolean clearCurrentItems, boolean showLoading) {
        synchronized (lock) {
            if (clearCurrentItems || !isLoading) {
                SwipeRepository.companion.getInstance().reloadSwipes(
                        clearCurrentItems,
                        showLoading);
            } else {
                String message = "Ignoring load attempt: " + !isLoading;
            }
        }
    }

    /**
     * Returns VISIBLE only when an adapter exists with a non-null, non-empty current list and the
     * view model is neither hidden nor loading; every other case, including a missing adapter,
     * gives INVISIBLE.
     */
    public final int getSwipeState() {
        synchronized (lock) {
            Integer value;
            if (cardAdapter == null) {
                value = null;
            } else {
                Collection<MatchProfile> currentList
                        = cardAdapter.getCurrentList();
                value = currentList == null ? null
                        : currentList.isEmpty() || isHidden || isLoading
                                ? View.INVISIBLE : View.VISIBLE;
            }
            if (value != null) {
                return value;
            }
            return View.INVISIBLE;
        }
    }

    /**
     * Tooltips show one at a time in the order up, right, left: each is GONE when the cards are
     * not visible, when its pref has been cleared, or when an earlier one is visible; with all
     * prefs at their default true, only the up tooltip shows until its pref is cleared.
     */
    public final int getSwipeLeftTooltipVisibility() {
        if (getSwipeState() != View.VISIBLE
                || !AppPrefs.getBoolean("show_swipe_left_tooltip", true)
                || getSwipeRightTooltipVisibility() == View.VISIBLE
                || getSwipeUpTooltipVisibility() == View.VISIBLE) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    public final int getSwipeRightTooltipVisibility() {
        if (getSwipeState() != View.VISIBLE
                || !AppPrefs.getBoolean("show_swipe_right_tooltip", true)
                || getSwipeUpTooltipVisibility() == View.VISIBLE) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    public final int getSwipeUpTooltipVisibility() {
        if (getSwipeState() != View.VISIBLE
                || !AppPrefs.getBoolean("show_swipe_up_tooltip", true)) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * Called after any change to isHidden, isLoading or the card list so the binding re-reads the
     * card properties and then the tooltip properties.
     */
    public final void refreshCards() {
        // binding property ids of the card views
        notifyPropertyChanged(6);
        notifyPropertyChanged(15);
        notifyPropertyChanged(14);
        notifyPropertyChanged(11);
        refreshTooltips();
    }

    private void refreshTooltips() {
        // binding property ids of the tooltips
        notifyPropertyChanged(23);
        notifyPropertyChanged(22);
        notifyPropertyChanged(21);
    }

    /**
     * A repeated value is ignored; any real change requests a non-clearing load and refreshes the
     * bindings.
     */
    @Override
    public void onStatusChanged(boolean isHidden) {
        String message = "isHidden setter: " + this.isHidden;
        if (this.isHidden == isHidden) {
            return;
        }

        this.isHidden = isHidden;
        // Hiding also ends any loading state, so the cards stay hidden rather than waiting on a
        // load.
        if (this.isHidden) {
            isLoading = false;
        }
        loadProfiles(false, false);
        refreshCards();
    }

    /**
     * Only a new match opens the match-found screen, built from MatchFoundFactory in a frame
     * layout without an action bar; this needs an attached fragment with a context.
     */
    @Override
    public void onResult(MatchProfile matchProfile, boolean isNewMatch) {
        String message
                = "onMatchCreated: " + matchProfile.jid + ", " + isNewMatch;

        if (isNewMatch) {
            ViewModelActivity.Companion companion
                    = ViewModelActivity.Companion;
            Fragment fragment = this.fragment;
            Intrinsics.checkNotNull(fragment);
            Context context = fragment.getContext();
            Intrinsics.checkNotNull(context);
            Intent intent = companion.createIntent(context,
                    new MatchFoundFactory(matchProfile),
                    ViewModelActivity.noActionBarTheme,
                    R.layout.activity_frame, ViewModelActivity.emptyCallback,
                    null);
            // Single-top reuses a match-found activity already on top of the stack instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Fragment fragment2 = this.fragment;
            if (fragment2 != null) {
                fragment2.startActivity(intent);
            }
        }
    }

    /**
     * The flag is changed under the lock, while the binding refresh runs after the lock is
     * released.
     */
    @Override
    public void hideLoading() {
        synchronized (lock) {
            isLoading = false;
        }
        refreshCards();
    }

    @Override
    public void setLoading(boolean showEmptyView) {
        synchronized (lock) {
            isLoading = showEmptyView;
        }
        refreshCards();
    }

    /**
     * Each loader reports back to this view model through DefaultLoader.
     */
    @Override
    public Loader<List<?>> onCreateLoader(int id) {
        return new DefaultLoader(id, this);
    }

    @Override
    public void onLoaderFinished(
            int id,
            Object data,
            int callbackType) {
        // Null data clears the adapter and refreshes; non-null data ends loading, and only
        // callback types 1, 2 and 5 replace the cards.
        List<MatchProfile> swipes = (List<MatchProfile>) data;

        synchronized (lock) {
            String message = "onLoaderFinish: " + id + ", " + swipes + ", "
                    + callbackType;
            Unit unit;
            if (swipes == null) {
                unit = null;
            } else {
                isLoading = false;
                // other callback types keep the current cards
                if (callbackType != 1 && callbackType != 2 && callbackType != 5) {
                    unit = Unit.INSTANCE;
                } else {
                    // Non-accepted callback types set unit here, so neither the cards nor the
                    // bindings are refreshed for them.
                    profilesLoaded = true;

                    int index = 0;
                    // profiles holds copy() results rather than the loader's own objects, and the
                    // voice note callback later sets fields on these entries.
                    List<MatchProfile> items = new ArrayList<>(swipes.size());
                    while (index < swipes.size()) {
                        items.add(swipes.get(index).copy());
                        ++index;
                    }
                    this.profiles = items;

                    MatchCardAdapter cardAdapter = MatchFindingViewModel.this.cardAdapter;
                    if (cardAdapter != null) {
                        // Passed as submitList's completion callback; it refreshes the bindings
                        // and auto-plays the first profile's intro under the same pref, file path
                        // and not-playing checks as a swipe, but here voiceIntroCanPlay must be
                        // non-null.
                        Runnable runnable = () -> {
                            refreshCards();
                            if (AppPrefs.getBoolean("auto_play_voice_intros", true)
                                    && profiles != null
                                    && !profiles.isEmpty()) {
                                VoiceNote voiceNote = profiles.get(0).voiceNote;
                                if (voiceNote != null && voiceNote.filePath != null) {
                                    VoiceNoteManager voiceNoteManager = VoiceNoteManager.INSTANCE;
                                    if (!voiceNoteManager.isPlaying(voiceNote)) {
                                        Boolean voiceIntroCanPlay
                                                = profiles.get(0).voiceIntroCanPlay;
                                        Intrinsics.checkNotNull(voiceIntroCanPlay);
                                        if (voiceIntroCanPlay) {
                                            voiceNoteManager.play(voiceNote);
                                        }
                                    }
                                }
                            }
                        };
                        cardAdapter.submitList(items, runnable);
                        unit = Unit.INSTANCE;
                    } else {
                        unit = null;
                    }
                }
            }
            // unit is null when the data was null or no adapter existed, and both cases empty any
            // adapter and refresh the bindings.
            if (unit == null) {
                MatchCardAdapter cardAdapter = this.cardAdapter;
                if (cardAdapter != null) {
                    cardAdapter.submitList(null);
                }
                refreshCards();
            }
        }
    }

    /**
     * Does nothing without a fragment; otherwise it builds a layout manager showing two cards,
     * with no vertical scrolling and an overshoot overlay interpolator, and an adapter wired to
     * the four callbacks below.
     */
    @Override
    public void initBinding() {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            this.cardStackLayoutManager
                    = new CardStackLayoutManager(fragment.getContext(),
                            this.cardListener);
            CardStackLayoutManager cardStackLayoutManager = this.cardStackLayoutManager;
            if (cardStackLayoutManager != null) {
                cardStackLayoutManager.setVisibleCount(2);
            }
            cardStackLayoutManager = this.cardStackLayoutManager;
            if (cardStackLayoutManager != null) {
                cardStackLayoutManager.setCanScrollVertical(false);
            }
            cardStackLayoutManager = this.cardStackLayoutManager;
            if (cardStackLayoutManager != null) {
                cardStackLayoutManager.setOverlayInterpolator(new OvershootInterpolator());
            }

            this.cardAdapter = new MatchCardAdapter(fragment,
                    new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);

                            // Selecting any page after the first retires the swipe-up tooltip for
                            // good and refreshes the tooltip bindings.
                            if (position > 0) {
                                AppPrefs.putBoolean(
                                        "show_swipe_up_tooltip",
                                        false);
                                refreshTooltips();
                            }
                        }
                    },
                    (BaseProfile profile, MatchTabType tabType,
                            String callSource) -> {
                        // Stores the tab type and call source reported for a profile so its swipe
                        // can send them.
                        swipeDetails.put(profile,
                                new Pair<>(tabType, callSource));
                    },
                    (BaseProfile profile, VoiceNote voiceNote,
                            long elapsed, boolean isVoiceNote) -> {
                        Pair<Long, Boolean> introState
                                = introStates.get(profile);
                        // Once a voice-note state is stored for a profile, later reports are
                        // ignored until a swipe removes it; non-voice states keep being
                        // overwritten with the latest elapsed time.
                        if (introState == null || !introState.getSecond()) {
                            introStates.put(profile,
                                    new Pair<>(elapsed, isVoiceNote));
                        }
                    },
                    (BaseProfile profile, VoiceNote voiceNote) -> {
                        // When a profile's voice note arrives, the equal entry in profiles gets
                        // it, and the note plays only if that profile is the current top card.
                        synchronized (lock) {
                            if (profiles == null) {
                                return;
                            }
                            CardStackLayoutManager layoutManager = this.cardStackLayoutManager;
                            if (layoutManager == null) {
                                return;
                            }

                            Iterator iterator
                                    = profiles.iterator();
                            BaseProfile baseProfile;
                            // Stops on the first element equal to profile, or leaves baseProfile
                            // null when none matches.
                            do {
                                if (!iterator.hasNext()) {
                                    baseProfile = null;
                                    break;
                                }
                                baseProfile = (BaseProfile)iterator.next();
                            } while (!Intrinsics.areEqual(baseProfile, profile));

                            if (baseProfile != null) {
                                baseProfile.voiceNote = voiceNote;
                            }
                            // Only the top card plays; a top position at or past the end, e.g. 3
                            // with three profiles, returns here.
                            if (layoutManager.getTopPosition() >= profiles.size()
                                    || !Intrinsics.areEqual(
                                    profile,
                                    profiles.get(layoutManager.getTopPosition()))) {
                                return;
                            }
                            // The adapter's profile is cast to MatchProfile, and its
                            // voiceIntroCanPlay must be non-null.
                            Boolean voiceIntroCanPlay = ((MatchProfile)profile).voiceIntroCanPlay;
                            Intrinsics.checkNotNull(voiceIntroCanPlay);
                            if (voiceIntroCanPlay
                                    && !VoiceNoteManager.INSTANCE
                                            .isPlaying(voiceNote)
                                    && AppPrefs.getBoolean("auto_play_voice_intros",
                                            true)) {
                                VoiceNoteManager.INSTANCE.play(voiceNote);
                            }
                        }
                    });
            MatchCardAdapter cardAdapter = this.cardAdapter;
            if (cardAdapter != null) {
                // Re-shows the stored profiles, which may be null before any load.
                cardAdapter.submitList(this.profiles);
            }

            // Restores the position saved by onShow so the rebuilt stack opens on the same card.
            Integer number = this.savedPosition;
            if (number != null) {
                int savedPosition = number.intValue();
                cardStackLayoutManager = this.cardStackLayoutManager;
                if (cardStackLayoutManager != null) {
                    cardStackLayoutManager.setTopPosition(savedPosition);
                }
            }
        }
    }

    @Override
    public void detachFragment() {
        SwipeRepository.companion.getInstance().profileListener = null;
        SwipeRepository.companion.getInstance().matchListener = null;
        SwipeRepository.companion.getInstance().loadingView = null;
        SwipeRepository.companion.getInstance().unregisterCallbacks(1);
        this.fragment = null;
    }

    @Override
    public void onShow() {
        Integer number;
        if (this.cardStackLayoutManager == null) {
            number = null;
        } else {
            CardStackLayoutManager cardStackLayoutManager = this.cardStackLayoutManager;
            number = Integer.valueOf(cardStackLayoutManager.getTopPosition());
        }

        this.savedPosition = number;
        this.cardStackLayoutManager = null;
        this.cardAdapter = null;
    }

    @Override
    public void onHide() {
        SwipeRepository.companion.getInstance().registerCallbacks(1, this);
        loadProfiles(false, false);
    }
}
