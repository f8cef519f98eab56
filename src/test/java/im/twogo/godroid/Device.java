package im.twogo.godroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.apptik.widget.MultiSlider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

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

    /** What the microphone hears: the audio the recorder writes to its output file (see Microphone). */
    public static volatile byte[] microphone = new byte[0];
    /** How long the speaker takes to play a file. */
    private static final int SPEAKER_MILLIS = 3000;
    public static String[] stored = new String[0];
    public static String signedIn;
    /**
     * The test class that runs on this device; its static beforeStart(Application), if it has one,
     * puts what else the device holds for the app before it starts (an older version's data).
     */
    public static String testClass;
    public static ChatServer server;
    public static FacebookServer facebook;
    public static int serverPort;
    /** Set by the README's start command: each screen's texts and the server's log are printed. */
    public static final boolean PRINT = Boolean.getBoolean("start.print");

    /** The intents the app started that the system handed to other apps, in order. */
    public static final List<Intent> otherApps = new ArrayList<>();
    /** Other apps that answer the app's requests at once (installApp), by the action they take. */
    private static final Map<String, Function<Intent, Instrumentation.ActivityResult>> otherAppAnswers = new HashMap<>();
    private static final char[] TLS_PASSWORD = "standin".toCharArray();
    private static final List<Screen> stack = new ArrayList<>();
    private static long lastIdle;
    /** Other apps' screens the app started (the browser, the system's pickers and settings). */
    private static final List<Screen> others = new ArrayList<>();
    private static final Map<String, Service> services = new HashMap<>();
    private static int serviceStarts;
    private static ShadowActivity.PermissionsRequest answered;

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
        // the saved server is this machine's stand-in, and the app stays on it (it doesn't move on to
        // the fixed fallback addresses the code names)
        prefs.putString("server_ip", "127.0.0.1").putInt("server_port", serverPort)
                .putBoolean("connection_address_cycling_enabled", false);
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
        try {
            Class.forName(testClass).getMethod("beforeStart", Application.class).invoke(null, app);
        } catch (NoSuchMethodException none) {
            // the device holds only the preferences
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // an app that isn't installed fails to start, as on a device; the system's own screens are there
        shadowOf(app).checkActivities(true);
        install("com.android.soundpicker", filter(RingtoneManager.ACTION_RINGTONE_PICKER, null));
        install("com.android.settings", filter(Settings.ACTION_LOCATION_SOURCE_SETTINGS, null));
        install(RuntimeEnvironment.getApplication().getPackageManager().getPermissionControllerPackageName(), filter(PackageManager.ACTION_REQUEST_PERMISSIONS, null));
        // the device's shared storage, with its public folders (Pictures...) and space free (4 GB)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // its speaker, which plays any audio file, and its gallery and camera apps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File(ReflectionHelpers.<String>getField(source, "dataSource")).isFile()
                ? new ShadowMediaPlayer.MediaInfo(SPEAKER_MILLIS, 0) : null);
        install("com.android.gallery", filter(Intent.ACTION_GET_CONTENT, "*/*"));
        install("com.android.camera", filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        stack.clear();
        lastIdle = System.nanoTime();
    }

    /** The intents of an action (and a data type, or none) that another app's screen takes. */
    private static IntentFilter filter(String action, String type) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return filter;
    }

    /** After Application.onCreate: the system creates the app's service, for starts and binds. */
    static void started(Application application) {
        GoService service = Robolectric.setupService(GoService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, GoService.class), service.onBind(null));
    }

    // ----- the activity manager -----

    /** Starts an activity as the launcher does, then lets the app run until the screens settle. */
    public static Activity launch(Class<? extends Activity> activity) {
        return startFromOutside(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity));
    }

    /** Another app (or the launcher) starts the app's screen that the intent resolves to. */
    public static Activity startFromOutside(Intent intent) {
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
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

    /** The user leaves the app with back until no screen of it is left; the process goes on. */
    public static void closeApp() {
        while (!stack.isEmpty()) {
            top().finish();
            idle();
        }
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
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(stack.get(i));
            }
        }
    }

    /** Lets the app run until the condition holds; fails after a minute. */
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

    /** The system creates the started service if it isn't running and hands it the intent. */
    private static void startService(Intent intent) {
        if (intent.getComponent() == null || intent.getComponent().getClassName().equals(GoService.class.getName())) {
            return; // the app's own service is created once the app is up (see started)
        }
        Service service = services.get(intent.getComponent().getClassName());
        if (service == null || shadowOf(service).isStoppedBySelf()) {
            try {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(intent.getComponent().getClassName(), service);
        }
        service.onStartCommand(intent, 0, ++serviceStarts);
    }

    private static void start(Intent intent, Screen requester, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!app.getPackageName().equals(component.getPackageName())) {
            // another app's screen: its answer, if the app asked for one, comes from the test
            otherApps.add(intent);
            Function<Intent, Instrumentation.ActivityResult> answer = otherAppAnswers.get(intent.getAction());
            if (answer != null && requester != null && requestCode >= 0) {
                Instrumentation.ActivityResult result = answer.apply(intent);
                shadowOf(requester.controller.get()).receiveResult(intent, result.getResultCode(), result.getResultData());
                return;
            }
            others.add(new Screen(null, intent, requester, requestCode));
            return;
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

    /**
     * The display: draws the screen's frames until the condition holds (Robolectric draws none), so
     * what moves only as frames are drawn (a sliding drawer) moves.
     */
    public static void drawUntil(String what, Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        idleUntil(what, () -> {
            decor.draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }

    /** Opens the screen's navigation drawer from its toolbar button and taps the item. */
    public static void drawerItem(Activity activity, int itemId) {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        find(toolbar, ImageButton.class).performClick();
        idle();
        NavigationView navigation = find(activity.getWindow().getDecorView(),
                NavigationView.class);
        // the display draws the frames of the drawer's slide
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        idleUntil("the drawer open", () -> {
            activity.getWindow().getDecorView().draw(canvas);
            return navigation.isShown() && navigation.getX() == 0;
        });
        String title = navigation.getMenu().findItem(itemId).getTitle().toString();
        clickText(navigation, title);
        idle();
    }

    /** A tap on what shows the text: the screen's showing dialog first, then the screen. */
    public static void tap(Activity activity, String text) {
        View[] found = new View[1];
        idleUntil("something showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            found[0] = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
            if (found[0] == null) {
                found[0] = findText(activity.getWindow().getDecorView(), text);
            }
            return found[0] != null;
        });
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new AssertionError("\"" + text + "\" is not enabled on " + describe(activity));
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

    /** The welcome that the first start shows over the main screen: the user taps OK. */
    public static void welcomed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && texts(top()).contains("Welcome")) {
            tap(top(), "OK");
        }
    }

    /** The user taps a button of the dialog the screen shows. */
    public static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Taps the shown text: the nearest clickable view that holds it. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new AssertionError("\"" + text + "\" is not enabled");
        }
        view.performClick();
    }

    /** Scrolls the screen's list, as a finger does, until the text shows; returns its view. */
    public static View scrollTo(Activity activity, String text) {
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(0);
        idle();
        for (int i = 0; i < 20; i++) {
            View view = findText(list, text);
            if (view != null) {
                return view;
            }
            list.scrollBy(0, list.getHeight() / 2);
            idle();
        }
        throw new AssertionError("No \"" + text + "\" in the list of " + describe(activity));
    }

    /**
     * The row of a list on the screen that shows the text, once it is there; the screen's list is
     * scrolled on, as a finger does, while the row is not in sight.
     */
    public static View row(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        RecyclerView list = find(decor, RecyclerView.class);
        View[] found = new View[1];
        int[] scrolls = {0};
        idleUntil("a row showing " + text, () -> {
            if ((found[0] = row(decor, text)) != null) {
                return true;
            }
            if (list != null && list.isShown()) {
                if (scrolls[0]++ % 20 == 0) {
                    list.scrollToPosition(0);
                } else {
                    list.scrollBy(0, list.getHeight() / 2);
                }
            }
            return false;
        });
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

    /**
     * A finger on the slider's thumb drags it until the thumb shows the value, then lets go. The
     * finger lands where the thumb's current value sits on the track.
     */
    public static void slide(MultiSlider slider, int thumb, int value, int min, int max) {
        int from = slider.getThumb(thumb).getValue();
        float x = slider.getWidth() * (from - min) / (float) (max - min);
        long time = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        float step = value > from ? 1 : -1;
        while (slider.getThumb(thumb).getValue() != value && x >= 0 && x <= slider.getWidth()) {
            x += step;
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intents of the other apps' screens the app started, oldest first. */
    public static List<Intent> othersStarted() {
        List<Intent> intents = new ArrayList<>();
        for (Screen screen : others) {
            intents.add(screen.intent);
        }
        return intents;
    }

    /** The other app's screen last started with the action finishes with the result. */
    public static void answer(String action, int resultCode, Intent data) {
        for (int i = others.size() - 1; i >= 0; i--) {
            Screen screen = others.get(i);
            if (action.equals(screen.intent.getAction())) {
                others.remove(i);
                if (screen.requester != null && screen.requestCode >= 0 && stack.contains(screen.requester)) {
                    shadowOf(screen.requester.controller.get()).receiveResult(screen.intent, resultCode, data);
                }
                idle();
                return;
            }
        }
        throw new AssertionError("No screen of another app was started with " + action);
    }

    // ----- the outside world -----

    /**
     * Another app on the device that handles an action (a gallery, a camera): the system finds it
     * for the app's requests, and when the app starts it for a result it answers at once with what
     * the function gives for the request, as that app would after the user's choice.
     */
    public static void installApp(String packageName, String action, String mimeType,
                                  Function<Intent, Instrumentation.ActivityResult> answer) {
        Intent request = new Intent(action);
        if (mimeType != null) {
            request.setType(mimeType);
        }
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0) == null) {
            install(packageName, filter(action, mimeType));
        }
        otherAppAnswers.put(action, answer);
    }

    /**
     * Facebook's login page, signed in as the user: the SDK's web dialog gets the redirect the page
     * sends, with a token that Facebook's stand-in issued for the user.
     */
    public static void facebookLoginPage(String facebookId) {
        String payload = Base64.encodeToString(("{\"user_id\":\"" + facebookId + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        facebookLoginPageAnswers("fbconnect://success#access_token=" + facebook.issueToken(facebookId) + "&expires_in=5183999"
                + "&granted_scopes=public_profile,email&denied_scopes=&signed_request=x." + payload);
    }

    /** Facebook's login dialog, once it shows, ends at the redirect (a login or an error). */
    public static void facebookLoginPageAnswers(String redirect) {
        idleUntil("Facebook's login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /** What the app last asked another app's screen for a result (a picker, the camera), or null. */
    public static Intent systemRequest() {
        Screen request = lastRequest();
        return request == null ? null : request.intent;
    }

    /** The other app answers the app's last request, as the system hands its result back. */
    public static void answer(int resultCode, Intent data) {
        answer(lastRequest().intent.getAction(), resultCode, data);
    }

    private static Screen lastRequest() {
        for (int i = others.size() - 1; i >= 0; i--) {
            Screen screen = others.get(i);
            if (screen.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.intent.getAction())) {
                return screen;
            }
        }
        return null;
    }

    /** The device's media store serves the file at a content uri, as a gallery names its pick. */
    public static Uri mediaStore(File file) {
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName().hashCode());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The user has allowed the app these permissions (in the system's dialog or settings). */
    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Facebook's share page, the user posting: the SDK's web dialog gets the redirect the page sends,
     * with the id of the post that Facebook's stand-in made of the shared link.
     */
    public static String facebookSharePage() {
        idleUntil("Facebook's share page", () -> webDialog() != null
                && String.valueOf(shadowOf(webDialog()).getLastLoadedUrl()).matches("https://m\\.facebook\\.com/.*/dialog/(feed|share)\\?.*"));
        WebView webView = webDialog();
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        String link = page.getQueryParameter(page.getPath().endsWith("/feed") ? "link" : "href");
        String postId = facebook.share(link);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fbconnect://success?post_id=" + postId);
        return postId;
    }

    /** The web view of the dialog showing, if it has one. */
    private static WebView webDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** Another app on the device, with a screen that takes the intents the filter matches. */
    public static void install(String packageName, IntentFilter filter) {
        ComponentName screen = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        packages.addIntentFilterForActivity(screen, filter);
    }

    /** A contact in the device's address book (the contacts provider), with a phone number. */
    public static void addContact(String name, String number) {
        if (Contacts.rows.isEmpty()) {
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
        Contacts.rows.add(new String[] {String.valueOf(Contacts.rows.size() + 1), name, number});
    }

    /** The device's contacts provider: the phone numbers with their contacts' names. */
    public static final class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();
        private static final List<String> COLUMNS = Arrays.asList(ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = COLUMNS.contains(columns[i]) ? row[COLUMNS.indexOf(columns[i])] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Google Play services and the Play Store are installed, signed with Google's certificate (the
     * one the Play services library checks), as on most phones.
     */
    public static void installPlayServices() {
        byte[] certificate;
        try {
            Field known = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
            known.setAccessible(true);
            Object release = ((Object[]) known.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            certificate = (byte[]) bytes.invoke(release);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 221215000;
            info.signatures = new Signature[] {new Signature(certificate)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * The user's answer in the system's permission dialog: what the top screen asked for is granted
     * or denied, and the screen gets the result.
     */
    public static void answerPermissionRequest(boolean grant) {
        idleUntil("a permission request", () -> top() != null && shadowOf(top()).getLastRequestedPermission() != null
                && shadowOf(top()).getLastRequestedPermission() != answered);
        answerPermission(top(), grant);
    }

    /** The user turns permissions off in the system's settings. */
    public static void revokePermission(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    /**
     * The user answers the system's permission prompt that the screen showed last: the permission
     * is granted or denied, and the screen gets the result. After a denial the platform lets the
     * app explain itself before asking again.
     */
    public static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new AssertionError("No permission prompt is showing");
        }
        answered = request;
        Application app = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions[i]);
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i], true);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The device's location services (GPS and the network's positioning) on or off. */
    public static void locationServices(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * The platform's location service, which (unlike Robolectric's) refuses an app without the
     * location permission, as a device does. A test class asks for it with
     * {@code @Config(shadows = Device.LocationService.class)}.
     */
    @Implements(LocationManager.class)
    public static class LocationService extends ShadowLocationManager {

        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            checkPermission();
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }

        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            checkPermission();
            return super.getLastKnownLocation(provider);
        }

        private static void checkPermission() {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("The app does not have the location permission");
            }
        }
    }

    /** The GPS has a fix, handed to the apps that asked for one. */
    public static void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, latitude, longitude, 8));
        idle();
    }

    private static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Whether an app is waiting for a GPS fix. */
    public static boolean gpsRequested() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        return !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    /** The device moves from mobile data to WiFi or back; the system tells the apps. */
    public static void switchNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean toWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, !toWifi);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, toWifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(toWifi ? wifi : mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** The notification the app shows under the id, or null. */
    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The user taps the notification: the system starts what it holds. */
    public static void tapNotification(int id) {
        try {
            notification(id).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** A web browser is installed. */
    public static void installBrowser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.android.browser", filter);
    }

    /** Firebase Cloud Messaging hands the app's messaging service a new registration token. */
    public static void fcmToken(String token) {
        messagingService().onNewToken(token);
        idle();
    }

    /** Firebase Cloud Messaging delivers a data message to the app's messaging service. */
    public static void fcmMessage(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        bundle.putString("from", "000000000000");
        messagingService().onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    private static FirebaseMessagingService messagingService() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        try {
            return Robolectric.buildService(Class.forName(info.serviceInfo.name)
                    .asSubclass(FirebaseMessagingService.class), intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(fix(provider, latitude, longitude, 10));
        }
    }

    /** A messaging app on the device: its composer takes the SMS intents (smsto:, sms: and the mms-sms type). */
    public static void messagingApp() {
        for (String action : new String[] {Intent.ACTION_SEND, Intent.ACTION_SENDTO, Intent.ACTION_VIEW}) {
            IntentFilter scheme = new IntentFilter(action);
            scheme.addCategory(Intent.CATEGORY_DEFAULT);
            scheme.addDataScheme("smsto");
            scheme.addDataScheme("sms");
            install("com.example.messaging", scheme);
        }
        try {
            IntentFilter type = new IntentFilter(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms");
            type.addCategory(Intent.CATEGORY_DEFAULT);
            install("com.example.messaging", type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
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

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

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
