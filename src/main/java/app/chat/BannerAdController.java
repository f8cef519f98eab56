/*
 * Coordinates banner ad slots for the chat screens: it asks the server for slot configuration for
 * the ids in AD_SLOT_IDS, keeps per-slot AdSlotState in slotStates, and forwards set-up and
 * tear-down to whatever BannerAdSlot is registered in bannerSlots. Login changes from
 * ConnectionManager and SMS-code events from SmsCodeManager both end in refreshOptOutOption, which
 * shows the opt-out choice only when opting out is allowed, a slot is active and SMS codes are
 * supported. Both sparse arrays and the opt-out fields are guarded by lock, while views and slots
 * are called outside it except in the delayed logout clean-up.
 */
package app.chat;

import android.content.SharedPreferences;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.commands.CommandSender;
import app.commands.EventLogger;
import app.commands.QueuedTask;

import app.connection.ConnectionManager;

import app.core.GoApplication;

import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Triple;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import views.GoBannerAdView;

public abstract class BannerAdController implements ConnectionManager.ConnectionListener, SmsCodeManager.SmsCodeListener {
    /**
     * Each loop over this array visits slot 4 before slot 1, and the same ids are sent in every
     * slot request.
     */
    public static final int[] AD_SLOT_IDS = {4, 1};

    private static final long AD_SLOT_REFRESH_INTERVAL = 20000L;
    /**
     * Evaluates to 7,776,000,000 ms, and the 1000L literal makes the product long;
     * shouldShowAdExplainer is the code here that reads it.
     */
    private static final long AD_SLOT_RELOAD_INTERVAL = 60 * 60 * 24 * 90 * 1000L; // 90 days

    /**
     * Java monitors are reentrant, so the delayed logout task can call resetSlots and
     * refreshOptOutOption while already holding this lock.
     */
    public final Object lock = new Object();
    public final SparseArray<BannerAdSlot> bannerSlots = new SparseArray<>();
    public final SparseArray<AdSlotState> slotStates = new SparseArray<>();

    public Random random;
    public boolean optOutAllowed;
    /** Ads show in the slots the server assigns (ASSGR, ASSU), with the ad units it gives (AUCGR). */
    public boolean adsEnabled = true;
    public OptOutView optOutView;

    /**
     * SmsCodeManager.addListener calls one of the listener callbacks straight away, so
     * refreshOptOutOption runs during construction; optOutView is still null then, so that first
     * call returns early.
     */
    public BannerAdController() {
        if (ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN) {
            EventLogger.requestAdSlots(null, null, "", AD_SLOT_IDS);
        }
        SmsCodeManager.INSTANCE.addListener(this);
    }

    public void resetSlots() {
        synchronized (lock) {
            slotStates.clear();
        }
        refreshOptOutOption();
    }

    /**
     * Each field is copied under the lock before use, and the view is called outside the lock, so
     * no view code runs while the lock is held here. The option shows only if all three checks
     * pass; for example, with opt-out allowed and codes supported but no state in slotStates for
     * slots 4 or 1, it is hidden.
     */
    public final void refreshOptOutOption() {
        final OptOutView optOutView;
        synchronized (lock) {
            optOutView = this.optOutView;
        }
        if (optOutView == null) return;

        final boolean optOutAllowed;
        synchronized (lock) {
            optOutAllowed = this.optOutAllowed;
        }
        final boolean codesSupported = SmsCodeManager.INSTANCE.smsCodesSupported;

        boolean bannerAdVisible = false;
        synchronized (lock) {
            for (int i = 0; i < AD_SLOT_IDS.length; i++) {
                final AdSlotState slotState = slotStates.get(AD_SLOT_IDS[i]);
                if (slotState != null && slotState.isActive) {
                    bannerAdVisible = true;
                    break;
                }
            }
        }
        if (optOutAllowed && bannerAdVisible && codesSupported) {
            optOutView.showOptOutOption();
        } else {
            optOutView.hideOptOutOption();
        }
    }

    public final BannerAdSlot getBannerSlot(int slotId) {
        synchronized (lock) {
            return bannerSlots.get(slotId);
        }
    }

    /**
     * Per-slot counts are kept per calendar day: a stored row from yesterday is replaced by a
     * fresh row with count 0, the current time and isCached false, while a row from earlier today
     * is returned unchanged. The result is a new object and is not put into slotStates.
     */
    public final AdSlotState getSlotState(int slotId) {
        Triple<Integer, Long, Boolean> dailyCount = ChatDatabase.getBannerAdCount(slotId);
        long currentTime = System.currentTimeMillis();
        if (dailyCount == null || !AppUtils.isSameDay(currentTime, dailyCount.second)) {
            // If this is the first time we are checking this slot today then initialize it in the
            // database with the default state.
            AdSlotState slotState = new AdSlotState(slotId, currentTime, 0, false);
            ChatDatabase.saveBannerAdCount(slotId, 0, currentTime, false);
            return slotState;
        } else {
            // Otherwise use the values from the database for this id.
            return new AdSlotState(slotId, dailyCount.second, dailyCount.first, dailyCount.third);
        }
    }

    /**
     * Returns null when no slot is registered for the id or when its view is already set up for an
     * ad, so callers must handle null.
     */
    public final List<Pair<String, String>> getTargetingKeyVals(int slotId) {
        BannerAdSlot bannerSlot = getBannerSlot(slotId);
        List<Pair<String, String>> keyVals = null;
        if (bannerSlot != null && !bannerSlot.isBannerAdViewConfiguredForAd(slotId)) {
            keyVals = bannerSlot.getSuggestedTargetingKeyVals(slotId);
        }
        return keyVals;
    }

    /**
     * Each registered slot gets the id it was found under; ids without a slot are skipped.
     */
    public final void destroyAllSlots() {
        for (int i = 0; i < AD_SLOT_IDS.length; i++) {
            BannerAdSlot slot = getBannerSlot(AD_SLOT_IDS[i]);
            if (slot != null) {
                slot.destroyBannerAdSlot(AD_SLOT_IDS[i]);
            }
        }
    }

    /**
     * Without preferences, lastShown stays 0, so any current time is past the interval and the
     * explainer is due. Otherwise, a value stored 80 days ago gives about 6.9e9 ms, below 7.776e9,
     * so it is not yet due.
     */
    public boolean shouldShowAdExplainer() {
        SharedPreferences preferences = AppPrefs.prefs;
        long lastShown = 0L;
        if (preferences != null) {
            lastShown = preferences.getLong("time_ad_explainer_last_shown", 0L);
            FirebaseCrashlytics crashReporter = FirebaseCrashlytics.getInstance();
            String lastShownValue = String.valueOf(lastShown);
            crashReporter.setCustomKey("time_ad_explainer_last_shown", lastShownValue);
        }
        long now = System.currentTimeMillis();
        return now - lastShown >= AD_SLOT_RELOAD_INTERVAL;
    }

    /**
     * State is only updated for a slot that already has an entry in slotStates; this method never
     * creates one. The registered BannerAdSlot is still initialised even when there is no state
     * entry.
     */
    public void initialiseSlot(int slotId, String adUnit, long refreshInterval, float scale, float density,
                               int priority, List<Pair<String, String>> targetingKeyVals, GoBannerAdView.AdViewType adViewType) {
        synchronized (lock) {
            AdSlotState slotState = slotStates.get(slotId);
            if (slotState != null) {
                slotState.adUnitId = adUnit;
                slotState.targetingKeyVals = targetingKeyVals;
                slotState.priority = priority;
                slotState.scale = scale;
                slotState.density = density;
                slotState.refreshIntervalMillis = refreshInterval;
                slotState.adViewType = adViewType;
            }
        }

        BannerAdSlot slot = getBannerSlot(slotId);
        if (slot != null) {
            slot.initialiseBannerAdSlot(slotId, adUnit, targetingKeyVals, refreshInterval, adViewType);
        }
    }

    public void trackEvent(String eventPrefixName, int slotId) {
        System.currentTimeMillis();
    }

    @Override
    public void onConnectionStateChange(ConnectionManager.ConnectionState state, ConnectionManager.LoginState loginState) {
    }

    @Override
    public void onApplicationStateChange(ConnectionManager.ConnectionState state, ConnectionManager.LoginState loginState) {
        // The branches compare the enum ordinal with fixed values rather than named constants, so
        // reordering LoginState would change which branch runs.
        int ordinal = loginState.ordinal();
        if (ordinal == 5) {
            EventLogger.requestAdSlots(null, null, "", AD_SLOT_IDS);

            refreshOptOutOption();

            // get IFA, determine opt out status, and report to server
            AdvertisingIdClient.Info adInfo = null;
            try {
                // Each of the four failures is only recorded, which leaves adInfo null for the
                // next block.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoApplication.getInstance());
            } catch (GooglePlayServicesNotAvailableException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (GooglePlayServicesRepairableException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                final String adId = adInfo.getId();
                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                // The server is told the ad id plus "1" when limit-ad-tracking is on and "0"
                // otherwise; an empty id sends nothing.
                if (AppUtils2.isNotEmpty(adId)) {
                    CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN,
                            CommandSender.ResponseMode.IGNORE, QueuedTask.TaskPriority.LOW_PRIORITY,
                            "ADIDA", adId, isLAT ? "1" : "0");
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (ordinal == 3) {
            // After 15 seconds the login state is checked again, and clean-up runs only if the app
            // is still not logged in, so a short reconnect keeps the slots.
            BackgroundExecutor.INSTANCE.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (ConnectionManager.INSTANCE.getLoginState() != ConnectionManager.LoginState.LOGGED_IN) {
                            resetSlots();
                            destroyAllSlots();
                            refreshOptOutOption();
                        }
                    }
                }
            }, 15000L);
        } else if (ordinal == 2) {
            // Clears the slot state straight away, but unlike the delayed branch it leaves the
            // registered slots in place.
            resetSlots();
            refreshOptOutOption();
        }
    }

    @Override
    public void onSocketSendFailed() {
    }

    @Override
    public void onSmsCodeReceived(SmsCode code) {
    }

    @Override
    public void onWaitingForSmsCodes() {
        refreshOptOutOption();
    }

    @Override
    public void onSmsCodesNotSupported() {
        refreshOptOutOption();
    }

    @Override
    public void onSmsCodesLoaded() {
        refreshOptOutOption();
    }

    /*****************************************
     *        Inner classes/types            *
     ****************************************/

    public interface BannerAdSlot {
        void initialiseBannerAdSlot(int slotId, String adUnit, List<Pair<String, String>> targetingKeyVals,
                                    long refreshInterval, GoBannerAdView.AdViewType adViewType);
        boolean isBannerAdViewConfiguredForAd(int slotId);
        List<Pair<String, String>> getSuggestedTargetingKeyVals(int slotId);
        void destroyBannerAdSlot(int slotId);
    }

    public interface OptOutView {
        void showOptOutOption();
        void hideOptOutOption();
    }

    /**
     * A mutable record shared under the controller's lock. The constructor only sets the daily
     * count, last-update time and cache flag; the rest is filled in by initialiseSlot.
     * refreshIntervalMillis starts at 20 seconds until the server supplies a value.
     */
    public static final class AdSlotState {
        public int requestCount;
        public long lastUpdated;
        public boolean isCached;
        public boolean isActive;
        public long refreshIntervalMillis;
        public float density;
        public int priority;
        public String adUnitId;
        public GoBannerAdView.AdViewType adViewType;
        public List<Pair<String, String>> targetingKeyVals;
        public float scale;

        public AdSlotState(int slotId, long lastUpdated, int dailyRequestCount, boolean isCached) {
            this.requestCount = dailyRequestCount;
            this.lastUpdated = lastUpdated;
            this.isCached = isCached;

            this.isActive = false;
            this.refreshIntervalMillis = AD_SLOT_REFRESH_INTERVAL;
            this.density = 0.0f;
            this.priority = 0;
            this.adUnitId = null;
            this.adViewType = null;
            this.targetingKeyVals = null;
        }
    }
}
