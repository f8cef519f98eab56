/*
 * Runs the main screen: a toolbar, a navigation drawer with a profile header, an options menu with
 * search, and a banner ad area. At each resume a background task reads the current user's stored
 * profile and fills the drawer header on the UI thread; an unsolicited server command carrying
 * profile fields can refresh the header again later. The activity registers itself with the shared
 * BannerAdController as slot 4 in onPostResume and unregisters in onPause. Ad callbacks from the
 * controller are posted to the UI thread and dropped unless the activity is resumed. The request
 * ticket's listener points at this activity only from onResume until onPause or onDestroy.
 */
package im.twogo.godroid.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.EventLogger;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.ChatDatabase;
import app.core2.Jid;
import app.core2.PriorityFutureTask;
import app.core.text.TextFormatter;
import app.chat.BannerAdController;
import app.chat.ContactsHolder;
import app.image.loader.ImageCache;

import im.twogo.gomatch.R;

import java.util.List;

import views.GoBannerAdManagerView;
import views.GoBannerAdView;
import views.ImageLoaderView;
import views.SemiCircleDrawable;

public final class MainActivity extends MainActivityBuildFlavourBase implements BannerAdController.BannerAdSlot, AdRequest.UnsolicitedListener {

    /**
     * Ticket from the shared callback registry; setting its listener field is what routes
     * unsolicited commands to onUnsolicitedCommand, so it is cleared whenever the activity stops
     * being in front.
     */
    public final AdRequest requestHandler = CallbackRegistry.INSTANCE.createTicket();

    public TextView navigationHeaderTitleTextView;
    public ImageLoaderView navigationHeaderProfilePictureView;
    public DrawerLayout navigationDrawerLayout;
    public GoBannerAdManagerView bannerAdView;

    public void updateAdLogging(int slotId, int maxAdWidthPx, int maxAdHeightPx, int totalAdsToUseInSameView, int slotsUsedInView, long slotWaitDurationMillisecs, int consecutiveAdFailures) {
    }

    @Override
    public List<Pair<String, String>> getSuggestedTargetingKeyVals(int slotId) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // is styled with it.
        setTheme(R.style.LightTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the toolbar setup below, which depends on the views being in place.
        initialiseViews(savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.action_menu);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserProfileActivity();
            }
        });

        // Looked up before any listener that uses it; the drawer listeners, onKeyDown and
        // onBackPressed all dereference this field.
        navigationDrawerLayout = findViewById(R.id.drawer_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDrawerLayout.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = findViewById(R.id.navigation_view);
        // The header at index 0 holds the title, picture and overlay views looked up next.
        View headerView = navigationView.getHeaderView(0);
        navigationHeaderTitleTextView = headerView.findViewById(R.id.navigationDrawerHeader_titleTextView);
        navigationHeaderProfilePictureView = headerView.findViewById(R.id.navigationDrawerHeader_profileImageView);
        ImageView overlayView = headerView.findViewById(R.id.navigationDrawerHeader_profileImageViewOverlay);
        // The overlay is drawn by SemiCircleDrawable in the window background colour, layered over
        // the profile picture.
        overlayView.setImageDrawable(new SemiCircleDrawable(ContextCompat.getColor(this, R.color.colorWindowBackground)));

        // Closing the drawer before opening the profile means the drawer is already shut when the
        // user comes back.
        navigationHeaderProfilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDrawerLayout.closeDrawers();
                showUserProfileActivity();
            }
        });
        navigationHeaderTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDrawerLayout.closeDrawers();
                showUserProfileActivity();
            }
        });
        // Every item closes the drawer first; ids not handled here return false, yet the drawer
        // has still been closed.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                navigationDrawerLayout.closeDrawers();
                switch (item.getItemId()) {
                case R.id.menu_my_profile:
                    showUserProfileActivity();
                    return true;
                case R.id.menu_settings:
                    SettingsActivity.startActivityForResult(MainActivity.this);
                    return true;
                case R.id.menu_logout:
                    logout(true);
                    return true;
                case R.id.menu_security_issue:
                    WebViewActivity.launchWebViewActivity(MainActivity.this, "https://app.example/securityissue");
                    return true;
                case R.id.menu_help:
                    HelpActivity.startActivity(MainActivity.this);
                    return true;
                case R.id.menu_network_usage:
                    NetworkUsageActivity.startActivity(MainActivity.this);
                    return true;
                }
                return false;
            }
        });

        bannerAdView = findViewById(R.id.ad_view);
        bannerAdView.setExplainerTextPositionedAtTop(true);
    }

    /**
     * Resets the header to a placeholder of genderless avatar, empty title and neutral background;
     * used when the stored profile lacks any required field.
     */
    @SuppressWarnings("ConstantConditions")
    private void onNavigationDrawerHeaderWaiting() {
        navigationHeaderProfilePictureView.setImageResource(R.drawable.genderless_avatar_large);
        navigationHeaderTitleTextView.setText("");
        navigationHeaderProfilePictureView.setBackground(ContextCompat.getDrawable(this, R.drawable.profile_image_background_no_gender));
    }

    /**
     * An empty picture id or name leaves the previous picture or title as it was, but the
     * background is always replaced. Gender matching ignores case, and any other value, null
     * included, gets the neutral background.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateNavigationDrawerHeader(String profilePictureId, String displayName, int age, String gender) {
        if (AppUtils2.isNotEmpty(profilePictureId)) {
            ImageCache.instance.loadFileImageIntoView(profilePictureId, navigationHeaderProfilePictureView, 6);
        }
        // For example, name "Ann" and age 23 give the title "Ann, 23"; an age of -1 would show as
        // "Ann, -1".
        if (AppUtils2.isNotEmpty(displayName)) navigationHeaderTitleTextView.setText(displayName + ", " + age);
        if ("male".equalsIgnoreCase(gender)) {
            navigationHeaderProfilePictureView.setBackground(ContextCompat.getDrawable(this, R.drawable.profile_image_background_male));
        } else if ("female".equalsIgnoreCase(gender)) {
            navigationHeaderProfilePictureView.setBackground(ContextCompat.getDrawable(this, R.drawable.profile_image_background_female));
        } else {
            navigationHeaderProfilePictureView.setBackground(ContextCompat.getDrawable(this, R.drawable.profile_image_background_no_gender));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Takes the first item of main_menu as the search item, so reordering that menu changes
        // which item gets this icon.
        MenuItem searchMenuItem = menu.getItem(0);
        searchMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_search:
            SearchActivity.startActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // The menu key is always consumed, even when the drawer is already open.
            if (!navigationDrawerLayout.isDrawerOpen(Gravity.START)) navigationDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer and stops there; only with the drawer closed does it reach
        // the default back handling.
        if (navigationDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            navigationDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerAdView.onResume();
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.INSTANCE;
        // The header is loaded off the UI thread because it queries the chat database.
        Runnable loadHeaderTask = new Runnable() {
            @Override
            public void run() {
                final Jid currentUser = AppUtils2.getCurrentUser();
                // With no current user, nothing is read and the header keeps whatever it showed
                // before.
                if (currentUser == null) return;
                final Cursor userCursor = ChatDatabase.getUserProfileWithVoiceIntro(currentUser);
                // An empty cursor schedules no UI update; the cursor is still closed below.
                if (userCursor.moveToFirst()) {
                    final String imageId = ChatDatabase.getStringOrDefault(userCursor, "imageId", "");
                    // If no name is stored, the local part of the user's Jid is used instead.
                    final String displayName = ChatDatabase.getStringOrDefault(userCursor, "displayName", currentUser.getLocalPart());
                    final String gender = ChatDatabase.getStringOrDefault(userCursor, "gender", "");
                    // -1 marks a missing age; the UI check below treats it as incomplete.
                    final int age = ChatDatabase.getIntOrDefault(userCursor, "age", -1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // All four values are required. For example, age 23 with gender ""
                            // falls back to the placeholder header.
                            if (age != -1 && AppUtils2.isNotEmpty(imageId) && AppUtils2.isNotEmpty(displayName) && AppUtils2.isNotEmpty(gender)) {
                                updateNavigationDrawerHeader(imageId, displayName, age, gender);
                            } else {
                                onNavigationDrawerHeaderWaiting();
                            }
                        }
                    });
                }
                // Values were copied into final locals first, so the posted UI task never touches
                // the closed cursor.
                userCursor.close();
            }
        };
        // Queued on the shared background executor wrapped in a PriorityFutureTask with priority
        // 10.
        backgroundExecutor.executor.execute(new PriorityFutureTask(backgroundExecutor, loadHeaderTask, 10));
        // Set after super.onResume so commands reach this activity only while it is resumed.
        requestHandler.listener = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerAdView.onPause();
        // ContactsHolder.INSTANCE is the shared BannerAdController; its slot map is guarded by its
        // lock.
        BannerAdController bannerAdController = ContactsHolder.INSTANCE;
        synchronized (bannerAdController.lock) {
            // Unregisters slot 4 under the same lock used to register it in onPostResume.
            bannerAdController.bannerSlots.remove(4);
        }
        requestHandler.listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerAdView.onDestroy();
        requestHandler.listener = null;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Registers this activity and copies the slot's config under the lock, then acts on the
        // copies outside it. The checks below run in order and the first that fails decides the
        // outcome.
        BannerAdController bannerAdController = ContactsHolder.INSTANCE;
        boolean requestAds;
        GoBannerAdView.AdViewType viewHeightType;
        String adUnitId;
        List<Pair<String, String>> targetingKeyVals;
        long refreshRequestDelayMillisecs;
        boolean hasAdMeta;
        synchronized (bannerAdController.lock) {
            // After this put, getBannerSlot(4) below returns this activity.
            bannerAdController.bannerSlots.put(4, this);
            BannerAdController.AdSlotState adMeta = bannerAdController.slotStates.get(4);
            if (adMeta != null) {
                adUnitId = adMeta.adUnitId;
                targetingKeyVals = adMeta.targetingKeyVals;
                requestAds = adMeta.isActive;
                refreshRequestDelayMillisecs = adMeta.refreshIntervalMillis;
                viewHeightType = adMeta.adViewType;
                hasAdMeta = true;
            } else {
                adUnitId = null;
                targetingKeyVals = null;
                viewHeightType = null;
                // These defaults never reach initialiseBannerAdSlot, because hasAdMeta false
                // always takes the second branch below.
                refreshRequestDelayMillisecs = 20000L;
                hasAdMeta = false;
                requestAds = false;
            }
        }
        boolean adsEnabled;
        synchronized (bannerAdController.lock) {
            adsEnabled = bannerAdController.adsEnabled;
        }
        // Disabled ads, missing slot config, an inactive slot or an empty ad unit id each remove
        // the ad; the two missing-config cases are also logged.
        if (!adsEnabled) {
            BannerAdController.BannerAdSlot bannerSlot = bannerAdController.getBannerSlot(4);
            if (bannerSlot != null) bannerSlot.destroyBannerAdSlot(4);
        } else if (!hasAdMeta) {
            BannerAdController.BannerAdSlot bannerSlot = bannerAdController.getBannerSlot(4);
            if (bannerSlot != null) bannerSlot.destroyBannerAdSlot(4);
            EventLogger.logSlotsWithoutConfig(null, null, "", new int[]{4});
        } else if (!requestAds) {
            BannerAdController.BannerAdSlot bannerSlot = bannerAdController.getBannerSlot(4);
            if (bannerSlot != null) bannerSlot.destroyBannerAdSlot(4);
        } else if (!AppUtils2.isNotEmpty(adUnitId)) {
            BannerAdController.BannerAdSlot bannerSlot = bannerAdController.getBannerSlot(4);
            if (bannerSlot != null) bannerSlot.destroyBannerAdSlot(4);
            EventLogger.logSlotWithoutAdUnit(null, null, "", 4, getSuggestedTargetingKeyVals(4));
        } else if (!isBannerAdViewConfiguredForAd(4)) {
            BannerAdController.BannerAdSlot bannerSlot = bannerAdController.getBannerSlot(4);
            if (bannerSlot != null) {
                bannerSlot.initialiseBannerAdSlot(4, adUnitId, targetingKeyVals, refreshRequestDelayMillisecs, viewHeightType);
            }
        }
    }

    // overrides/callbacks from ads
    @Override
    public boolean isBannerAdViewConfiguredForAd(int slotId) {
        // slotId is ignored; this activity hosts a single banner view.
        return bannerAdView.isBannerAdViewConfigured();
    }

    @Override
    public void initialiseBannerAdSlot(final int adSlotId, final String adUnitCode, final List<Pair<String, String>> targetingKeyVals, final long refreshIntervalMillis, final GoBannerAdView.AdViewType adViewType) {
        // The controller may call from any thread, so work is posted to the UI thread; the resumed
        // check drops calls that arrive after onPause.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) return;
                // A new main-looper Handler is passed with each call.
                bannerAdView.showBannerAdd(adSlotId, adUnitCode, targetingKeyVals, refreshIntervalMillis, adViewType, new Handler(Looper.getMainLooper()));
            }
        });
    }

    @Override
    public void destroyBannerAdSlot(int adSlotId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) return;
                // Same posting and resumed check as initialiseBannerAdSlot.
                bannerAdView.removeBannerAdd();
            }
        });
    }

    @Override
    public void onUnsolicitedCommand(final String command, final String... arguments) {
        // Handled on the UI thread and ignored while paused; commands other than the one checked
        // are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityResumed()) return;
                if ("MPG2R".equals(command)) {
                    // Picture id, name, age and gender are read from fixed argument positions 3,
                    // 6, 8 and 9.
                    final String imageId = arguments[3];
                    final String displayName = arguments[6];
                    int age;
                    try {
                        age = TextFormatter.parseInt(arguments[8]);
                    } catch (TextFormatter.NumberParseException nfe) {
                        // A non-numeric age becomes -1; unlike onResume, the header is still
                        // updated rather than reset to the placeholder.
                        age = -1;
                    }
                    final String gender = arguments[9];
                    updateNavigationDrawerHeader(imageId, displayName, age, gender);
                }
            }
        });
    }
}
