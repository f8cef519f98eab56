package im.twogo.godroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.connection.ConnectionManager;
import im.twogo.godroid.activities.GoMatchStartActivity;
import im.twogo.godroid.activities.MainActivity;
import im.twogo.goservice.GoService;
import standin.ChatServer;
import standin.FacebookServer;

/**
 * The device and the world around the app, the host's part under Robolectric: the system starts
 * the activities the app asks for (the task's stack, results, finishing), creates the app's
 * service, and keeps the main looper's clock with real time; the stand-in chat and Facebook
 * servers run in this JVM, the saved chat server points at this machine, and HTTPS goes through
 * Facebook's stand-in as a proxy. Nothing here acts for the app's own classes.
 */
public final class Device {

    /** What the device has stored for the app before it starts: `key=value` string preferences. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Stored {
        String[] value();
    }

    /**
     * A user who signed up on this device earlier: the account is on the server and the app has
     * its credentials stored, so the app logs itself in when it starts.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface SignedIn {
        String value();
    }

    public static String[] stored = new String[0];
    public static String signedIn;
    public static ChatServer server;
    public static FacebookServer facebook;
    public static int serverPort;
    /** Set by the README's start command: each screen's texts and the server's log are printed. */
    public static final boolean PRINT = Boolean.getBoolean("start.print");

    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    /** What the app handed to other apps' screens (a messaging app's composer...), oldest first. */
    public static final List<Intent> otherApps = new ArrayList<>();
    private static final List<Screen> stack = new ArrayList<>();
    private static long lastIdle;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen requester;
        final int requestCode;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen requester, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private Device() {
    }

    static synchronized void startStandIns() throws Exception {
        if (server != null) {
            return;
        }
        try {
            // Android's own HTTPS stack, as on a device
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error alreadySet) {
            // an earlier test in this JVM set it
        }
        File tls = new File("target/tls");
        facebook = new FacebookServer();
        int proxyPort = facebook.start(0, new File(tls, "graph.facebook.com.p12").getPath(), TLS_PASSWORD);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        server = new ChatServer(facebook);
        serverPort = server.start(0, new File(tls, "chatserver.example.p12").getPath(), TLS_PASSWORD);
    }

    /** Before Application.onCreate: the stored preferences and the device's settings. */
    static void prepare(Application app) {
        try {
            startStandIns();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        prefs.putString("server_ip", "127.0.0.1").putInt("server_port", serverPort);
        if (signedIn != null) {
            ChatServer.Account account = server.account(signedIn);
            if (account == null) {
                account = server.addUser(signedIn, signedIn + "-password", signedIn.substring(0, 1).toUpperCase() + signedIn.substring(1));
            }
            prefs.putString("username", account.username).putString("password", account.password);
        }
        for (String entry : stored) {
            prefs.putString(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        prefs.commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // an app that isn't installed fails to start, as on a device
        shadowOf(app).checkActivities(true);
        // the system's permission prompt, which the app's permission requests start
        ComponentName prompt = new ComponentName(
                app.getPackageManager().buildRequestPermissionsIntent(new String[] {Manifest.permission.INTERNET}).getPackage(),
                "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity");
        IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        request.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(prompt);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(prompt, request);
        stack.clear();
        lastIdle = System.nanoTime();
    }

    /** After Application.onCreate: the system creates the app's service, for starts and binds. */
    static void started(Application application) {
        GoService service = Robolectric.setupService(GoService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, GoService.class), service.onBind(null));
    }

    // ----- the activity manager -----

    /** Starts an activity as the launcher does, then lets the app run until the screens settle. */
    public static Activity launch(Class<? extends Activity> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, null, -1);
        idle();
        return top();
    }

    /**
     * The main screen, logged in: the app is started from the launcher if it isn't running, else the
     * screens above the main screen are closed.
     */
    public static Activity mainScreen() {
        if (stack.isEmpty()) {
            launch(GoMatchStartActivity.class);
        }
        for (int i = stack.size() - 1; i > 0 && stack.get(i).controller.get().getClass() != MainActivity.class; i--) {
            stack.get(i).controller.get().finish();
        }
        idleUntil("the main screen, logged in", () -> isTop(MainActivity.class)
                && ConnectionManager.INSTANCE.getLoginState() == ConnectionManager.LoginState.LOGGED_IN);
        return top();
    }

    /** The user backs out of every screen of the app; the app's process lives on. */
    public static void leaveApp() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.get().finish();
        }
        idle();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public static boolean isTop(Class<? extends Activity> activity) {
        Activity top = top();
        return top != null && top.getClass() == activity && stack.get(stack.size() - 1).resumed;
    }

    /** Lets the app run: the main looper's due work, then what the system does for it. */
    public static void idle() {
        long now = System.nanoTime();
        long elapsed = Math.min(1000, Math.max(1, (now - lastIdle) / 1000000));
        lastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        Intent next;
        Application app = RuntimeEnvironment.getApplication();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            int requestCode = -1;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            start(next, stack.isEmpty() ? null : stack.get(stack.size() - 1), requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(stack.get(i));
            }
        }
    }

    /** Lets the app run until the condition holds; fails after 30 seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; screen " + describe(top())
                        + "; server received " + server.received + "; facebook received " + facebook.requests);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void start(Intent intent, Screen requester, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                if (info != null) {
                    otherApps.add(intent);
                }
                return; // another app's screen
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> activity;
        try {
            activity = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == activity) {
                    while (stack.size() > i + 1) {
                        remove(stack.get(stack.size() - 1));
                    }
                    Screen existing = stack.get(i);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        existing.controller.newIntent(intent);
                        resume(existing);
                        return;
                    }
                    remove(existing);
                    break;
                }
            }
        }
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen screen = new Screen(Robolectric.buildActivity(activity, intent), intent, requester, requestCode);
        if (requester != null && requestCode >= 0) {
            shadowOf(screen.controller.get()).setCallingActivity(requester.controller.get().getComponentName());
        }
        stack.add(screen);
        screen.controller.setup();
        screen.resumed = true;
        if (previous != null && stack.contains(previous)) {
            previous.controller.stop();
        }
    }

    private static void finish(Screen screen) {
        boolean wasTop = stack.get(stack.size() - 1) == screen;
        remove(screen);
        if (screen.requester != null && screen.requestCode >= 0 && stack.contains(screen.requester)) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.requester.controller.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            below.controller.restart();
            resume(below);
        }
    }

    private static void resume(Screen screen) {
        if (!screen.resumed) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    private static void remove(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        screen.controller.stop().destroy();
        stack.remove(screen);
    }

    // ----- the outside world -----

    /**
     * Facebook's login page, signed in as the user: the SDK's web dialog gets the redirect the page
     * sends, with a token that Facebook's stand-in issued for the user.
     */
    public static void facebookLoginPage(String facebookId) {
        idleUntil("Facebook's login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        String payload = Base64.encodeToString(("{\"user_id\":\"" + facebookId + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String redirect = "fbconnect://success#access_token=" + facebook.issueToken(facebookId) + "&expires_in=5183999"
                + "&granted_scopes=public_profile,email&denied_scopes=&signed_request=x." + payload;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /**
     * The device's position: the user has let the app use the location (the system's prompt) and
     * both location providers report this fix.
     */
    public static void locationFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** The user turns the device's location off: neither location provider gives a fix. */
    public static void locationOff() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** The user gives the app the location permission, or takes it, in the system's settings. */
    public static void locationPermission(boolean granted) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        }
    }

    /**
     * The system's permission prompt of the top screen, answered by the user. Once denied, the
     * system has the app explain itself before it asks again.
     */
    public static void answerPermissionPrompt(boolean grant) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A messaging app on the device: its composer takes the SMS intents (smsto:, sms: and the mms-sms type). */
    public static void messagingApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName composer = new ComponentName("com.example.messaging", "com.example.messaging.Composer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
        for (String action : new String[] {Intent.ACTION_SEND, Intent.ACTION_SENDTO, Intent.ACTION_VIEW}) {
            IntentFilter scheme = new IntentFilter(action);
            scheme.addCategory(Intent.CATEGORY_DEFAULT);
            scheme.addDataScheme("smsto");
            scheme.addDataScheme("sms");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, scheme);
        }
        try {
            IntentFilter type = new IntentFilter(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms");
            type.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user taps what shows this text: on the dialog that shows, else on the top screen. */
    public static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        for (View view : root.getTouchables()) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("Nothing to tap shows \"" + text + "\": " + texts(root));
    }

    /** The user's finger: down on the view's middle, moved by dx/dy in steps, then lifted. */
    public static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    // ----- what a screen shows -----

    /** The texts the screen shows, in layout order, with its dialog's if one is showing. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static String describe(Activity activity) {
        return (activity == null ? "none" : activity.getClass().getSimpleName()) + " " + texts(activity);
    }

    /** Prints the screen, for the start command. */
    public static void show(Activity activity) {
        if (PRINT) {
            System.out.println("[screen] " + describe(activity));
        }
    }

    /** Prints what the server received, for the start command. */
    public static void showServerLog() {
        if (PRINT) {
            for (ChatServer.Received command : server.received) {
                System.out.println("[server] " + command.toString().replace('\u0002', ',').replace('\u0003', '+'));
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TabLayout) {
            texts.add("tabs: " + ((TabLayout) view).getTabCount() + ", selected " + (((TabLayout) view).getSelectedTabPosition() + 1));
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
