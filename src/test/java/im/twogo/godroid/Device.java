package im.twogo.godroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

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
    private static final List<Screen> stack = new ArrayList<>();
    private static final Map<String, Function<Intent, Instrumentation.ActivityResult>> otherApps = new HashMap<>();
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
        // the device's shared storage is there, with its public folders (Pictures...) in it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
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
                // another app's screen: one the run installed answers a request for a result
                Function<Intent, Instrumentation.ActivityResult> otherApp = otherApps.get(intent.getAction());
                if (info != null && otherApp != null && requester != null && requestCode >= 0) {
                    Instrumentation.ActivityResult result = otherApp.apply(intent);
                    shadowOf(requester.controller.get()).receiveResult(intent, result.getResultCode(), result.getResultData());
                }
                return;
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
     * Another app on the device that handles an action (a gallery, a camera): the system finds it
     * for the app's requests, and when the app starts it for a result it answers at once with what
     * the function gives for the request, as that app would after the user's choice.
     */
    public static void installApp(String packageName, String action, String mimeType,
                                  Function<Intent, Instrumentation.ActivityResult> answer) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (mimeType != null) {
            try {
                filter.addDataType(mimeType);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        packageManager.addIntentFilterForActivity(component, filter);
        otherApps.put(action, answer);
    }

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

    // ----- the user's touches that are more than a click -----

    /** The row of a list on the screen that shows the text, once it is there. */
    public static View row(Activity activity, String text) {
        View[] found = new View[1];
        idleUntil("a row showing " + text, () -> (found[0] = row(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View row(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // the innermost list first: a pager's page may hold the list
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collect(list.getChildAt(i), texts);
                if (texts.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** A tap on what shows the text: the screen's showing dialog first, then the screen. */
    public static void tap(Activity activity, String text) {
        View[] found = new View[1];
        idleUntil("something showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            found[0] = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (found[0] == null) {
                found[0] = withText(activity.getWindow().getDecorView(), text);
            }
            return found[0] != null;
        });
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A long press on a list's row, then a tap on the entry of the context menu it opens. */
    public static void contextMenu(View row, String entry) {
        View parent = (View) row.getParent();
        if (parent instanceof AbsListView) {
            ((AbsListView) parent).showContextMenuForChild(row);
        } else {
            row.performLongClick();
        }
        idleUntil("the context menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry) != null);
        View item = row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
        AdapterView<?> menu = (AdapterView<?>) item.getParent();
        int position = menu.getPositionForView(item);
        menu.performItemClick(item, position, menu.getItemIdAtPosition(position));
        idle();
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
