/*
 * Keeps the in-memory list of match profiles for swiping, guarded by lock, and moves swipes
 * between the UI, the local database and the server. Public entry points such as reloadSwipes,
 * sendSwipe, onSwipeConfirmed and onSwipeError only post work at priority 10 to
 * BackgroundExecutor. The static helpers then do the locked list and database updates and call
 * listeners back. A swipe is first saved by recordSwipe, then sendPendingSwipes turns every stored
 * swipe into a server command. Confirm and error paths later delete the stored swipe and remove or
 * restore the profile by jid. Login changes reset the loading flag or trigger a reload, and the
 * constructor schedules a task that resends stored swipes.
 */
package app.chat;

import android.database.Cursor;
import android.os.Bundle;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppUtils2;
import app.core2.InvalidUsernameException;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.GoAlertAction;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.location.LocationTracker;
import app.loader.LoaderManager;
import app.matching.ui.FrameActivityLauncher;
import app.matching.ui.MatchTabType;

import com.google.firebase.analytics.FirebaseAnalytics;

import im.twogo.gomatch.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public final class SwipeRepository extends LoaderManager<List<? extends MatchProfile>> {
    public static final Companion companion = new Companion();
    public static final SwipeRepository INSTANCE = new SwipeRepository();
    /**
     * Guards profiles and every database access to swipes and the discovery-hidden flag. Java
     * monitors are re-entrant, so recordSwipe can call sendPendingSwipes while it already holds
     * this lock.
     */
    public final Object lock = new Object();
    /**
     * One of three gates for remote fetches in fetchProfiles, next to location being enabled and
     * permission being granted. When it is false, the fetch returns without loading.
     */
    public volatile boolean allowed;
    /**
     * Null until a load or after clearModel. Swiped profiles stay in the list with hidden set
     * until removeSwipedProfile or RejectedSwipeAction removes them, and readers filter on hidden.
     */
    public List<MatchProfile> profiles;
    public StatusListener profileListener;
    public ResultListener matchListener;
    public LoadListener loadCallback;
    /**
     * Built once from ReloadTaskProvider and handed out by getPollRunnable. The task scheduled
     * after a database load therefore reloads profiles.
     */
    public final Lazy reloadTask$delegate = LazyKt.lazy(ReloadTaskProvider.INSTANCE);
    public ScheduledFuture<?> pollFuture;
    /**
     * Volatile so background tasks and the connection listener see each other's writes. While it
     * is true, fetchProfiles skips any load that is not quiet.
     */
    public volatile boolean loading;
    /**
     * Built once from PollTaskProvider. The constructor schedules it, so stored swipes are resent
     * once logged in.
     */
    public final Lazy pollTaskRunnable$delegate = LazyKt.lazy(PollTaskProvider.INSTANCE);
    public LoadingView loadingView;
    public boolean firstRun = true;
    public final Object stateLock = new Object();
    /**
     * Set by markReady when the discovery filters apply, and also by onPreferenceFailed, so true
     * alone does not mean the filters succeeded.
     */
    public volatile boolean ready;

    /**
     * Success callback built by notifyMatchState. It finds the first profile with the confirmed
     * jid and tells matchListener whether the swipe was a like. removeSwipedProfile invokes it
     * before removing that profile, which is why the lookup can still find it. With no matching
     * profile or no listener set, nothing happens.
     */
    public static final class MatchStateAction extends Lambda<Unit> implements Function0<Unit> {
        public final SwipeRepository $this_run;
        public final boolean $wasLike;
        public final Jid $jid;

        @Override
        public Unit invoke() {
            MatchProfile profile;
            List<MatchProfile> list = this.$this_run.profiles;
            if (list == null) {
                profile = null;
            } else {
                MatchProfile next = null;
                for (MatchProfile candidate : list) {
                    if (Intrinsics.areEqual(candidate.jid, this.$jid)) {
                        next = candidate;
                        break;
                    }
                }
                profile = next;
            }
            if (profile != null) {
                ResultListener resultListener = this.$this_run.matchListener;
                if (resultListener != null) {
                    resultListener.onResult(profile, this.$wasLike);
                }
            }
            return Unit.INSTANCE;
        }

        public MatchStateAction(SwipeRepository $this_run2, Jid $jid2, boolean $wasLike2) {
            super(0);
            this.$this_run = $this_run2;
            this.$jid = $jid2;
            this.$wasLike = $wasLike2;
        }
    }

    /**
     * Static accessor for the shared INSTANCE. It reads the field only when called, so being
     * declared before INSTANCE does no harm.
     */
    public static final class Companion {
        public final SwipeRepository getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Background body of reloadSwipes, run under lock. It acts only when logged in and discovery
     * is not hidden. It also needs either no visible profiles and no load in progress, or
     * quietLoad. allowLocation goes straight to a remote load; otherwise stored profiles are read
     * from the database first. Each remote path also needs location enabled, location permission
     * and allowed, or it returns with nothing changed.
     */
    public static final void fetchProfiles(SwipeRepository this$0, boolean quietLoad, boolean allowLocation) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        synchronized (this$0.lock) {
            Iterable<MatchProfile> allProfiles = this$0.profiles;
            Unit result = null;
            Collection<MatchProfile> visibleProfiles;
            if (allProfiles == null) {
                visibleProfiles = null;
            } else {
                visibleProfiles = new ArrayList<>();
                for (MatchProfile profile : allProfiles) {
                    if (!profile.hidden) {
                        visibleProfiles.add(profile);
                    }
                }
            }
            // True for a null list, an empty list, or a list where every profile is hidden. For
            // example, three profiles that were all swiped give an empty filtered list and true.
            boolean allShown = visibleProfiles == null || visibleProfiles.isEmpty();
            boolean locationEnabled = LocationTracker.INSTANCE.isLocationEnabled();
            boolean appHasPermission;
            try {
                // Checked before the login test. An InvalidUsernameException is handed to
                // AppUtils2 and ends the fetch with no state changed.
                appHasPermission = AppUtils2.hasLocationPermission();
            } catch (InvalidUsernameException e) {
                AppUtils2.handleInvalidUsername(e);
                return;
            }
            if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
                if (this$0.isSwipeBlocked()) {
                    return;
                }
                // && binds tighter than ||, so quietLoad alone lets the fetch go ahead even while
                // loading or with visible profiles.
                if (allShown && !this$0.loading || quietLoad) {
                    if (allowLocation) {
                        if (!locationEnabled || !appHasPermission || !this$0.allowed) {
                            boolean allowed = this$0.allowed;
                            return;
                        }
                        // Passes showLoading and hideLoading as the two callbacks of
                        // runWithFallback, so the loading flag and view follow that remote
                        // request.
                        EventLogger.runWithFallback("1", () -> showLoading(this$0), () -> hideLoading(this$0));
                    } else {
                        Cursor cursor = ChatDatabase.getSwipeProfiles();
                        new StringBuilder().append("Swipe Profiles Cursor: ").append(cursor).append(' ')
                                .append(cursor == null ? null : Integer.valueOf(cursor.getCount())).toString();
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    // The view is switched off at once because the rows are local,
                                    // while loading stays true until every row is copied.
                                    this$0.loading = true;
                                    LoadingView loadingView2 = this$0.loadingView;
                                    if (loadingView2 != null) {
                                        loadingView2.setLoading(false);
                                    }
                                    // Replaces the whole list, so earlier profiles and their
                                    // hidden flags are dropped. Each cursor row becomes one
                                    // MatchProfile.
                                    this$0.profiles = new ArrayList<>();
                                    do {
                                        List<MatchProfile> list = this$0.profiles;
                                        if (list != null) {
                                            list.add(MatchProfile.fromCursor(cursor));
                                        }
                                    } while (cursor.moveToNext());
                                    this$0.loading = false;
                                    LoadListener loadListener = this$0.loadCallback;
                                    if (loadListener != null) {
                                        loadListener.onLoadingFinished(this$0.profiles);
                                    }
                                    // Any earlier scheduled task is cancelled without interrupting
                                    // it, then the reload Runnable is scheduled 300000 ms (5
                                    // minutes) later, so only one such future is tracked.
                                    this$0.scheduleForceLoad(1, 5);
                                    ScheduledFuture<?> scheduledFuture = this$0.pollFuture;
                                    if (scheduledFuture != null) {
                                        scheduledFuture.cancel(false);
                                    }
                                    this$0.pollFuture = BackgroundExecutor.INSTANCE.schedule(this$0.getPollRunnable(), 300000L);
                                    // Set only when the cursor had at least one row. It stays null
                                    // for a null or empty cursor, which sends control to the
                                    // remote fallback below.
                                    result = Unit.INSTANCE;
                                }
                            } catch (Throwable th) {
                                // The cursor is closed on both the failing and the normal path.
                                // The failure is passed to closeFinally before being rethrown.
                                EventLogger.closeFinally(cursor, th);
                                throw th;
                            }
                            EventLogger.closeFinally(cursor, null);
                        }
                        // No stored profiles: fall back to a remote fetch
                        if (result == null) {
                            // Same location, permission and allowed gate as the allowLocation
                            // branch.
                            if (!locationEnabled || !appHasPermission || !this$0.allowed) {
                                boolean allowed = this$0.allowed;
                                return;
                            }
                            EventLogger.runWithFallback("1", () -> showLoadingWhenEmpty(this$0), () -> hideLoadingWhenEmpty(this$0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Failure callback of applyDiscoveryFilters. It hides the loading view and still sets ready.
     * It then calls setPollingEnabled(true), which stores discovery as hidden when it was not,
     * notifies profileListener with true and clears loading, so later fetches stop at
     * isSwipeBlocked.
     */
    public static final void onPreferenceFailed(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LoadingView loadingView2 = this$0.loadingView;
        if (loadingView2 != null) {
            loadingView2.hideLoading();
        }
        this$0.ready = true;
        this$0.setPollingEnabled(true);
    }

    public static final void showLoading(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.loading = true;
        LoadingView loadingView2 = this$0.loadingView;
        if (loadingView2 != null) {
            loadingView2.setLoading(true);
        }
    }

    /**
     * Background body of onSwipeError. Under lock it unhides the first profile with this jid, so
     * getUnswipedProfiles shows it again, and deletes its stored swipes. The error callback runs
     * only if the returned timestamp is non-negative and under 15000 ms old. For example, a swipe
     * stored 10 s ago gives 10000 < 15000 and runs it, while one stored 20 s ago does not. The
     * callback runs after the lock is released.
     */
    public static final void checkDeletedSwipe(SwipeRepository this$0, Function0 error, Jid jid) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(error, "$error");
        Intrinsics.checkNotNullParameter(jid, "$jid");
        boolean wasDeleted = false;
        synchronized (this$0.lock) {
            Object obj;
            Iterable candidates = this$0.profiles;
            MatchProfile matchProfile = null;
            if (candidates != null) {
                Iterator it = candidates.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    if (Intrinsics.areEqual(((MatchProfile) obj).jid, jid)) {
                        break;
                    }
                }
                matchProfile = (MatchProfile) obj;
            }
            if (matchProfile != null) {
                matchProfile.hidden = false;
            }
            long timestamp = ChatDatabase.deleteSwipes(jid);
            // Unlike removeSwipedProfile, a timestamp of exactly 0 also passes this test.
            if (0 <= timestamp && System.currentTimeMillis() - timestamp < 15000) {
                wasDeleted = true;
            }
        }
        if (wasDeleted) {
            error.invoke();
        }
    }

    /**
     * Resets firstRun under stateLock. Then, under lock, it clears the discovery-hidden flag,
     * tells profileListener false and shows loading before reading the current user's discovery
     * settings. With a first row, the values go to applyDiscoveryFilters, with 50, 2, 18 and 100
     * passed as the fallbacks for the column reads. Success calls markReady and failure calls
     * onPreferenceFailed. With no row, this method leaves the loading view shown.
     */
    public static final void loadPreferences(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        synchronized (this$0.stateLock) {
            this$0.firstRun = true;
        }
        synchronized (this$0.lock) {
            ChatDatabase.setDiscoveryHidden(false);
            StatusListener statusListener = this$0.profileListener;
            if (statusListener != null) {
                statusListener.onStatusChanged(false);
            }
            LoadingView loadingView2 = this$0.loadingView;
            if (loadingView2 != null) {
                loadingView2.setLoading(true);
            }
            Cursor it = ChatDatabase.getDiscoverySettings(AppUtils2.getCurrentUser());
            try {
                if (it.moveToFirst()) {
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    EventLogger.applyDiscoveryFilters(ChatDatabase.getIntOrDefault(it, "maxDiscoveryDistance", 50), ChatDatabase.getIntOrDefault(it, "genderPreference", 2), ChatDatabase.getIntOrDefault(it, "minAge", 18), ChatDatabase.getIntOrDefault(it, "mazAge", 100), false, () -> markReady(this$0), () -> onPreferenceFailed(this$0));
                }
            } catch (Throwable th) {
                EventLogger.closeFinally(it, th);
                throw th;
            }
            EventLogger.closeFinally(it, null);
        }
    }

    /**
     * Background body of sendSwipe, under lock. It marks the equal profile hidden so
     * getUnswipedProfiles drops it, and saves the swipe to the database. It then calls
     * sendPendingSwipes, which sends every stored swipe, not only this one, and logs a swipe
     * analytics event. The swipe is saved even when the profile is no longer in the list.
     */
    public static final void recordSwipe(SwipeRepository this$0, MatchProfile profile, VoteType swipeType, MatchTabType profileType, String userAckToken, String voiceId, String clientAckToken, long voiceIntroOffsetMs) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(profile, "$profile");
        Intrinsics.checkNotNullParameter(swipeType, "$swipeType");
        synchronized (this$0.lock) {
            MatchProfile found = null;
            List<MatchProfile> list = this$0.profiles;
            if (list != null) {
                for (MatchProfile candidate : list) {
                    // Matches with equals on the whole profile, not by jid as the other lookups
                    // here do.
                    if (Intrinsics.areEqual(candidate, profile)) {
                        found = candidate;
                        break;
                    }
                }
            }
            if (found != null) {
                found.hidden = true;
            }
            ChatDatabase.saveSwipe(profile.jid, swipeType, profileType, userAckToken, voiceId, clientAckToken, voiceIntroOffsetMs);
            this$0.sendPendingSwipes();
            FirebaseAnalytics.getInstance(GoApplication.getAppInstance()).logEvent("swipe", (Bundle) null);
        }
    }

    /**
     * Runs once when INSTANCE is created. Field initializers run before this body, so
     * pollTaskRunnable$delegate already exists when its Runnable is scheduled 30000 ms after
     * construction.
     */
    public SwipeRepository() {
        ConnectionManager.INSTANCE.addListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onApplicationStateChange(ConnectionManager.ConnectionState prevState, ConnectionManager.LoginState newState) {
                int ordinal = newState.ordinal();
                // Ordinals -1 through 4 clear loading under lock, so a later non-quiet fetch is
                // not skipped. Ordinal 5 starts a reload with both flags false, and higher
                // ordinals do nothing.
                if (ordinal == -1 || ordinal == 0 || ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 4) {
                    SwipeRepository swipeRepository = SwipeRepository.this;
                    synchronized (swipeRepository.lock) {
                        swipeRepository.loading = false;
                    }
                } else if (ordinal == 5) {
                    reloadProfiles$default(SwipeRepository.this, false, false, 3);
                }
            }

            @Override
            public void onConnectionStateChange(ConnectionManager.ConnectionState prevState, ConnectionManager.LoginState newState) {
            }

            @Override
            public void onSocketSendFailed() {
            }
        });
        BackgroundExecutor.INSTANCE.scheduleWithDelay((Runnable) this.pollTaskRunnable$delegate.getValue(), 30000L);
    }

    // Each set bit of the mask resets the matching argument to false
    public static void reloadProfiles$default(SwipeRepository swipeRepository, boolean z, boolean z2, int i) {
        // With i = 3, 3 & 1 = 1 and 3 & 2 = 2, so both flags become false whatever values were
        // passed.
        if ((i & 1) != 0) {
            z = false;
        }
        if ((i & 2) != 0) {
            z2 = false;
        }
        swipeRepository.reloadSwipes(z, z2);
    }

    public static final void hideLoadingWhenEmpty(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "$this_run");
        this$0.loading = false;
        LoadingView loadingView2 = this$0.loadingView;
        if (loadingView2 != null) {
            loadingView2.hideLoading();
        }
    }

    /**
     * Start callback for the remote fetch made when storage held no profiles. It sets loading
     * before showing the view, as showLoading does.
     */
    public static final void showLoadingWhenEmpty(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "$this_run");
        this$0.loading = true;
        LoadingView loadingView2 = this$0.loadingView;
        if (loadingView2 != null) {
            loadingView2.setLoading(true);
        }
    }

    public static final void hideLoading(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.loading = false;
        LoadingView loadingView2 = this$0.loadingView;
        if (loadingView2 != null) {
            loadingView2.hideLoading();
        }
    }

    public static final void markReady(SwipeRepository this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.ready = true;
    }

    /**
     * Drops the in-memory list, so getUnswipedProfiles returns null and the next fetch sees no
     * visible profiles. With purgeDb the stored profiles are deleted too, so a following
     * non-location reload falls through to the remote path.
     */
    public final void clearModel(boolean purgeDb) {
        Intrinsics.stringPlus("clearModel: purgeDb = ", purgeDb);
        synchronized (this.lock) {
            this.profiles = null;
            if (purgeDb) {
                ChatDatabase.deleteAllSwipeProfiles();
            }
        }
    }

    /**
     * Returns a read-only snapshot of the non-hidden profiles, built under lock, or null when no
     * list is loaded. An empty result means every loaded profile was swiped.
     */
    public final List<MatchProfile> getUnswipedProfiles() {
        List<MatchProfile> list;
        synchronized (this.lock) {
            List<MatchProfile> list2 = this.profiles;
            if (list2 == null) {
                list = null;
            } else {
                Collection<MatchProfile> visibleProfiles = new ArrayList<>();
                for (MatchProfile profile : list2) {
                    if (!profile.hidden) {
                        visibleProfiles.add(profile);
                    }
                }
                list = CollectionsKt.toList(visibleProfiles);
            }
        }
        return list;
    }

    /**
     * The stored discovery-hidden flag serves as the swipe block. setPollingEnabled writes it,
     * loadPreferences clears it, and fetchProfiles stops while it is true.
     */
    public final boolean isSwipeBlocked() {
        boolean isDiscoveryHidden;
        synchronized (this.lock) {
            isDiscoveryHidden = ChatDatabase.isDiscoveryHidden();
        }
        return isDiscoveryHidden;
    }

    /**
     * Returns the lazily built ReloadTaskProvider Runnable, so the task it yields reloads profiles
     * rather than sending swipes.
     */
    public final Runnable getPollRunnable() {
        return (Runnable) this.reloadTask$delegate.getValue();
    }

    /**
     * Only posts fetchProfiles at priority 10. The lock is held just while enqueueing, and the
     * fetch takes it again on the executor thread.
     */
    public final void reloadSwipes(boolean quietLoad, boolean allowLocation) {
        synchronized (this.lock) {
            BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
            Runnable runnable = () -> fetchProfiles(this, quietLoad, allowLocation);
            backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
        }
    }

    /**
     * Goes through the shared error path, so the profile is unhidden and its stored swipe deleted.
     * RejectedSwipeAction runs only if that swipe was under 15000 ms old.
     */
    public final void onSwipeRejected(Jid jid) {
        Intrinsics.checkNotNullParameter(jid, "jid");
        onSwipeError(jid, new RejectedSwipeAction(jid, this));
    }

    /**
     * Posts removeSwipedProfile at priority 10 without taking the lock here. onLoaded may be null,
     * in which case only the deletion and removal happen.
     */
    public final void onSwipeConfirmed(Jid jid, Function0<Unit> onLoaded) {
        Intrinsics.stringPlus("onSwipeConfirmed: ", jid);
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        Runnable runnable = () -> removeSwipedProfile(this, jid, onLoaded);
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
    }

    /**
     * Produces the same alert as showSwipeErrorMessage. The alert appears only when the deleted
     * swipe was recent.
     */
    public final void showSwipeErrorDialog(Jid jid, String message) {
        Intrinsics.checkNotNullParameter(jid, "jid");
        onSwipeError(jid, new SwipeErrorDialogAction(message));
    }

    /**
     * Every swipe error path goes through this method, so the profile is restored and the stored
     * swipe deleted before the callback's recency test.
     */
    public final void onSwipeError(Jid jid, Function0<Unit> error) {
        Intrinsics.stringPlus("onSwipeError: ", jid);
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        Runnable runnable = () -> checkDeletedSwipe(this, error, jid);
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
    }

    /**
     * Reads every stored swipe under lock and sends one command per row. Rows are not deleted
     * here, so a later call resends them until removeSwipedProfile or checkDeletedSwipe deletes
     * them. A missing type defaults to the like code, a missing jid to an empty string, and a
     * missing image type to -1, which gives a null tab type.
     */
    public final void sendPendingSwipes() {
        VoteType defaultVote = VoteType.LIKE;
        synchronized (this.lock) {
            Cursor it = ChatDatabase.getSwipes();
            if (it != null) {
                try {
                    while (it.moveToNext()) {
                        MatchTabType matchTabType = null;
                        int votetype = ChatDatabase.getIntOrDefault(it, "type", defaultVote.code);
                        String jidString = ChatDatabase.getStringOrDefault(it, "jid", "");
                        Intrinsics.checkNotNull(jidString);
                        Jid jid = new Jid(jidString);
                        int profileType = ChatDatabase.getIntOrDefault(it, "imageType", -1);
                        String imageId = ChatDatabase.getStringOrDefault(it, "imageId", "");
                        String soundId = ChatDatabase.getStringOrDefault(it, "fileId", "");
                        String clientAckToken = ChatDatabase.getStringOrDefault(it, "hash", "");
                        long voiceIntroOffsetMs = ChatDatabase.getLongOrDefault(it, "voiceIntroProgress", -1L);
                        if (profileType >= 0) {
                            // Image type 0 maps to PROFILE and any other non-negative code to
                            // ALBUM; for example, 1 and 7 both give ALBUM.
                            matchTabType = profileType == 0 ? MatchTabType.PROFILE : MatchTabType.ALBUM;
                        }
                        // Stored codes: 0 like, 1 dislike, 2 super like
                        VoteType voteType;
                        if (votetype != 0) {
                            if (votetype != 1) {
                                if (votetype != 2) {
                                    // A code outside 0 to 2 ends the loop: the cursor is closed,
                                    // the exception propagates, and later rows are not sent.
                                    throw new IllegalArgumentException("Invalid Value");
                                }
                                voteType = VoteType.SUPER_LIKE;
                            } else {
                                voteType = VoteType.DISLIKE;
                            }
                        } else {
                            voteType = defaultVote;
                        }
                        // The stored imageId and fileId fill the userAckToken and voiceId
                        // parameter slots.
                        sendSwipeCommand(jid, voteType, matchTabType, imageId, soundId, clientAckToken, voiceIntroOffsetMs);
                    }
                } catch (Throwable th) {
                    EventLogger.closeFinally(it, th);
                    throw th;
                }
                EventLogger.closeFinally(it, null);
            }
        }
    }

    /**
     * Entry point for a user swipe. It posts recordSwipe at priority 10 with every argument
     * captured, and nothing is recorded until that task runs.
     */
    public final void sendSwipe(MatchProfile profile, VoteType swipeType, MatchTabType profileType, String userAckToken, String voiceId, String clientAckToken, long voiceIntroOffsetMs) {
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(swipeType, "swipeType");
        synchronized (this.lock) {
            String str = "sendSwipe: " + profile + ", " + swipeType;
            BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
            Runnable runnable = () -> recordSwipe(this, profile, swipeType, profileType, userAckToken, voiceId, clientAckToken, voiceIntroOffsetMs);
            backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, runnable, 10));
        }
    }

    /**
     * Gives a new listener the current profiles at once, as a toList copy or null, before storing
     * it. Passing null just clears the stored listener.
     */
    public final void setLoadListener(LoadListener loadListener) {
        if (loadListener != null) {
            List<MatchProfile> list = this.profiles;
            loadListener.onLoadingFinished(list == null ? null : CollectionsKt.toList(list));
        }
        this.loadCallback = loadListener;
    }

    public final void showSwipeErrorMessage(Jid jid, String message) {
        Intrinsics.checkNotNullParameter(jid, "jid");
        onSwipeError(jid, new SwipeErrorMessageAction(message));
    }

    /**
     * Acts only when enabled differs from the stored blocked flag, so repeated calls do nothing.
     * The value is written as the discovery-hidden flag and profileListener is told. Turning it
     * false starts a reload with both flags false, while turning it true only clears loading. For
     * example, with blocked false and enabled true: the flag becomes true, the listener gets true,
     * and loading becomes false.
     */
    public final void setPollingEnabled(boolean enabled) {
        if (enabled != isSwipeBlocked()) {
            synchronized (this.lock) {
                ChatDatabase.setDiscoveryHidden(enabled);
            }
            StatusListener statusListener = this.profileListener;
            if (statusListener != null) {
                statusListener.onStatusChanged(enabled);
            }
            if (!enabled) {
                reloadProfiles$default(this, false, false, 3);
            } else {
                this.loading = false;
            }
        }
    }

    /**
     * Sends one swipe at high priority with alert response mode and the AUTO_LOGIN login state.
     * The vote's ordinal picks SWR, SWL or SWS for ordinals 0, 1 and 2, and any other ordinal
     * sends nothing.
     */
    public final void sendSwipeCommand(Jid jid, VoteType votetype, MatchTabType profileType, String userAckToken, String voiceId, String clientAckToken, long voiceIntroOffsetMs) {
        String imageType;
        QueuedTask.TaskPriority taskPriority = QueuedTask.TaskPriority.HIGH_PRIORITY;
        CommandSender.ResponseMode responseMode = CommandSender.ResponseMode.ALERT;
        ConnectionManager.LoginState loginState = ConnectionManager.LoginState.AUTO_LOGIN;
        String username = jid.getLocalPart();
        Intrinsics.checkNotNullExpressionValue(username, "jid.username");
        String str = "sendSwipeCommand: " + jid + ", " + votetype;
        if (profileType == null) {
            imageType = "";
        } else {
            imageType = String.valueOf(profileType.code);
        }
        // A negative offset, such as the -1 storage default, is sent as an empty string; an offset
        // of 4200 is sent as 4200.
        String str2 = voiceIntroOffsetMs < 0 ? "" : String.valueOf(voiceIntroOffsetMs);
        int ordinal = votetype.ordinal();
        if (ordinal == 0) {
            CommandSender.sendWithArgs(null, null, loginState, responseMode, taskPriority, "SWR", "1", username, imageType, userAckToken, voiceId, clientAckToken, str2);
        } else if (ordinal == 1) {
            CommandSender.sendWithArgs(null, null, loginState, responseMode, taskPriority, "SWL", "1", username, imageType, userAckToken, voiceId, clientAckToken, str2);
        } else if (ordinal == 2) {
            CommandSender.sendWithArgs(null, null, loginState, responseMode, taskPriority, "SWS", "1", username, imageType, userAckToken, voiceId, clientAckToken, str2);
        }
    }

    /**
     * Background body of onSwipeConfirmed, under lock. It deletes the stored swipes for jid and
     * runs onLoaded only if the returned timestamp is positive and under 15000 ms old. For
     * example, a swipe 3000 ms old runs it, while a timestamp of 0 or one 16000 ms old does not.
     * onLoaded runs before the profile is removed, so MatchStateAction can still find it. Then the
     * first hidden profile with that jid is removed, and scheduleForceLoad(1, 3) is called after
     * the lock is released.
     */
    public static final void removeSwipedProfile(SwipeRepository this$0, Jid jid, Function0<Unit> onLoaded) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(jid, "$jid");
        synchronized (this$0.lock) {
            long timestamp = ChatDatabase.deleteSwipes(jid);
            Intrinsics.stringPlus("Deleted Swipe Timestamp: ", Long.valueOf(timestamp));
            if (timestamp > 0 && System.currentTimeMillis() - timestamp < 15000 && onLoaded != null) {
                onLoaded.invoke();
            }
            List<MatchProfile> list = this$0.profiles;
            if (list != null) {
                Iterable<MatchProfile> candidates = this$0.profiles;
                MatchProfile next = null;
                if (candidates != null) {
                    for (MatchProfile candidate : candidates) {
                        if (Intrinsics.areEqual(candidate.jid, jid) && candidate.hidden) {
                            next = candidate;
                            break;
                        }
                    }
                }
                // Removal needs a mutable list; a read-only Kotlin list raises ClassCastException
                // here. When no hidden profile matched, next is null and remove is passed null.
                if (list instanceof KMappedMarker) {
                    TypeIntrinsics.throwCce(list, "kotlin.collections.MutableCollection");
                    throw null;
                }
                list.remove(next);
            }
        }
        this$0.scheduleForceLoad(1, 3);
    }

    /**
     * Wraps the listener call in MatchStateAction, so matchListener hears the outcome only when
     * the confirmed swipe was recent.
     */
    public final void notifyMatchState(Jid jid, boolean wasLike) {
        Intrinsics.checkNotNullParameter(jid, "jid");
        onSwipeConfirmed(jid, new MatchStateAction(this, jid, wasLike));
    }

    /**
     * Error callback built by onSwipeRejected. It acts only when the jid's local part equals one
     * fixed name. In that case it removes the first profile with that jid, hidden or not, and
     * enqueues a FrameActivityLauncher. For any other jid it does nothing.
     */
    public static final class RejectedSwipeAction extends Lambda<Unit> implements Function0<Unit> {
        public final Jid $jid;
        public final SwipeRepository $this_run;

        @Override
        public Unit invoke() {
            if (Intrinsics.areEqual(this.$jid.getLocalPart(), "superlike2900")) {
                SwipeRepository swipeRepository = this.$this_run;
                Object lock = swipeRepository.lock;
                Jid jid = this.$jid;
                synchronized (lock) {
                    List<MatchProfile> list = swipeRepository.profiles;
                    if (list != null) {
                        MatchProfile profile = null;
                        for (MatchProfile candidate : list) {
                            if (Intrinsics.areEqual(candidate.jid, jid)) {
                                profile = candidate;
                                break;
                            }
                        }
                        if (profile != null) {
                            List<MatchProfile> list2 = swipeRepository.profiles;
                            if (list2 != null) {
                                list2.remove(profile);
                            }
                        }
                    }
                }
                MessageDispatcher.instance.enqueue(new FrameActivityLauncher(), false);
            }
            return Unit.INSTANCE;
        }

        public RejectedSwipeAction(Jid $jid2, SwipeRepository $this_run2) {
            super(0);
            this.$jid = $jid2;
            this.$this_run = $this_run2;
        }
    }

    /**
     * Enqueues an alert with the error title and this message. A null message shows nothing.
     */
    public static final class SwipeErrorDialogAction extends Lambda<Unit> implements Function0<Unit> {
        public final String $message;

        @Override
        public Unit invoke() {
            String message = this.$message;
            if (message != null) {
                MessageDispatcher.instance.enqueue(new GoAlertAction(GoApplication.getInstance().getString(R.string.error_title), message), true);
            }
            return Unit.INSTANCE;
        }

        public SwipeErrorDialogAction(String message) {
            super(0);
            this.$message = message;
        }
    }

    /**
     * Behaves exactly like SwipeErrorDialogAction: an error-title alert when the message is not
     * null, nothing otherwise.
     */
    public static final class SwipeErrorMessageAction extends Lambda<Unit> implements Function0<Unit> {
        public final String $message;

        @Override
        public Unit invoke() {
            String message = this.$message;
            if (message != null) {
                MessageDispatcher.instance.enqueue(new GoAlertAction(GoApplication.getInstance().getString(R.string.error_title), message), true);
            }
            return Unit.INSTANCE;
        }

        public SwipeErrorMessageAction(String message) {
            super(0);
            this.$message = message;
        }
    }
}
