/*
 * Runs the app's main screen: a toolbar above a ViewPager2 whose pages come from the items list of
 * FragmentItem factories, with a TabLayout kept in step by a TabLayoutMediator and tab icons
 * swapped between active, inactive and notification drawables. initialiseViews creates connWindow,
 * viewPager, tabs and adapter, so it must run before onResume and onPostResume, which use them
 * without null checks. While resumed, the activity registers with ConnectionManager,
 * MessageDispatcher, SwipeRepository and FastlaneManager. It sends each connection-state change to
 * a per-state handler that updates the connection indicator window, and it adds or removes a
 * fourth tab as fastlane is switched on or off. onResume chooses between the login screen, an
 * auto-login, or opening a chat or profile named in the intent extras, then runs a location
 * permission and provider check.
 */
package im.twogo.godroid.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import fragments.ActiveChatsFragment;
import fragments.ContactsFragment;
import fragments.EnableLocationDialogFragment;
import fragments.FastLaneFragment;

import app.core.AppDiagnostics;
import app.core.GoApplication;
import app.fragment.FragmentHost;
import app.fragment.ListenerRegistry;
import app.matching.ui.MatchFindingFactory;
import app.profile.adapter.MatchProfileFragmentFactory;
import app.profile.adapter.MyProfileViewFactory;
import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.connection.ConnectionManager;
import app.core2.ActivityAction;
import app.core2.AppPrefs;
import app.core2.AppUtils2;
import app.core2.BackgroundExecutor;
import app.core2.InvalidUsernameException;
import app.core2.Jid;
import app.chat.ContactItem;
import app.chat.ContactRepository;
import app.chat.LoadListener;
import app.chat.MatchProfile;
import app.chat.MessageDispatcher;
import app.chat.SwipeRepository;
import app.chat.VoiceNoteManager;
import app.fastlane.FastlaneManager;
import app.location.LocationTracker;
import chat.unseen.UnseenChatsTracker;
import chat.tracking.ActivityTracker;

import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.godroid.ui.common.ViewModelActivity;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

import contracts.MainTabController;

import java.util.ArrayList;
import java.util.List;

import views.ConnectionIndicatorWindow;

/**
 * The {@link MainActivityBuildFlavourBase} represents the main interface of the app. It consists of
 * a toolbar and tab panes, which are controlled by a {@link ViewPager2} and
 * {@link TabLayout} instance. Each pane represents a certain feature in the app.
 */
public abstract class MainActivityBuildFlavourBase extends AppCompatActivity
        implements ConnectionManager.ConnectionListener, ConnectionIndicatorWindow.ConnectionWindowManager,
        MessageDispatcher.MessageLauncher, MainTabController, FastlaneManager.FastlaneListener {
    /**
     * Tag used for diagnostics logging and passed to GoApplication on resume and pause.
     */
    public static final String LOG_TAG = "MainActivity";

    /**
     * Read by launchActivities. EXTRA_LAUNCH_CHAT and EXTRA_LAUNCH_FRIEND_PROFILE are removed from
     * the intent once read, so a later resume with the same intent does not open the screen again.
     */
    public static final String EXTRA_LAUNCH_CHAT = "launch_chat";
    public static final String EXTRA_LAUNCH_REQUEST_PROFILE = "launch_request_profile";
    public static final String EXTRA_LAUNCH_FRIEND_PROFILE = "launch_friend_profile";
    public static final String EXTRA_LAUNCH_PROFILE_IMAGE_ID = "profile_image_id";
    /**
     * Read once by initialiseViews on a fresh start, then removed from the intent and copied into
     * the last_selected_tab preference.
     */
    public static final String EXTRA_LAUNCH_WITH_TAB = "launch_with_tab";

    /**
     * Written as true by onSaveInstanceState. initialiseViews reads it back from the saved bundle
     * into recreated, which stops onResume from replaying intent launches.
     */
    public static final String EXTRA_RECREATED_FLAG = "recreated";
    /**
     * Checked only by performUserLogin. When true and a stored username and password are both
     * present, auto-login is requested instead of showing the login screen. The extra is removed
     * after the first read, so it applies once.
     */
    public static final String EXTRA_ALLOW_LOGGED_OUT_OVERRIDE = "allow_logged_out_override";
    /**
     * If either flag is true in the intent, onPostResume goes straight to showLoginScreen. When
     * KILL_APP_KEY is true, showLoginScreen only finishes and starts no login activity.
     */
    public static final String LOGOUT_KEY = "logout";
    public static final String KILL_APP_KEY = "killApp";

    /**
     * Positions are indices into both items and the pager. The Fastlane page exists only at index
     * 3, so code checks getItemCount() > 3 before touching its tab. The default tab and the
     * matching tab are both 0.
     */
    public static final int DEFAULT_TAB_POSITION = 0;
    public static final int MATCHING_TAB_POSITION = 0;
    public static final int FRIENDS_TAB_POSITION = 1;
    public static final int CHATS_TAB_POSITION   = 2;
    public static final int FASTLANE_TAB_POSITION   = 3;

    /**
     * Created in initialiseViews. The connection-state handlers dereference it directly.
     */
    public ConnectionIndicatorWindow connWindow;
    /**
     * Set when the service connects and cleared on disconnect. It is null before binding
     * completes.
     */
    public GoService goService;

    public ViewPager2 viewPager;
    public TabLayout tabs;
    public Toolbar toolbar;

    /**
     * True when the activity was rebuilt from saved state. It suppresses intent-driven launches in
     * onResume and selects which FacebookLoginActivity.startActivity overload showLoginScreen
     * uses.
     */
    public boolean recreated = false;
    /**
     * Tab to open at start. A -1 from a missing extra or a reset preference is normalised to
     * DEFAULT_TAB_POSITION in initialiseViews.
     */
    public int savedPosition = DEFAULT_TAB_POSITION;
    /**
     * Updated on each page selection. It is reapplied after the Fastlane tab is inserted so the
     * pager stays on the tab the user was viewing.
     */
    public int currentTabPosition = DEFAULT_TAB_POSITION;
    /**
     * True from the end of onPostResume's early checks until onPause. It gates info messages, the
     * socket-failure window and Fastlane tab changes posted through runOnUiThread.
     */
    public volatile boolean activityResumed = false;
    /**
     * Kept so that repeated onResume calls on the same instance show the first-login welcome
     * dialog only once.
     */
    public Dialog welcomeDialog;
    /**
     * Filled by AppUtils2.registerAppReceivers in initialiseViews and handed back for
     * unregistering in onDestroy.
     */
    public List<BroadcastReceiver> broadcastReceivers;

    /**
     * Reads items at call time, so every change to items must be paired with the matching
     * notifyItem call on the UI thread.
     */
    public FragmentStateAdapter adapter;

    /**
     * Ordered tab factories. The list index equals the tab and page position.
     */
    public List<FragmentItem> items;

    /*
     * Prevents a new location permission check from starting while one is already in progress.
     * It is reset when the user chooses to try again or to exit.
     */
    public boolean requestingLocation = false;

    /**
     * Ticket from CallbackRegistry. Its listener is cleared in onStop and onPause, and the ticket
     * is unregistered in onDestroy.
     */
    public final AdRequest requestHandler = CallbackRegistry.INSTANCE.createTicket();

    /**
     * Starts the main activity, bringing an existing instance to the top.
     *
     * @param context
     *            The context to start the activity from.
     */
    public static void startActivity(Context context) {
        // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP finishes any activities above an
        // existing MainActivity and delivers the intent to it through onNewIntent instead of
        // creating a second instance.
        Intent startIntent = new Intent(context, MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(startIntent);
    }

    /**
     * Keeps a reference to the bound {@link GoService} while the service is connected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder service) {
            // The cast requires the binder that GoService returns from onBind to be its
            // LocalBinder.
            GoService.LocalBinder binder = (GoService.LocalBinder) service;
            goService = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared so no stale service reference is kept after the connection drops.
            goService = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Bind to service
        Intent intent = new Intent(this, GoService.class);
        // With flags 0 (no BIND_AUTO_CREATE) the bind does not create the service; the connection
        // only fires if the service is already running. The bind uses the application context, so
        // the unbind in onDestroy must use the same context.
        getApplicationContext().bindService(intent, serviceConnection, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the request listener while the activity is not visible.
        requestHandler.setListener(null);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Requests the service with a callback that does nothing, so only the side effects of
        // getServiceAsync take place here.
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(final GoService service) {}
        });

        // Reconnects the socket only when the login state ordinal is 3 or 4 and the connection
        // state ordinal is 2 or 5; every other combination leaves the socket alone.
        ConnectionManager.LoginState lstate = ConnectionManager.getInstance().getLoginState();
        int loginOrdinal = lstate.ordinal();
        if (loginOrdinal == 3 || loginOrdinal == 4) {
            int connectionOrdinal = ConnectionManager.getInstance().getConnectionState().ordinal();
            if (connectionOrdinal == 2 || connectionOrdinal == 5) {
                // The request is queued on the background executor, and connectSocket runs once
                // getServiceAsync reports the service ready.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                            @Override
                            public void onGoServiceReady(GoService service) {
                                service.connectSocket();
                            }
                        });
                    }
                });
            }
        }

        // Handle special intent actions (logout, kill, etc..)
        Intent i = getIntent();
        // A logout or kill request returns before activityResumed is set. No listener is
        // registered and the activity finishes inside showLoginScreen.
        if(i != null) {
            boolean logout = i.getBooleanExtra(LOGOUT_KEY, false);
            boolean kill   = i.getBooleanExtra(KILL_APP_KEY, false);
            if(logout || kill) {
                showLoginScreen();
                return;
            }
        }
        // Must be true before the dispatcher can route messages here, because launchInfoMessage
        // rejects tasks while it is false.
        activityResumed = true;
        // Receive info messages from the dispatcher
        MessageDispatcher.instance.setLauncher(this);

        // Reports the resume to the application under this activity's log tag; onPause sends the
        // matching pause report.
        GoApplication.onAnyActivityResumed(LOG_TAG, true);

        // Start listening for state changes.
        ConnectionManager.getInstance().addListener(this);

        // Restore the connection window's last collapsed state
        if (!ConnectionManager.getInstance().isWindowInitialized()) {
            connWindow.expandWindow();
        }
        else {
            connWindow.collapseWindow();
        }

        // Replays the current connection state through the handlers with socket set to true, so
        // the window matches the state at once instead of waiting for the next change event.
        ConnectionManager.ConnectionState state1 = ConnectionManager.getInstance().getConnectionState();

        // Call correct handler for window
        lstate.toString();
        state1.toString();
        switch(state1.ordinal()) {
            case 0:
                noNetwork(lstate, true);
                break;
            case 1:
                maxReconnects(lstate, true);
                break;
            case 2:
                disconnected(lstate, true);
                break;
            case 3:
                connecting(lstate, true);
                break;
            case 4:
                connected(lstate, true);
                break;
            case 5:
                poorHeartBeat(lstate, true);
                break;
        }

        // The listener is set under the manager's lock and cleared the same way in onPause.
        synchronized (FastlaneManager.INSTANCE.lock) {
            FastlaneManager.INSTANCE.listener = this;
        }
        // Brings the tab list in line with fastlaneEnabled on every resume. Both helpers post to
        // the UI thread and check activityResumed, which is already true here.
        if(FastlaneManager.INSTANCE.fastlaneEnabled){
            addFastlaneTabIfNotExists();
        }else {
            removeFastlaneTab();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only allow swiping between tabs when no profiles are waiting on the matching tab
        SwipeRepository.INSTANCE.setLoadListener(new LoadListener() {
            @Override
            public void onLoadingFinished(List<? extends MatchProfile> profiles) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<MatchProfile> unswipedProfiles = SwipeRepository.INSTANCE.getUnswipedProfiles();
                        boolean enable = viewPager.getCurrentItem() != 0 || unswipedProfiles == null || unswipedProfiles.isEmpty();
                        viewPager.setUserInputEnabled(enable);
                    }
                });
            }
        });

        // Display welcome dialog and ask for location if first login
        if (!AppPrefs.getBoolean("has_logged_in_before", false)) {
            // Prevents a second dialog from stacking when onResume runs again before OK is
            // pressed.
            if (welcomeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.welcome_title);
                builder.setMessage(R.string.welcome_message);
                builder.setCancelable(false);
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.putBoolean("has_logged_in_before", true);
                        performLocationPermissionCheck();
                    }
                });
                welcomeDialog = builder.show();
            }
        } else {
            performLocationPermissionCheck();
        }

        // An empty title leaves the toolbar with no text, while the tabs identify the screen.
        toolbar.setTitle("");

        // A login state ordinal of 2 or lower goes through performUserLogin. Otherwise requested
        // screens are opened, but only on a fresh, non-history launch.
        if (ConnectionManager.getInstance().getLoginState().ordinal() <= 2) {
            performUserLogin();
        } else if (!recreated && isIntentNotFromHistory()) {
            launchActivities();
        }
    }

    /**
     * Only a fresh, non-history launch whose intent carries the override set to true, with a
     * non-empty stored username and password, requests AUTO_LOGIN and continues. Every other path
     * shows the login screen and finishes.
     */
    private void performUserLogin() {
        if(!recreated && isIntentNotFromHistory()) {
            // Add a fallback, check for auto-login credentials
            Intent intent = getIntent();
            if(intent.hasExtra(EXTRA_ALLOW_LOGGED_OUT_OVERRIDE)) {
                boolean override = intent.getBooleanExtra(EXTRA_ALLOW_LOGGED_OUT_OVERRIDE, false);
                // Removed before the value is tested, so the extra is used up even when it is
                // false.
                intent.removeExtra(EXTRA_ALLOW_LOGGED_OUT_OVERRIDE);
                if (override) {
                    String username = AppPrefs.getString("username", "");
                    String password = AppPrefs.getString("password", "");

                    if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(password)) {
                        ConnectionManager.getInstance().requestLoginState(ConnectionManager.LoginState.AUTO_LOGIN);
                        launchActivities();
                        return;
                    }
                }
            }
            showLoginScreen();
        }
        else {
            showLoginScreen();
        }
    }

    private void launchActivities() {
        // Opens the private chat named by the extra if the contact is known. The extra is removed
        // even when the contact lookup fails.
        String chatUuid = getIntent().getStringExtra(EXTRA_LAUNCH_CHAT);
        if(AppUtils2.isNotEmpty(chatUuid)) {
            getIntent().removeExtra(EXTRA_LAUNCH_CHAT);
            ContactRepository contactRepository = ContactRepository.INSTANCE;
            Jid jid = new Jid(chatUuid);
            // getContact may return null for an unknown id, in which case no chat is opened.
            ContactItem item = contactRepository.getContact(jid);
            if(item != null) {
                PrivateChatActivity.startActivity(this, chatUuid, item.displayNameOrJid(), item.imageId, null);
            }
        }

        String requestUserUuid = getIntent().getStringExtra(EXTRA_LAUNCH_REQUEST_PROFILE);

        // Launch a get friend match profile activity if needed
        String friendId = getIntent().getStringExtra(EXTRA_LAUNCH_FRIEND_PROFILE);
        String friendImageId = getIntent().getStringExtra(EXTRA_LAUNCH_PROFILE_IMAGE_ID);
        // Opens the friend's match profile in a ViewModelActivity, titled with the id's local
        // part, and removes the extra so the screen opens once.
        if(AppUtils2.isNotEmpty(friendId)) {
            getIntent().removeExtra(EXTRA_LAUNCH_FRIEND_PROFILE);
            Jid recipient = new Jid(friendId);
            Intent intent2 = ViewModelActivity.createDefaultIntent(this, new MatchProfileFragmentFactory(recipient), recipient.getLocalPart());
            startActivity(intent2);
        }
    }

    /**
     * Launches from the recent-apps list carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. The bit test
     * returns true only when that flag is absent, so stale extras are not replayed.
     */
    public boolean isIntentNotFromHistory() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String message = "onActivityResult(" + requestCode + ", " +  resultCode + ", " + data + ")";

        // Request 96 returning RESULT_OK with data restarts this activity with its current intent.
        if (requestCode == 96 && resultCode == RESULT_OK && data != null) {
            finish();
            startActivity(getIntent());
        }

        // Switches on the result code alone, whatever the request. 99 stores -1 as the last tab,
        // which initialiseViews later turns into the default tab, and shows login. 100 shows
        // login. 98 finishes.
        switch(resultCode) {
            case 99:
                AppPrefs.putInt("last_selected_tab", -1);
                showLoginScreen();
                break;
            case 100:
                showLoginScreen();
                break;
            case 98:
                finish();
                break;
        }
    }

    /**
     * With the kill flag set, this only finishes. Otherwise both flags are removed so the
     * forwarded intent cannot trigger another logout. A non-recreated activity passes its own
     * intent along, and a recreated one uses the overload without an intent. The activity finishes
     * in every case.
     */
    public void showLoginScreen() {
        Intent intent = getIntent();
        if(!intent.getBooleanExtra(KILL_APP_KEY, false)){
            // Clear intents so we go back to the login activity with no data or flags
            intent.removeExtra(LOGOUT_KEY);
            intent.removeExtra(KILL_APP_KEY);
            if(!recreated) {
                FacebookLoginActivity.startActivity(this, intent, false);
            } else {
                FacebookLoginActivity.startActivity(this, false);
            }
        }
        this.finish();
    }

    public void showUserProfileActivity() {
        // Stops any voice note playback before leaving for the profile screen.
        AppDiagnostics.sharedInstance.logMessage(LOG_TAG, "About to launch own profile.");
        VoiceNoteManager.INSTANCE.stopPlayback();
        Intent intent = ViewModelActivity.createIntent(this, new MyProfileViewFactory(),
                ViewModelActivity.noActionBarTheme, R.layout.activity_toolbar,
                ViewModelActivity.toolbarCallback, getString(R.string.profile_toolbar_title));
        // setFlags replaces any flags createIntent put on the intent, leaving only
        // FLAG_ACTIVITY_SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the next creation from this bundle as a recreation; initialiseViews reads the flag
        // back.
        outState.putBoolean(EXTRA_RECREATED_FLAG, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global references set at the end of initialiseViews so they do not outlive
        // this activity.
        ActivityTracker.INSTANCE.activity = null;
        models.navigation.MainTabHolder.INSTANCE.tabController = null;

        // Unregister request handler
        requestHandler.unregister();

        // Unbind service and unregister receivers
        getApplicationContext().unbindService(serviceConnection);
        AppUtils2.unregisterAppReceivers(this, broadcastReceivers);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls in onPostResume, onResume, performUserLogin and
        // launchActivities see the new extras instead of those of the first launch.
        setIntent(intent);
    }

    public boolean isActivityResumed() {
        return this.activityResumed;
    }

    @Override
    public boolean launchInfoMessage(final ActivityAction task,
                                     boolean ignoreIfInSilentMode) {
        // Runs the task against this activity only while it is resumed. Otherwise it returns false
        // and leaves the task unlaunched.
        if(isActivityResumed()) {
            task.launch(MainActivityBuildFlavourBase.this);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key event brings an AUTO_AWAY presence back to ONLINE; other presences are
        // left as they are. ConnectionManager is told the app is in the foreground in every case.
        if (GoApplication.getPresence() == ContactItem.Presence.AUTO_AWAY) {
            GoApplication.updatePresence(ContactItem.Presence.ONLINE, null, false);
        }
        ConnectionManager.getInstance().onForeground();
    }

    @Override
    public void onPause() {
        super.onPause();

        // onPause reverses what onResume and onPostResume registered, so no load or Fastlane
        // callback reaches the pager while paused.
        SwipeRepository.INSTANCE.setLoadListener(null);

        // Stop fastlane listener
        synchronized (FastlaneManager.INSTANCE.lock) {
            FastlaneManager.INSTANCE.listener = null;
        }
        // Cleared before the listeners are removed, so runnables already posted to the UI thread
        // see the paused state and return early.
        activityResumed = false;
        requestHandler.setListener(null);
        GoApplication.onAnyActivityPaused(LOG_TAG);
        ConnectionManager.getInstance().removeListener(this);
        // Hides the connection window while the activity is not in the foreground.
        connWindow.dismissWindow(this, false);
    }

    /**
     * Returns the parent layout of the MainActivity, which is used to display the connection
     * {@link android.widget.PopupWindow}. The {@link ViewPager2} is used, so that the
     * PopupWindow can be displayed for any {@link Fragment} that is currently being displayed.
     *
     * @return The parent Layout of this Activity.
     */
    @Override
    public View getParentLayout() {
        return findViewById(R.id.pager);
    }

    @Override
    public void requestViewPagerTabToMatching() {
        // Only the matching tab scrolls smoothly; the contacts and chats requests jump without
        // animation.
        if (viewPager != null) viewPager.setCurrentItem(0, true);
    }

    public void requestViewPagerTabToContacts() {
        if (viewPager != null) viewPager.setCurrentItem(1, false);

    }

    @Override
    public void requestViewPagerTabToChats() {
        if (viewPager != null) viewPager.setCurrentItem(2, false);
    }

    /**
     * Initialise views, then retrieve the last tab that was active when this activity was last
     * shutdown, and restore this tab.
     */
    public void initialiseViews(Bundle savedInstanceState) {
        // Picks the starting tab. After recreation it uses the stored preference. On a fresh start
        // it uses the launch extra, or the preference if the extra is missing. A final -1 becomes
        // the default. For example, an extra of 2 opens tab 2 and stores 2, so a later recreation
        // also opens tab 2.
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        Intent intent = getIntent();
        if(savedInstanceState != null) {
            savedPosition = AppPrefs.getInt("last_selected_tab", DEFAULT_TAB_POSITION);
            recreated = savedInstanceState.getBoolean(EXTRA_RECREATED_FLAG, false);
        }
        else if(intent != null) {
            // -1 marks a missing extra, since every valid tab index is 0 or greater.
            savedPosition = intent.getIntExtra(EXTRA_LAUNCH_WITH_TAB, -1);
            if(savedPosition == -1) {
                savedPosition = AppPrefs.getInt("last_selected_tab", DEFAULT_TAB_POSITION);
            }
            else {
                // one off intent reading, so remove it and store it so any app recreation will
                // ignore this intent and open on the last selected tab
                intent.removeExtra(EXTRA_LAUNCH_WITH_TAB);
                AppPrefs.putInt("last_selected_tab", savedPosition);
            }
        }
        // The preference itself can hold -1 after a logout or result code 99, so this catches that
        // case too.
        if (savedPosition == -1) {
            savedPosition = DEFAULT_TAB_POSITION;
        }


        currentTabPosition = savedPosition;
        items = new ArrayList<>();

        // Each add uses an index equal to the current list size, so the items are appended in
        // position order 0, 1, 2 and optionally 3.
        items.add(MATCHING_TAB_POSITION, new FragmentItem() {
            @Override
            public Fragment createFragment() {
                return FragmentHost.newInstance(new MatchFindingFactory());
            }

            @Override
            public int getIconId() {
                return R.drawable.ic_swipe_icon_active_24;
            }
        });

        items.add(FRIENDS_TAB_POSITION, new FragmentItem() {
            @Override
            public Fragment createFragment() {
                return ContactsFragment.newInstance();
            }

            @Override
            public int getIconId() {
                return R.drawable.ic_matches_icon_active_24;
            }
        });
        items.add(CHATS_TAB_POSITION, new FragmentItem() {
            @Override
            public Fragment createFragment() {
                return ActiveChatsFragment.newInstance();
            }

            @Override
            public int getIconId() {
                return R.drawable.ic_chat_icon_active_24;
            }
        });

        // The Fastlane page is added here only if enabled at creation; later changes go through
        // addFastlaneTabIfNotExists and removeFastlaneTab.
        if (FastlaneManager.INSTANCE.fastlaneEnabled) {
            items.add(FASTLANE_TAB_POSITION, new FragmentItem() {
                @Override
                public Fragment createFragment() {
                    return FastLaneFragment.newInstance();
                }

                @Override
                public int getIconId() {
                    return R.drawable.tab_fastlane;
                }
            });
        }

        this.tabs = (TabLayout) findViewById(R.id.tabs);
        // Both the select and unselect callbacks refresh every icon from the pager's current item
        // rather than from the tab argument. The null checks in the icon helpers cover this
        // listener firing before viewPager is assigned further down.
        this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setMatchingTabIcon(viewPager, tabs);
                setChatsTabIcon(viewPager, tabs);
                setFriendsTabIcon(viewPager, tabs);
                // More than three items means the Fastlane page is present at index 3.
                if (adapter.getItemCount() > 3)
                    setFastlaneTabIcon(viewPager, tabs);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setMatchingTabIcon(viewPager, tabs);
                setChatsTabIcon(viewPager, tabs);
                setFriendsTabIcon(viewPager, tabs);
                if (adapter.getItemCount() > 3)
                    setFastlaneTabIcon(viewPager, tabs);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter reads items at call time, so insertions and removals show up once the
        // adapter is notified.
        adapter = new FragmentStateAdapter(MainActivityBuildFlavourBase.this) {
            @Override
            public Fragment createFragment(int position) {
                return items.get(position).createFragment();
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            // The default id equals the position. containsItem(FASTLANE_TAB_POSITION) depends on
            // this: it is true only while there are more than three items.
            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }
        };

        this.viewPager = (ViewPager2) findViewById(R.id.pager);

        // On each selection, applies the same swipe-lock rule as the load listener, stores the
        // tab, marks chats seen when landing on the chats tab, refreshes the icons and notifies
        // the registry of the new position.
        ViewPager2.OnPageChangeCallback listener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                List<MatchProfile> unswipedProfiles = SwipeRepository.INSTANCE.getUnswipedProfiles();
                boolean enable = position != 0 || unswipedProfiles == null || unswipedProfiles.isEmpty();
                viewPager.setUserInputEnabled(enable);

                // Written on every selection, including programmatic ones, so the last viewed tab
                // survives recreation.
                AppPrefs.putInt("last_selected_tab", position);
                currentTabPosition = position;
                if (adapter.getItemCount() > 3)
                    setFastlaneTabIcon(viewPager, tabs);
                if(position == CHATS_TAB_POSITION && UnseenChatsTracker.INSTANCE.getHasUnseen()) {
                    // Marking chats seen before setChatsTabIcon runs lets the icon drop its
                    // notification badge in the same pass.
                    UnseenChatsTracker.INSTANCE.markAllItemsSeen();
                }

                setChatsTabIcon(viewPager, tabs);

                // Call listener function for position
                ListenerRegistry.INSTANCE.onPosition(position);
            }
        };
        // Registered before the adapter is set and the saved tab restored, so a restore that
        // changes the page also passes through this callback.
        this.viewPager.registerOnPageChangeCallback(listener);

        viewPager.setAdapter(adapter);
        // A limit of item count minus one keeps every page alive: 2 with three tabs, 3 with four.
        viewPager.setOffscreenPageLimit(adapter.getItemCount() - 1);
        // Sets each tab's first icon from its FragmentItem, which is always an active drawable;
        // the icon helpers then swap icons by selection state.
        TabLayoutMediator mediator = new TabLayoutMediator(tabs, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                FragmentItem fragmentItem = items.get(position);
                int iconId = fragmentItem.getIconId();
                tab.setIcon(iconId);
            }
        });
        mediator.attach();

        // Only try and setCurrentItem, if the savedpostion state is between 0 and number of tabs - 1
        if (savedPosition > -1 && savedPosition < adapter.getItemCount()) {
            viewPager.setCurrentItem(savedPosition, false);
        }

        // new Handler() binds to the looper of the thread running initialiseViews.
        this.connWindow = new ConnectionIndicatorWindow((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                this, new Handler());

        // Start receiving app notifications
        broadcastReceivers = AppUtils2.registerAppReceivers(this);

        // set the activity instance reference in ActivityTracker
        ActivityTracker.INSTANCE.activity = this;
        models.navigation.MainTabHolder.INSTANCE.tabController = this;
    }

    /**
     * Shows the active swipe icon only when the matching page is current. The method returns early
     * if the pager, the tab layout or the tab is missing.
     */
    private void setMatchingTabIcon(ViewPager2 viewPager, TabLayout tabLayout) {
        if (viewPager == null || tabLayout == null) return;
        boolean isCurrent = viewPager.getCurrentItem() == MATCHING_TAB_POSITION;
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab == null) return;
        if (isCurrent) tab.setIcon(R.drawable.ic_swipe_icon_active_24);
        else tab.setIcon(R.drawable.ic_swipe_icon_inactive_24);
    }

    /**
     * Same rule as the matching tab, for tab 1 and the matches drawables.
     */
    private void setFriendsTabIcon(ViewPager2 viewPager, TabLayout tabLayout) {
        if (viewPager == null || tabLayout == null) return;
        boolean isCurrent = viewPager.getCurrentItem() == FRIENDS_TAB_POSITION;
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab == null) return;
        if (isCurrent) tab.setIcon(R.drawable.ic_matches_icon_active_24);
        else tab.setIcon(R.drawable.ic_matches_icon_inactive_24);

    }

    /**
     * Combines selection and unseen state into four icons. For example, current with unseen chats
     * gives the active notification icon, and not current with nothing unseen gives the plain
     * inactive icon.
     */
    private void setChatsTabIcon(ViewPager2 viewPager, TabLayout tabLayout) {
        if (viewPager == null || tabLayout == null) return;
        boolean isCurrent = viewPager.getCurrentItem() == CHATS_TAB_POSITION;
        TabLayout.Tab tab = tabLayout.getTabAt(2);
        boolean seen = !UnseenChatsTracker.INSTANCE.getHasUnseen();
        if (tab == null) return;
        if (isCurrent && !seen) tab.setIcon(R.drawable.ic_chat_icon_active_notification_24);
        else if (isCurrent) tab.setIcon(R.drawable.ic_chat_icon_active_24);
        else if (!seen) tab.setIcon(R.drawable.ic_chat_icon_inactive_notification_24);
        else tab.setIcon(R.drawable.ic_chat_icon_inactive_24);
    }

    /**
     * Uses the unseen-chats flag. The current and non-current cases choose the same drawables, so
     * only that flag changes this icon.
     */
    private void setFastlaneTabIcon(ViewPager2 viewPager, TabLayout tabLayout) {
        if (viewPager == null || tabLayout == null)
            return;
        boolean isCurrent = viewPager.getCurrentItem() == FASTLANE_TAB_POSITION;
        TabLayout.Tab tab = tabLayout.getTabAt(3);
        boolean seen = !UnseenChatsTracker.INSTANCE.getHasUnseen();
        if (tab == null) return;
        if (isCurrent && !seen)
            tab.setIcon(R.drawable.tab_fastlane_notification);
        else if (isCurrent)
            tab.setIcon(R.drawable.tab_fastlane);
        else if (!seen)
            tab.setIcon(R.drawable.tab_fastlane_notification);
        else tab.setIcon(R.drawable.tab_fastlane);
    }

    /**
     * Its constructor is private, so it is created only inside this class, when a location
     * permission request is denied.
     */
    public static class LocationDeniedRunnable implements Runnable {
        private LocationDeniedRunnable() {}

        /**
         * Sends the DLD command with argument 1 at low priority, requiring the LOGGED_IN state and
         * ignoring the response.
         */
        @Override
        public void run() {
            // User has denied permission request, inform server
            CommandSender.sendWithArgs(null, null, ConnectionManager.LoginState.LOGGED_IN, CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY, "DLD", "1");
        }
    }

    /**
     * Requests location permission if needed, asks the user to enable location services if
     * they are off, or otherwise requests location updates.
     */
    private void performLocationPermissionCheck() {
        // Set before any branch and cleared only by the Try again or Exit buttons, so later
        // resumes skip the check while it stays true.
        if(this.requestingLocation) return;
        this.requestingLocation = true;
        try {
            if (!AppUtils2.hasLocationPermission()) {
                // If the system says a rationale should be shown, an explanation dialog runs
                // before the request; otherwise permission is requested at once. Request code 146
                // matches the case handled in onRequestPermissionsResult.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                final String[] perms = { android.Manifest.permission.ACCESS_FINE_LOCATION };
                if (shouldShow) {
                    // Explain why we need location before asking
                    String extra = getString(R.string.permission_location_preExplainer);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(null);
                    builder.setMessage(extra);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivityBuildFlavourBase.this, perms, 146);
                        }
                    });
                    builder.show();
                }
                else {
                    // Or ask straight away
                    ActivityCompat.requestPermissions(MainActivityBuildFlavourBase.this, perms, 146);
                }
            }
            else if(!LocationTracker.INSTANCE.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !LocationTracker.INSTANCE.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                // Need to request user to enable location services
                EnableLocationDialogFragment fragment = (EnableLocationDialogFragment)
                        getSupportFragmentManager().findFragmentByTag("EnableLocationDialogFragment");
                if(fragment == null) {
                    fragment = EnableLocationDialogFragment.newInstance();
                    fragment.show(getSupportFragmentManager(), "EnableLocationDialogFragment");
                }
            }
            else {
                // Permission is granted and a provider is on, so location updates are requested
                // from both providers.
                LocationTracker.INSTANCE.tryGpsUpdate();
                LocationTracker.INSTANCE.tryNetworkUpdate();
            }
        } catch (InvalidUsernameException e) {
            // An InvalidUsernameException from the calls in the try block is passed to
            // AppUtils2.handleInvalidUsername.
            AppUtils2.handleInvalidUsername(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
        // Only request code 146 is handled. Permission counts as granted only when exactly one
        // result comes back and it is PERMISSION_GRANTED. The dialog cannot be cancelled, so the
        // user must press a button.
        switch(requestCode) {
            case 146:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String extra = null;
                builder.setCancelable(false);
                if(results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationTracker.INSTANCE.tryGpsUpdate();
                    LocationTracker.INSTANCE.tryNetworkUpdate();
                    extra = getString(R.string.permission_location_postPostExplainer);
                    // A null listener means OK just closes the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                else {
                    // Below API 23 there are no runtime permissions. A true rationale means the
                    // user can still be asked, so Try again reruns the check. Otherwise the
                    // permission has been permanently denied and only the app settings can grant
                    // it.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                       shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        extra = getString(R.string.permission_location_postExplainer);
                        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestingLocation = false;
                                performLocationPermissionCheck();
                            }
                        });
                    }
                    else {
                        // Permission permanently denied, offer the app settings
                        extra = getString(R.string.permission_location_denied_postExplainer);
                        builder.setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Open app settings
                                Intent openSettings = new Intent();
                                openSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI points the settings screen at this app's details
                                // page.
                                openSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(openSettings);
                            }
                        });
                    }
                    // Exit clears the guard and closes this activity.
                    builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestingLocation = false;
                            finish();
                        }
                    });
                    // Each denial tells the server through LocationDeniedRunnable on the
                    // background executor.
                    BackgroundExecutor.getInstance().execute(new LocationDeniedRunnable());
                }
                builder.setTitle(null);
                builder.setMessage(extra);
                builder.show();
                break;
        }

    }

    public void disconnected(ConnectionManager.LoginState state, boolean socket) {
        switch(state) {
        }
    }

    /**
     * These handlers switch on the login state ordinal. socket is true when replayed from
     * onPostResume and false for live events. For ordinal 1, a replay dismisses a visible window,
     * while a live event shows the spinner and the connecting text. Ordinals 2 and 3 show the
     * spinner either way.
     */
    public void connecting(ConnectionManager.LoginState state, boolean socket) {
        switch(state.ordinal()) {
            case 1:
                if(socket) {
                    if(connWindow.isWindowShowing()) {
                        connWindow.dismissWindow(this, true);
                    }
                }
                else {
                    if(connWindow.isWindowShowing()) {
                        connWindow.showIndeterminateProgress();
                        connWindow.setText(getText(R.string.reconnecting_popupwindow_connecting));
                    }
                }
                break;
            case 2:
            case 3:
                if(connWindow.isWindowShowing()) {
                    connWindow.showIndeterminateProgress();
                    connWindow.setText(getText(R.string.reconnecting_popupwindow_connecting));
                }
                break;
        }
    }

    /**
     * For login ordinals 1, 2 and 5, a replay dismisses a visible window at once, while a live
     * event shows the connected text and dismisses the window after 2000 ms.
     */
    public void connected(ConnectionManager.LoginState state, boolean socket) {
        switch(state.ordinal()) {
            case 1:
            case 2:
            case 5:
                if(socket) {
                    if(connWindow.isWindowShowing()) {
                        connWindow.dismissWindow(this, true);
                    }
                }
                else {
                    if(connWindow.isWindowShowing()) {
                        connWindow.hideIndeterminateProgress();
                        connWindow.setText(getText(R.string.reconnecting_popupwindow_connected));
                        connWindow.dismissWindowTimed(this, 2000L, true);
                    }
                }
                break;
        }
    }

    /**
     * All three ordinals show the no-network text. Ordinal 1 always expands a collapsed window,
     * ordinal 2 only on the resume replay, and ordinal 3 never.
     */
    public void noNetwork(ConnectionManager.LoginState state, boolean socket) {
        switch(state.ordinal()) {
            case 1:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_no_network));
                if(connWindow.isWindowCollapsed()) {
                    connWindow.expandWindow();
                }
                break;
            case 2:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_no_network));
                if(socket && connWindow.isWindowCollapsed()) {
                    connWindow.expandWindow();
                }
                break;
            case 3:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_no_network));
                break;
        }
    }

    /**
     * Ordinal 1 also expands a collapsed window; ordinals 2 and 3 only change the text.
     */
    public void maxReconnects(ConnectionManager.LoginState state, boolean socket) {
        switch (state.ordinal()) {
            case 1:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_max_reconnects));
                if (connWindow.isWindowCollapsed()) connWindow.expandWindow();
                break;
            case 2:
            case 3:
                connWindow.hideIndeterminateProgress();
                connWindow.setText(getText(R.string.reconnecting_popupwindow_max_reconnects));
                break;
        }
    }

    /**
     * For login ordinals 1 through 5, network type 1 selects the wifi text, 0 the mobile text, and
     * any other type the general text.
     */
    public void poorHeartBeat(ConnectionManager.LoginState state, boolean socket) {
        switch (state.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                int type = ConnectionManager.getNetworkType();
                String text;
                if (type == 1) {
                    text = getString(R.string.reconnecting_popupwindow_heartbeat_wifi);
                } else if (type == 0) {
                    text = getString(R.string.reconnecting_popupwindow_heartbeat_mobile);
                } else {
                    text = getString(R.string.reconnecting_popupwindow_heartbeat_general);
                }
                connWindow.hideIndeterminateProgress();
                connWindow.setText(text);
                break;
        }
    }

    /**
     * Called when sending over the socket fails. While the activity is resumed, the connection
     * window is expanded and shown, with a default text if it has none.
     */
    @Override
    public void onSocketSendFailed() {
        // Posted to the UI thread, with activityResumed checked inside the runnable so a pause
        // between posting and running is honoured. The default text is set only when the window
        // has none, so existing state text is kept.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activityResumed) {
                    if(connWindow.isWindowCollapsed()) {
                        connWindow.expandWindow();
                    }
                    if (!connWindow.isWindowShowing()) {
                        connWindow.showWindow();
                    }
                    if (!AppUtils2.isNotEmpty(connWindow.getText())) {
                        connWindow.setText(getText(R.string.reconnecting_popupwindow_user_action));
                    }
                }
            }
        });
    }

    /**
     * Logs the user out of the application and shows the login screen.
     *
     * @param disableAutoLogin
     *      passed on to the service's logout.
     */
    public void logout(final boolean disableAutoLogin) {
        // Invalid position, reset possible old position
        AppPrefs.putInt("last_selected_tab", -1);

        // The last tab preference is set to -1 before this line. The service logout and
        // showLoginScreen both wait until getServiceAsync supplies the service.
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService service) {
                service.logout(disableAutoLogin);
                showLoginScreen();
            }
        });
    }

    /**
     * Updates the connection window for the new application state.
     */
    @Override
    public void onApplicationStateChange(final ConnectionManager.ConnectionState state,
                                         final ConnectionManager.LoginState lState) {
        // Same routing as the onPostResume replay but with socket set to false, posted to the UI
        // thread because the connection window is a view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(state.ordinal()) {
                    case 0:
                        MainActivityBuildFlavourBase.this.noNetwork(lState, false);
                        break;
                    case 1:
                        MainActivityBuildFlavourBase.this.maxReconnects(lState, false);
                        break;
                    case 2:
                        MainActivityBuildFlavourBase.this.disconnected(lState, false);
                        break;
                    case 3:
                        MainActivityBuildFlavourBase.this.connecting(lState, false);
                        break;
                    case 4:
                        MainActivityBuildFlavourBase.this.connected(lState, false);
                        break;
                    case 5:
                        MainActivityBuildFlavourBase.this.poorHeartBeat(lState, false);
                        break;
                }
            }
        });
    }

    /**
     * Updates the connection window for the new connection state.
     */
    @Override
    public void onConnectionStateChange(final ConnectionManager.ConnectionState state,
                                        final ConnectionManager.LoginState lState) {
        // Identical to onApplicationStateChange: each connection state ordinal maps to the same
        // handler, with socket set to false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(state.ordinal()) {
                    case 0:
                        MainActivityBuildFlavourBase.this.noNetwork(lState, false);
                        break;
                    case 1:
                        MainActivityBuildFlavourBase.this.maxReconnects(lState, false);
                        break;
                    case 2:
                        MainActivityBuildFlavourBase.this.disconnected(lState, false);
                        break;
                    case 3:
                        MainActivityBuildFlavourBase.this.connecting(lState, false);
                        break;
                    case 4:
                        MainActivityBuildFlavourBase.this.connected(lState, false);
                        break;
                    case 5:
                        MainActivityBuildFlavourBase.this.poorHeartBeat(lState, false);
                        break;
                }
            }
        });
    }

    @Override
    public void onWindowCollapsedStateChanged(boolean collapsed) {
        // Stores the collapsed flag so the next onPostResume collapses or expands the window to
        // match.
        ConnectionManager.getInstance().setWindowInitialized(collapsed);
    }

    /**
     * A tab factory. createFragment is called by the adapter whenever the page needs a fragment,
     * so it should return a new instance each time; getIconId gives the tab's first icon.
     */
    public static interface FragmentItem {
        Fragment createFragment();

        int getIconId();
    }

    @Override
    public void addFastlaneTabIfNotExists() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while paused; the next onPostResume checks fastlaneEnabled again and
                // retries.
                if (!activityResumed) return;

                // With the default ids, this is true exactly when more than three items exist, so
                // the tab is never inserted twice.
                if (adapter.containsItem(FASTLANE_TAB_POSITION)) {
                    return;
                }

                items.add(FASTLANE_TAB_POSITION, new FragmentItem() {
                    @Override
                    public Fragment createFragment() {
                        return FastLaneFragment.newInstance();
                    }

                    @Override
                    public int getIconId() {
                        return R.drawable.tab_fastlane;
                    }
                });

                // The adapter is notified after the list insert so both agree on the count. The
                // offscreen limit is raised to keep all four pages alive, and the user's tab is
                // selected again.
                adapter.notifyItemInserted(FASTLANE_TAB_POSITION);
                viewPager.setOffscreenPageLimit(adapter.getItemCount() - 1);
                viewPager.setCurrentItem(currentTabPosition);
            }
        });
    }

    @Override
    public void removeFastlaneTab() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while paused, and when the Fastlane page is already absent.
                if (!activityResumed) return;

                if (!adapter.containsItem(FASTLANE_TAB_POSITION)) return;

                // Removes by index, so this drops the fourth item, and the adapter is told about
                // position 3.
                items.remove(FASTLANE_TAB_POSITION);
                adapter.notifyItemRemoved(FASTLANE_TAB_POSITION);
            }
        });
    }

    @Override
    public void refreshChatsTabIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No resumed check here; the null checks in setChatsTabIcon cover views that do
                // not exist yet.
                setChatsTabIcon(viewPager, tabs);
            }
        });
    }

    @Override
    public void someItemsUnseenStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the Fastlane icon is refreshed, and only while resumed with that tab
                // present.
                if (!activityResumed) return;

                if (adapter.getItemCount() > 3) setFastlaneTabIcon(viewPager, tabs);
            }
        });
    }
}
